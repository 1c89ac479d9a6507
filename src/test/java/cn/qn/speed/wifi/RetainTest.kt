/*
 * Tests what the app does on start under Robolectric. One test checks that a start on a new
 * calendar day stores the days since install and zeroes the daily counters kept in MmkvHelper,
 * AppConfig's store and the ad SharedPreferences. The other checks that pure mode keeps analytics
 * and tracking off. Each test seeds stored values, lets start run through TestHost.settle, then
 * reads the stores back.
 */
package cn.qn.speed.wifi

import app.config.AppConfig
import app.config.MmkvHelper
import app.retain.AppRetainHelper
import cn.qn.speed.wifi.net.entity.result.PureModeResult
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class RetainTest {

    private val storage = MmkvHelper.getInstance()

    @Before
    fun setUp() {
        TestHost.reset()
        // These static flags keep their values from one test to the next, so each one is cleared
        // before the next start.
        UMConfigure.isInit = false
        AppRetainHelper.trackingSent = false
        AppRetainHelper.trackingRequestCount = 0
    }

    /**
     * Counts whole calendar days in the system zone, from the stored install time to today. An
     * install 400 days back gives 400, whatever year it falls in.
     */
    private fun daysSinceInstall() = ChronoUnit.DAYS.between(
        LocalDate.ofInstant(java.time.Instant.ofEpochMilli(storage.getLong("app_install_time")), ZoneId.systemDefault()),
        LocalDate.now()
    ).toInt()

    @Test
    fun newDayStoresInstallDaysAndResetsDailyCounters() {
        TestHost.installedHoursAgo(3 * 24)
        // Setting yesterday as the last start date makes the coming start a new day.
        storage.mmkv.encodeString("last_start_date", LocalDate.now().minusDays(1).toString())
        storage.putInt("auto_clean_num", 2)
        storage.putList("show_greeting_period", listOf("8_to_12"))
        AppConfig.mmkv.encodeInt("show_red_guide_out_app_num_today", 2)
        val ads = RuntimeEnvironment.getApplication().getSharedPreferences("ad_show_counter", 0)
        ads.edit().putInt("ad_show_number_exit_app_ad", 5).commit()

        TestHost.settle()

        // 72 hours back is exactly three calendar dates back, so the stored value is 3.
        assertEquals(3, storage.getInt("app_install_days"))
        assertEquals(0, storage.getInt("auto_clean_num"))
        assertTrue(storage.getStringSet("show_greeting_period").isEmpty())
        assertEquals(0, AppConfig.mmkv.decodeInt("show_red_guide_out_app_num_today", -1))
        assertEquals(0, ads.getInt("ad_show_number_exit_app_ad", -1))

        // A second start on the same day changes nothing.
        storage.putInt("auto_clean_num", 1)
        AppRetainHelper.getInstance().resetDailyState()
        assertEquals(1, storage.getInt("auto_clean_num"))

        // Across a new year.
        TestHost.installedHoursAgo(400 * 24)
        // The text "null" as the last start date also counts as a day other than today, so the
        // install days are stored again.
        storage.mmkv.encodeString("last_start_date", "null")
        AppRetainHelper.getInstance().resetDailyState()
        assertEquals(daysSinceInstall(), storage.getInt("app_install_days"))
    }

    @Test
    fun pureModeNeitherInitializesAnalyticsNorSendsTracking() {
        TestHost.channel("huawei")
        TestHost.installedHoursAgo(3)
        // PureModeResult(0, 1) is stored as its text. With a three-hour-old install on this
        // channel, start must skip both Umeng init and the tracking request.
        storage.putString("puremode", PureModeResult(0, 1).toString())

        TestHost.settle()

        assertFalse(UMConfigure.isInit)
        assertFalse(AppRetainHelper.trackingSent)
        assertTrue(TestHost.requestsTo("/tracking").isEmpty())
    }
}
