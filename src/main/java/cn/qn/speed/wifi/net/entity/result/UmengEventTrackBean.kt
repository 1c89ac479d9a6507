/*
 * A tracking event name with optional, string-only parameters.
 */
package cn.qn.speed.wifi.net.entity.result

data class UmengEventTrackBean(val eventName: String, val eventParameter: HashMap<String, String>?)
