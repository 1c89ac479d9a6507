/*
 * Keeps the latest parsed cloud config in memory: update replaces it when new JSON parses and
 * passes the code and msg check, and the getters fall back to the stored copy on first use. All
 * getters go through current, so a missing or rejected config gives an empty map or null.
 */
package app.cloud.config

import app.config.AppConfig
import cn.qn.speed.wifi.net.entity.cloud.AutoCleanConfig
import cn.qn.speed.wifi.net.entity.cloud.OutGreetingConfig
import cn.qn.speed.wifi.net.entity.cloud.RedGuideConfig
import com.google.gson.Gson

/**
 * 最新的云控配置; 重启后先用 ApiManager.requestCloudConfig 保存在 "cloudconfig" 的那一份
 */
object CloudConfigProvider {

    private class CloudConfig(val code: Int, val msg: String?, val detail: Detail?)

    private class Detail(
        val switches: Map<String, String>?,
        val red_guide: RedGuideConfig?,
        val out_greeting: OutGreetingConfig?,
        val auto_clean: AutoCleanConfig?
    )

    private var latest: Detail? = null

    // 解析不了或不是 code 0 / msg ok 的配置不替换上一份
    fun update(json: String) {
        parse(json)?.let { latest = it }
    }

    /**
     * When nothing is cached, this parses the stored copy and caches it; if that fails too, latest
     * stays null and the store is read again on the next call.
     */
    private fun current(): Detail? =
        latest ?: parse(AppConfig.storage.mmkv.decodeString("cloudconfig", "FAIL"))?.also { latest = it }

    private fun parse(json: String): Detail? = try {
        Gson().fromJson(json, CloudConfig::class.java)?.takeIf { it.code == 0 && it.msg == "ok" }?.detail
    } catch (e: Exception) {
        null
    }

    fun getSwitches(): Map<String, String> = current()?.switches ?: emptyMap()

    @JvmStatic
    fun getRedGuideConfig(): RedGuideConfig? = current()?.red_guide

    @JvmStatic
    fun getOutGreetingConfig(): OutGreetingConfig? = current()?.out_greeting

    @JvmStatic
    fun getAutoCleanConfig(): AutoCleanConfig? = current()?.auto_clean
}
