/*
 * Shared callback that passes fetched cloud config JSON to CloudConfigProvider.
 */
package app.network

import app.cloud.config.CloudConfigProvider

object NetConfigCallbacks {

    // 云控请求的回调: 取到的配置交给 CloudConfigProvider, null 时保留上一份
    @JvmField
    val callback: (String?) -> Unit = { config -> config?.let { CloudConfigProvider.update(it) } }
}
