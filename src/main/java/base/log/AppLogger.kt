/*
 * Writes debug messages to logcat under the AppLogger tag.
 */
package base.log

import android.util.Log

object AppLogger {

    @JvmStatic
    fun log(msg: String) {
        Log.d("AppLogger", msg)
    }
}
