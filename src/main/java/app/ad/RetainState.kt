/*
 * Keeps the retain dialog's daily show counts in their own MMKV store; the four key names are
 * exposed as fields, and callers read and write them through mmkv.
 */
package app.ad

import com.tencent.mmkv.MMKV

/**
 * 挽留弹窗的每日展示次数
 */
class RetainState private constructor() {

    val mmkv: MMKV = MMKV.mmkvWithID("retain_state")

    val firstCountKey = "retain_first_count"
    val secondCountKey = "retain_second_count"
    val thirdCountKey = "retain_third_count"
    val fourthCountKey = "retain_fourth_count"

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetainState() }

        @JvmStatic
        fun getInstance(): RetainState = lazyInstance.value
    }
}
