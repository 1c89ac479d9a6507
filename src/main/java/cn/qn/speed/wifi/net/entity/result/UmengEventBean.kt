/*
 * One analytics event: a name with parameters of any value type.
 */
package cn.qn.speed.wifi.net.entity.result

data class UmengEventBean(val eventName: String, val eventParameter: HashMap<String, Any>)
