/*
 * Track info result; detail holds the channel and plan, and either may be null.
 */
package cn.qn.speed.wifi.net.entity.result

/**
 * 归因信息接口结果
 */
data class TrackInfoResult(val code: Int, val detail: Detail?) {
    data class Detail(val channel: String?, val plan: String?)
}
