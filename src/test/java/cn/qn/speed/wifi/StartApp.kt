/*
 * Runs the app's start by hand against ConfigServer, which reads its port and folder from system
 * properties. Each minute tick lets requests finish on IO threads, then drains every activity the
 * app started, so a window asked for in one tick never carries over into the next.
 */
package cn.qn.speed.wifi

import android.os.Looper
import app.config.MmkvHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ConfigServer
import java.nio.file.Paths
import java.time.Duration

/**
 * The app's start as its user runs it here (README): Robolectric creates App from the manifest,
 * the stand-in config/events server answers on this machine, and the main looper runs
 * start.minutes ticks, one a minute. Each window the app opens is shown, printed and dismissed.
 * start.install.hours stores an install time that many hours back before the first tick.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = ConfigServer(Integer.getInteger("standin.port"), Paths.get(System.getProperty("standin.dir")))
        server.start()
        val installHours = Integer.getInteger("start.install.hours", 0)
        if (installHours > 0) {
            // This is written before the first idle, so start code already reads the back-dated
            // install time.
            MmkvHelper.getInstance().putLong("app_install_time", System.currentTimeMillis() - installHours * 3_600_000L)
        }
        val looper = shadowOf(Looper.getMainLooper())
        repeat(Integer.getInteger("start.minutes", 3)) { minute ->
            if (minute == 0) looper.idle() else looper.idleFor(Duration.ofSeconds(60))
            // Requests run on IO threads and call back on the main looper.
            repeat(30) {
                // Thirty rounds of 100 ms give the IO threads about three seconds per tick.
                Thread.sleep(100)
                looper.idle()
            }
            while (true) {
                val window = TestHost.openNextWindow() ?: break
                println("StartApp window shown: ${window.simpleName}")
            }
        }
        server.stop()
    }
}
