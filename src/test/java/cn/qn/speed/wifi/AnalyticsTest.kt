/*
 * Tests that analytics events queue before the SDK is initialized, flush in order once it is, and
 * stop queueing at 101 entries. It also tests that, on some channels, initialization waits for
 * privacy consent or for enough time since install.
 */
package cn.qn.speed.wifi

import app.config.AppConfig
import app.retain.AppRetainHelper
import app.retain.EventTracker
import app.retain.UmengTrackUtil
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Before
    fun setUp() {
        TestHost.reset()
        UMConfigure.isInit = false
        // Marks tracking as already sent, so its report does not run during these tests.
        AppRetainHelper.trackingSent = true
        EventTracker.pendingEvents.clear()
        UmengTrackUtil.pendingTrackEvents.clear()
    }

    /**
     * Names of the sent events: each MobclickAgent log message up to its first space.
     */
    private fun sent() = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg.substringBefore(" ") }

    @Test
    fun eventsQueueBeforeInitAndFlushInOrderOnAnOfflineChannelTick() {
        EventTracker.logEvent("server_request", "pure_mode")
        EventTracker.logPageView("clean", "home")
        EventTracker.logServerResponse("Succ", "AD_CONFIG", "200", "1234")
        EventTracker.logAdGather("p1", "express", "tt", null, "1")
        UmengTrackUtil.sendTrack("click", hashMapOf("a" to "1"))
        UmengTrackUtil.logCouponReceived()
        // 4 + 96 = 100 queued events, one under the 101 cap, so nothing is dropped.
        repeat(96) { EventTracker.logEvent("filler", "k$it") }

        assertEquals(listOf("server_request", "page_view", "server_response", "AD_Gather"),
            EventTracker.pendingEvents.take(4).map { it.eventName })
        // The track queue is separate, and __collect leads it although the test never sends it
        // directly.
        assertEquals(listOf("__collect", "click", "__receive_coupon"),
            UmengTrackUtil.pendingTrackEvents.map { it.eventName })
        assertTrue(EventTracker.pendingEvents[0].eventParameter.keys.containsAll(
            listOf("pure_mode", "tt_hume", "User_Group", "life", "t", "track_channel", "track_plan")))
        // A use time of 1234 is expected in the 1000_1500 bucket.
        assertEquals("1000_1500", EventTracker.pendingEvents[2].eventParameter["use_time"])
        // Nothing reaches the SDK before initialization.
        assertTrue(sent().isEmpty())

        // The manifest's channel is "official", an offline channel: the tick initializes the SDK.
        TestHost.settle { UmengTrackUtil.pendingTrackEvents.isEmpty() && EventTracker.pendingEvents.isEmpty() }

        assertTrue(UMConfigure.isInit)
        // The two queues flush side by side, each in its own order.
        val tracks = listOf("__collect", "click", "__receive_coupon")
        // UMENG_NOT_INIT comes first, ahead of the flushed events.
        assertEquals(listOf("UMENG_NOT_INIT", "server_request", "page_view", "server_response", "AD_Gather"),
            sent().filterNot { it in tracks }.take(5))
        assertEquals(tracks, sent().filter { it in tracks })
        EventTracker.logEvent("after_init", "k")
        // After init, events go straight to the SDK without being queued.
        assertEquals("after_init", sent().last())
        assertTrue(EventTracker.pendingEvents.isEmpty())
    }

    @Test
    fun theQueueDropsEventsPastOneHundredAndOne() {
        // 102 events go into each queue: the 102nd (e101) is dropped, which leaves e100 last.
        repeat(102) { EventTracker.logEvent("e$it", "k") }
        repeat(102) { UmengTrackUtil.sendTrack("t$it") }
        assertEquals(101, EventTracker.pendingEvents.size)
        assertEquals("e100", EventTracker.pendingEvents.last().eventName)
        assertEquals(101, UmengTrackUtil.pendingTrackEvents.size)
    }

    @Test
    fun initWaitsForPrivacyOrTwoHoursOnOtherChannels() {
        TestHost.channel("huawei")
        // One hour after install, with privacy not accepted, the tick must not initialize the SDK.
        TestHost.installedHoursAgo(1)
        EventTracker.logEvent("queued", "k")
        TestHost.settle()
        assertFalse(UMConfigure.isInit)
        assertEquals(1, EventTracker.pendingEvents.size)

        // Accepting privacy lets init go through even within the two hours.
        AppConfig.mmkv.encodeBool("is_privacy_accepted", true)
        AppRetainHelper.getInstance().initTrackingSdk()
        assertTrue(UMConfigure.isInit)
        TestHost.settle { EventTracker.pendingEvents.isEmpty() }

        UMConfigure.isInit = false
        AppConfig.mmkv.encodeBool("is_privacy_accepted", false)
        // Three hours after install is enough, even without consent.
        TestHost.installedHoursAgo(3)
        AppRetainHelper.getInstance().initTrackingSdk()
        assertTrue(UMConfigure.isInit)
    }
}
