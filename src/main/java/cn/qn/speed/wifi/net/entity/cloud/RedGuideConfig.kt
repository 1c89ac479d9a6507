/*
 * Cloud config for the out-of-app red pocket guide, plus the new-user check that both cloud
 * configs share.
 */
package cn.qn.speed.wifi.net.entity.cloud

import app.config.MmkvHelper

/**
 * 体外红包引导的云控配置, 值都是字符串
 */
class RedGuideConfig(val config: Config) {

    class Config(val guide_out: ConfigDetail) {

        // first: 新手保护的秒数; interval_time: 两次展示的最短间隔秒数; nums / total_nums: 每日 / 累计上限, "0" 不限
        class ConfigDetail(
            val show: String?,
            val interval_time: String?,
            val nums: String?,
            val total_nums: String?,
            val first: String?
        ) {
            /**
             * For example, first "3600" with the app installed 30 minutes ago gives 1,800,000 <
             * 3,600,000 ms, so the guide is protected. A null or non-numeric first counts as 0 and
             * gives no protection.
             */
            fun freshFishProtectRG(): Boolean = inFreshFishPeriod(first)
        }
    }
}

// 距离安装还不到 first 秒时为新手保护期
internal fun inFreshFishPeriod(first: String?): Boolean =
    System.currentTimeMillis() - MmkvHelper.getInstance().getLong("app_install_time") < (first?.toLongOrNull() ?: 0L) * 1000
