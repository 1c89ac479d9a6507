/*
 * Names the kinds of scan results; each constant carries a fixed lowercase key string that
 * toString returns.
 */
package cn.qn.speed.wifi.clean.bean

enum class ScanCategory(private var category:String) {
    CATEGORY_CACHE("category_cache"),
    CATEGORY_APK("category_apk"),
    CATEGORY_PROCESS("category_process"),
    CATEGORY_JUNK("category_junk"),
    CATEGORY_RESIDUAL("category_residual"),

    CATEGORY_LARGE_FILE("category_large_file"),
    CATEGORY_OTHER("category_other");
    /**
     * Returns the key rather than the constant name, e.g. CATEGORY_APK gives "category_apk".
     */
    override fun toString(): String {
        return category
    }

    companion object
}
