/*
 * Cloud config for auto clean; freshFishProtectAC checks whether the app is still within first
 * seconds of install.
 */
package cn.qn.speed.wifi.net.entity.cloud

/**
 * 自动清理的云控配置, 值都是字符串
 */
class AutoCleanConfig(val config: Config?) {

    // first: 新手保护的秒数; nums: 每日上限; time: 两次展示的最短间隔秒数; "0" 不限
    class Config(val show: String?, val nums: String?, val time: String?, val first: String?) {
        fun freshFishProtectAC(): Boolean = inFreshFishPeriod(first)
    }
}
