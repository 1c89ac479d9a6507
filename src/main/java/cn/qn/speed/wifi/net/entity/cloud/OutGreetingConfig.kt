package cn.qn.speed.wifi.net.entity.cloud

/**
 * 定时问候弹窗的云控配置, 值都是字符串
 */
class OutGreetingConfig(val config: Config?) {

    // first: 新手保护的秒数
    class Config(val show: String?, val first: String?, val period: List<Period>)

    // start / end: 时段的开始与结束小时, 不含 end
    class Period(val start: String?, val end: String?, val title: String?, val desc: List<String>?)
}
