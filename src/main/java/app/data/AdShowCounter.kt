/*
 * Writes ad show and click counts into their own MMKV store.
 */
package app.data

import com.tencent.mmkv.MMKV

/**
 * 广告展示与点击次数
 */
object AdShowCounter {

    private val mmkv: MMKV = MMKV.mmkvWithID("ad_show_counter")

    fun putInt(key: String, value: Int) {
        mmkv.encodeInt(key, value)
    }
}
