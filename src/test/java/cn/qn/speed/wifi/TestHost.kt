/*
 * Shared test fixture. A MockWebServer on the standin.port property records every request and
 * answers it from a table keyed by path, and helpers drive the main looper, drain started
 * activities and seed the install time or the channel. The server starts lazily in reset(), which
 * each setUp calls first. Answers and requests are cleared there, while the server itself is kept.
 */
package cn.qn.speed.wifi

import android.app.Activity
import android.os.Looper
import app.config.MmkvHelper
import app.retain.EventTracker
import app.retain.UmengTrackUtil
import com.umeng.commonsdk.UMConfigure
import lib.base.app.BaseApplication
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/**
 * The server that ApiManager's URLs point at in tests (standin.port), answering each path with
 * what a test sets, and the helpers that let requests and main-looper callbacks finish.
 */
object TestHost {

    /**
     * These are synchronized because the dispatcher writes from MockWebServer's threads while
     * tests read.
     */
    val answers: MutableMap<String, MockResponse> = Collections.synchronizedMap(HashMap())

    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(ArrayList())

    private val server by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    // Matching uses only the encoded path, so a query string is ignored, and a
                    // path with no answer gets 404.
                    return answers[request.requestUrl!!.encodedPath] ?: MockResponse().setResponseCode(404)
                }
            }
            start(Integer.getInteger("standin.port"))
        }
    }

    fun reset() {
        // A flush still under way from an earlier test would send this test's events.
        var waits = 0
        // Waits at most 80 × 50 ms, about 4 s, and only while Umeng is initialized and events are
        // still queued.
        while (UMConfigure.isInit && waits++ < 80 &&
            (EventTracker.pendingEvents.isNotEmpty() || UmengTrackUtil.pendingTrackEvents.isNotEmpty())) {
            Thread.sleep(50)
        }
        server.url("/") // starts the server on first use
        answers.clear()
        requests.clear()
    }

    fun answer(path: String, json: String, code: Int = 200) {
        answers[path] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun requestsTo(path: String) = requests.filter { it.requestUrl!!.encodedPath == path }

    /** Runs the main looper until done() holds, while requests finish on IO threads. */
    fun settle(done: () -> Boolean = { false }) {
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 60 rounds of 50 ms, about three seconds. The last idle runs any callbacks posted
        // during the final sleep.
        repeat(60) {
            looper.idle()
            if (done()) return
            Thread.sleep(50)
        }
        looper.idle()
    }

    /** Opens the next window the app asked for, as the system would, and closes it again. */
    fun openNextWindow(): Class<out Activity>? {
        val app = RuntimeEnvironment.getApplication()
        // Takes the next recorded startActivity intent, and gives null once all have been taken.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val window = Class.forName(intent.component!!.className) as Class<out Activity>
        // Runs the full lifecycle, so the activity's create code executes and nothing stays open.
        Robolectric.buildActivity(window, intent).setup().pause().stop().destroy()
        return window
    }

    fun installedHoursAgo(hours: Long) {
        MmkvHelper.getInstance().putLong("app_install_time", System.currentTimeMillis() - hours * 3_600_000L)
    }

    /** Sets the manifest's CHANNEL before the app first reads it. */
    fun channel(channel: String) {
        val app = BaseApplication.baseInstance
        // Edits the package info Robolectric serves, so only reads made after this call see the
        // channel.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", channel)
    }
}
