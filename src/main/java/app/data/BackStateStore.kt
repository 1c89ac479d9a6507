/*
 * Writes per-page back states as booleans into their own MMKV store.
 */
package app.data

import com.tencent.mmkv.MMKV

/**
 * 各功能页的返回状态
 */
object BackStateStore {

    private val mmkv: MMKV = MMKV.mmkvWithID("back_state")

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encodeBool(key, value)
    }
}
