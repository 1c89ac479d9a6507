/*
 * Thin typed wrapper over one MMKV store, shared as a singleton that is built once under a lock;
 * reads return 0 when a key is missing.
 */
package app.config

import com.tencent.mmkv.MMKV

/**
 * 应用的计数与状态存储 (单例)
 */
class MmkvHelper private constructor() {

    /**
     * MMKV.initialize must have run before the first getInstance; App.onCreate makes that call
     * first.
     */
    val mmkv: MMKV = MMKV.mmkvWithID("mmkv_helper")

    fun getInt(key: String): Int = mmkv.decodeInt(key, 0)

    fun getLong(key: String): Long = mmkv.decodeLong(key, 0L)

    fun getStringSet(key: String): Set<String> = mmkv.decodeStringSet(key)

    fun putInt(key: String, value: Int) {
        mmkv.encodeInt(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv.encodeLong(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encodeBool(key, value)
    }

    fun putString(key: String, value: String) {
        mmkv.encodeString(key, value)
    }

    // 列表按集合保存, 由 getStringSet 读回
    fun putList(key: String, list: List<String>) {
        // Copying into a set drops duplicates and order, so [a, b, a] reads back as a set of a and
        // b.
        mmkv.encodeStringSet(key, HashSet(list))
    }

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MmkvHelper() }

        @JvmStatic
        fun getInstance(): MmkvHelper = lazyInstance.value
    }
}
