/*
 * Checks that the App named in the manifest starts, registers its network callback, and ticks once
 * at start and again after a minute.
 */
package cn.qn.speed.wifi

import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.network.monitor.NetworkStateCallback
import cn.qn.speed.wifi.base.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsFromManifestAndTicksEveryMinute() {
        val app = RuntimeEnvironment.getApplication() as App
        assertEquals("cn.qn.speed.wifi", app.packageName)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        assertTrue(shadowOf(cm).networkCallbacks.any { it is NetworkStateCallback })
        // Running the first posted task gives one tick.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ticks())
        // Advancing 60 seconds runs the re-posted task once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(2, ticks())
    }

    /**
     * Counts the onTimeTick messages logged under the TimeReceiver tag.
     */
    private fun ticks() = ShadowLog.getLogsForTag("TimeReceiver").count { it.msg == "onTimeTick" }
}
