/*
 * Tests ApiManager against canned HTTP answers: each request's callback and stored copy, the ad
 * config's install_day parameter and detail unwrapping, track info caching, and the ten-report
 * limit on device tracking, with its body and header fields.
 */
package cn.qn.speed.wifi

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.api.ApiManager
import app.config.AppConfig
import app.config.MmkvHelper
import app.data.ProtectionPeriod
import app.retain.AppRetainHelper
import cn.qn.speed.wifi.net.entity.result.PureModeResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {

    private val storage = MmkvHelper.getInstance()

    @Before
    fun setUp() {
        TestHost.reset()
        // The app's first tick, without its tracking report.
        AppRetainHelper.trackingSent = true
        TestHost.settle()
        TestHost.requests.clear()
    }

    @Test
    fun pureModeIsCalledBackAndStored() {
        TestHost.answer("/config/puremode", """{"code":0,"mode":1}""")
        var result: PureModeResult? = null
        ApiManager.requestPureMode { result = it }
        // The test waits for the stored copy, then expects both the parsed result and an active
        // pure mode read back from it.
        TestHost.settle { storage.mmkv.decodeString("puremode", null) != null }
        assertEquals(PureModeResult(0, 1), result)
        assertTrue(ProtectionPeriod.isActive())
    }

    @Test
    fun adConfigSendsInstallDayAndCallsBackDetailOrNull() {
        // A stored install day count of -1 is expected to go out as -100.
        storage.putInt("app_install_days", -1)
        TestHost.answer("/config/ad", """{"code":0,"msg":"ok","detail":[{"posid":"p1"}]}""")
        val results = ArrayList<String?>()
        ApiManager.requestAdConfig { results.add(it) }
        TestHost.settle { results.size == 1 }
        assertEquals("-100", TestHost.requestsTo("/config/ad")[0].requestUrl!!.queryParameter("install_day"))
        // The callback receives the detail array alone, as JSON text.
        assertEquals("p1", JSONArray(results[0]).getJSONObject(0).getString("posid"))

        // An HTTP 500 with an empty body calls back with null.
        TestHost.answer("/config/ad", "", 500)
        ApiManager.requestAdConfig { results.add(it) }
        TestHost.settle { results.size == 2 }
        assertNull(results[1])

        // A non-zero code also calls back with null.
        TestHost.answer("/config/ad", """{"code":1,"msg":"fail","detail":[]}""")
        ApiManager.requestAdConfig { results.add(it) }
        TestHost.settle { results.size == 3 }
        assertNull(results[2])
    }

    @Test
    fun cloudConfigIsCalledBackAndStored() {
        val body = """{"code":0,"msg":"ok","detail":{}}"""
        TestHost.answer("/config/cloud", body)
        var result: String? = null
        ApiManager.requestCloudConfig { result = it }
        TestHost.settle { storage.mmkv.decodeString("cloudconfig", null) != null }
        // The raw body, wrapper included, is both called back and stored under the key
        // CloudConfigProvider reads.
        assertEquals(body, result)
        assertEquals(body, storage.mmkv.decodeString("cloudconfig", null))
    }

    @Test
    fun trackInfoIsStoredOnceThenTakenFromStore() {
        TestHost.answer("/config/track", """{"code":0,"detail":{"channel":"toutiao","plan":"p9"}}""")
        var calls = 0
        // The first call fetches and stores the channel and plan, then runs the action.
        ApiManager.requestIfMissing { calls++ }
        TestHost.settle { calls > 0 }
        assertEquals(1, calls)
        assertEquals("toutiao", AppConfig.getTrackChannel())
        assertEquals("p9", AppConfig.getTrackPlan())

        // The second call runs the action at once from the store, with no new request.
        ApiManager.requestIfMissing { calls++ }
        assertEquals(2, calls)
        assertEquals(1, TestHost.requestsTo("/config/track").size)
    }

    @Test
    fun trackingReportsTheDeviceAtMostTenTimes() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // The IMEI and the device ID differ, so the hash checked below must come from the device
        // ID.
        telephony.setImei(0, "860000000000001")
        telephony.setDeviceId("860000000000009")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        TestHost.answer("/tracking", """{"code":0}""")
        // Resets the send count, so the limit is counted from zero.
        AppRetainHelper.trackingRequestCount = 0

        // Eleven calls must produce exactly ten requests.
        repeat(11) { ApiManager.reportTracking() }
        TestHost.settle { TestHost.requestsTo("/tracking").size >= 10 }

        val reports = TestHost.requestsTo("/tracking")
        assertEquals(10, reports.size)
        val entity = JSONObject(reports[0].body.readUtf8())
        assertEquals("cn.qn.speed.wifi", entity.getString("pkg"))
        assertEquals("1.0.0", entity.getString("appVer"))
        assertEquals("official", entity.getString("channel"))
        assertEquals("gc", entity.getString("rom"))
        assertTrue(entity.getString("devId").isNotEmpty())
        assertEquals(md5("860000000000009"), entity.getString("im_md5"))
        assertEquals(md5("a1b2c3"), entity.getString("adr_md5"))
        // The channel header comes from HeaderInterceptor.
        assertEquals("official", reports[0].getHeader("channel"))
    }

    /**
     * Gives the MD5 as lowercase hex, two digits per byte, so a 16-byte digest becomes 32
     * characters.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
