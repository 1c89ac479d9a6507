/*
 * Reads app settings from two MMKV stores: privacy, user group, today count and OAID live in the
 * app_config store, while track channel and plan are read from MmkvHelper's store.
 */
package app.config

import com.tencent.mmkv.MMKV

/**
 * 应用配置: storage 是 MmkvHelper 的存储, mmkv 是配置自己的存储
 */
object AppConfig {

    @JvmField
    val storage: MmkvHelper = MmkvHelper.getInstance()

    @JvmField
    val mmkv: MMKV = MMKV.mmkvWithID("app_config")

    // 隐私协议说明的同意状态
    val isPrivacyAccepted: Boolean
        get() = mmkv.decodeBool("is_privacy_accepted", false)

    /**
     * The default is the text "null", not a Kotlin null.
     */
    fun getUserGroup(): String = mmkv.decodeString("user_group", "null")

    // 归因渠道与计划, 由 ApiManager.requestIfMissing 保存, 未保存时为 "null"
    fun getTrackChannel(): String = storage.mmkv.decodeString("app_track_channel", "null")

    fun getTrackPlan(): String = storage.mmkv.decodeString("app_track_plan", "null")

    fun setTodayCount(count: Int) {
        mmkv.encodeInt("today_count", count)
    }

    // App.initOaid 找到的 OAID, 没有时为空串
    fun getOaid(): String = mmkv.decodeString("oaid", "")
}
