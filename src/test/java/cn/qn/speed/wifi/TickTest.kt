/*
 * Tests the minute tick that chooses one window to open: OutRpGuideActivity, GreetingActivity,
 * AutoCleanActivity or RpOverdueRemindActivity. Each test feeds a cloud config to
 * CloudConfigProvider.update. It then waits for the app's own minute timer on the main looper or
 * runs a TimeTickTask directly, and takes the single window that tick started. The last test
 * checks that only a network regained after a loss refetches the cloud config.
 */
package cn.qn.speed.wifi

import android.net.ConnectivityManager
import android.net.Network
import android.os.Looper
import app.cloud.config.CloudConfigProvider
import app.config.AppConfig
import app.config.MmkvHelper
import app.inapp.redpocket.timer.NetTimeSync
import app.network.monitor.NetworkStateCallback
import app.network.monitor.TimeReceiver
import app.network.monitor.TimeTickTask
import app.retain.AppRetainHelper
import cn.qn.speed.wifi.cardpage.AutoCleanActivity
import cn.qn.speed.wifi.cardpage.GreetingActivity
import cn.qn.speed.wifi.cardpage.OutRpGuideActivity
import cn.qn.speed.wifi.inapp.redpocket.ui.RpOverdueRemindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TickTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val storage = MmkvHelper.getInstance()

    @Before
    fun setUp() {
        TestHost.reset()
        AppRetainHelper.trackingSent = true
        CloudConfigProvider.update(config())
        // Three hours installed is new enough for the guide's first=36000 guard in windowRules to
        // hold it back.
        TestHost.installedHoursAgo(3)
    }

    /**
     * Builds the cloud config reply with all three switches on. The guide, periods and clean
     * arguments are spliced in raw, so each must be a valid JSON fragment.
     */
    private fun config(
        guide: String = """"show":"1","interval_time":"600","nums":"3","total_nums":"0","first":"0"""",
        periods: String = """{"start":"0","end":"24","title":"Hi","desc":["a","b"]}""",
        clean: String = """"show":"1","nums":"1","time":"0","first":"0""""
    ) = """{"code":0,"msg":"ok","detail":{
        "switches":{"体外红包引导":"1","定时问候弹窗":"1","自动清理":"1"},
        "red_guide":{"config":{"guide_out":{$guide}}},
        "out_greeting":{"config":{"show":"1","first":"0","period":[$periods]}},
        "auto_clean":{"config":{$clean}}}}"""

    /** The window the tick asked for, opened and closed; the tick asks for one at most. */
    private fun opened(): Class<*>? = TestHost.openNextWindow().also { assertNull(TestHost.openNextWindow()) }

    /** Stores a red pocket expiry that leaves millis in NetTimeSync's clock. */
    private fun leave(millis: Long) {
        storage.putLong("red_pocket_expire_time", System.currentTimeMillis() + millis)
        // The first write is a trial. The gap between the wanted and the measured remaining time
        // is the offset of NetTimeSync's clock, and the second write adds it, so
        // getRemainingMillis gives about millis.
        val drift = millis - NetTimeSync.getInstance().getRemainingMillis()
        storage.putLong("red_pocket_expire_time", System.currentTimeMillis() + millis + drift)
    }

    /**
     * Runs one tick directly, without going through the main-looper timer.
     */
    private fun tick() = TimeTickTask(TimeReceiver()).run()

    @Test
    fun eachTickOpensAtMostOneWindowAndFetchesTheCloudConfigOnce() {
        TestHost.answer("/config/cloud", config())
        val looper = shadowOf(Looper.getMainLooper())
        // Waits until start has requested the cloud config.
        TestHost.settle { TestHost.requestsTo("/config/cloud").isNotEmpty() }
        assertEquals(OutRpGuideActivity::class.java, opened())
        // Each minute of looper time runs one tick, and each tick opens the next window in turn.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(GreetingActivity::class.java, opened())
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(AutoCleanActivity::class.java, opened())
        looper.idleFor(Duration.ofSeconds(60))
        assertNull(opened())
        TestHost.settle()
        // Start plus all of these ticks requested the config only once.
        assertEquals(1, TestHost.requestsTo("/config/cloud").size)
        // The greeting stores its shown period as start_to_end, here 0_to_24.
        assertEquals(setOf("0_to_24"), storage.getStringSet("show_greeting_period"))
        assertEquals(1, AppConfig.mmkv.decodeInt("show_red_guide_out_app_num_total", 0))
    }

    @Test
    fun windowRules() {
        TestHost.settle()
        opened()
        // The guide's new-user guard and daily limit, a greeting outside its hours.
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // A one-hour period starting next hour, so the current hour is outside it. At hour 23 this
        // gives 0 to 1.
        val elsewhere = """{"start":"${(hour + 1) % 24}","end":"${(hour + 1) % 24 + 1}","title":"Hi","desc":["a"]}"""
        CloudConfigProvider.update(config(
            guide = """"show":"1","interval_time":"0","nums":"0","total_nums":"0","first":"36000"""", periods = elsewhere))
        tick()
        // The guide is held back by first and the greeting is outside its hours, so auto clean
        // opens.
        assertEquals(AutoCleanActivity::class.java, opened())
        // Three guide shows today equals the default nums of 3.
        AppConfig.mmkv.encodeInt("show_red_guide_out_app_num_today", 3)
        CloudConfigProvider.update(config(periods = """{"start":"0","end":"24","title":"Hi","desc":[]}"""))
        tick()
        // Daily limit reached for the guide and auto clean; the greeting has no desc.
        assertNull(opened())
        // Even with the count back at 0, nums 0 and time 3600 must keep auto clean shut.
        storage.putInt("auto_clean_num", 0)
        CloudConfigProvider.update(config(periods = """{"start":"0","end":"24","title":"Hi","desc":[]}""",
            clean = """"show":"1","nums":"0","time":"3600","first":"0""""))
        tick()
        assertNull(opened())
    }

    @Test
    fun reminderOpensWithExactlyOneHourLeft() {
        TestHost.settle()
        opened()
        // An empty detail leaves no config for the other windows, so only the reminder is tested.
        CloudConfigProvider.update("""{"code":0,"msg":"ok","detail":{}}""")
        // 3,630,000 ms is 60.5 minutes and counts as one hour left. 3,690,000 ms, which is 61.5
        // minutes, does not.
        leave(3_630_000L)
        tick()
        assertEquals(RpOverdueRemindActivity::class.java, opened())
        leave(3_690_000L)
        tick()
        assertNull(opened())
    }

    @Test
    fun aRegainedNetworkRefreshesTheSwitches() {
        TestHost.answer("/config/cloud", config())
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // single() fails unless the app registered exactly one NetworkStateCallback.
        val callback = shadowOf(cm).networkCallbacks.filterIsInstance<NetworkStateCallback>().single()
        // Network has no public constructor, so it is built by reflection with net id 1.
        val network = ReflectionHelpers.callConstructor(Network::class.java, ReflectionHelpers.ClassParameter.from(Int::class.java, 1))
        TestHost.settle()
        // Dropping start's requests means only the callbacks' requests are counted.
        TestHost.requests.clear()
        // An onAvailable with no earlier loss fetches nothing.
        callback.onAvailable(network)
        TestHost.settle()
        assertEquals(0, TestHost.requestsTo("/config/cloud").size)
        callback.onLost(network)
        // A loss followed by availability counts as regained and fetches the config once.
        callback.onAvailable(network)
        TestHost.settle { TestHost.requestsTo("/config/cloud").isNotEmpty() }
        assertEquals(1, TestHost.requestsTo("/config/cloud").size)
    }
}
