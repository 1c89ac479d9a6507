/*
 * Decides pure mode from the PureModeResult JSON stored under "puremode", parsing it again on
 * every call.
 */
package app.data

import app.config.AppConfig
import com.google.gson.Gson
import cn.qn.speed.wifi.net.entity.result.PureModeResult

/**
 * 纯净模式: 读 ApiManager.requestPureMode 保存在 "puremode" 的结果, 未请求或请求失败时不是纯净模式
 */
object ProtectionPeriod {

    @JvmStatic
    fun isActive(): Boolean {
        val stored = AppConfig.storage.mmkv.decodeString("puremode", "FAIL")
        // The "FAIL" default means nothing has been stored yet.
        if (stored == "FAIL") return false
        return Gson().fromJson(stored, PureModeResult::class.java).isPureMode()
    }
}
