/*
 * Identifies the ROM by probing system properties in map order, so the first listed ROM with a
 * non-empty property wins.
 */
package lib.base.app.util

/**
 * 从系统属性读取 ROM 名称与版本
 */
object RomUtils {

    // ROM 名称 -> 保存其版本号的系统属性
    private val versionProps = linkedMapOf(
        "MIUI" to "ro.miui.ui.version.name",
        "EMUI" to "ro.build.version.emui",
        "OPPO" to "ro.build.version.opporom",
        "VIVO" to "ro.vivo.os.version"
    )

    // 第一个有版本属性的 ROM, 都没有时为 null
    @JvmStatic
    fun getRomName(): String? = versionProps.entries.firstOrNull { getProp(it.value).isNotEmpty() }?.key

    @JvmStatic
    fun getRomVersion(name: String?): String? = versionProps[name]?.let { getProp(it) }?.ifEmpty { null }

    /**
     * SystemProperties is outside the public SDK, so it is reached by reflection; any failure
     * reads as an empty value.
     */
    private fun getProp(key: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as String
    } catch (e: Exception) {
        ""
    }
}
