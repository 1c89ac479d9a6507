/*
 * Holds the lowercase hex digit table for turning bytes into text.
 */
package core.app.base.common.util

object MacUtils {

    // 十六进制字符, 下标为半字节的值
    @JvmField
    val HEX = "0123456789abcdef".toCharArray()
}
