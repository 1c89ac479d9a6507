/*
 * Answers switch checks from the cloud config's switch map, where only the exact value "1" counts
 * as on; refresh requests a new config.
 */
package app.manager

import app.api.ApiManager
import app.cloud.config.CloudConfigProvider
import app.network.NetConfigCallbacks

/**
 * 功能开关, 来自最新的云控配置
 */
object FeatureSwitches {

    @JvmStatic
    fun getInstance(): FeatureSwitches = this

    fun isEnabled(name: String): Boolean = CloudConfigProvider.getSwitches()[name] == "1"

    // 重新请求云控配置
    fun refresh() {
        ApiManager.requestCloudConfig(NetConfigCallbacks.callback)
    }
}
