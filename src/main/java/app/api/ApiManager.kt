/*
 * Sends HTTP requests to a config server and a tracking server through two Retrofit clients, each
 * built on its own OkHttpClient from buildHttpClient. Each request runs a blocking execute()
 * inside a GlobalScope coroutine on Dispatchers.IO. Outcomes go back to the caller's callback on
 * Dispatchers.Main, and response bodies, or "FAIL", are written to AppConfig.storage under fixed
 * keys. Request timing and status are reported through EventTracker. reportTracking is capped by a
 * counter kept on AppRetainHelper, and requestIfMissing fills in track channel and plan before
 * running its callback.
 */
package app.api

import android.util.Log
import app.config.AppConfig
import app.config.MmkvHelper
import app.retain.AppRetainHelper
import app.retain.EventTracker
import cn.qn.speed.wifi.net.entity.result.PureModeResult
import cn.qn.speed.wifi.net.entity.result.TrackingEntity
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {

    private const val TAG = "ApiManager"

    /**
     * The base URL comes from the system property "app.config.url" and falls back to the literal
     * default when the property is unset. It is read once, when the object is first initialized.
     */
    private val configRetrofit: Retrofit = Retrofit.Builder()
        .client(buildHttpClient())
        .baseUrl(System.getProperty("app.config.url", "https://config.speedapp.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val trackingRetrofit: Retrofit = Retrofit.Builder()
        .client(buildHttpClient())
        .baseUrl(System.getProperty("app.tracking.url", "https://events.speedapp.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Both service proxies are created once, at object initialization, and all calls through this
     * object reuse them.
     */
    private val configApi: ConfigApi = configRetrofit.create(ConfigApi::class.java)

    private val trackingApi: TrackingApi = trackingRetrofit.create(TrackingApi::class.java)

    /**
     * On success, action gets the parsed result on the main thread. On an unsuccessful response or
     * an exception, action is not invoked.
     */
    fun requestPureMode(action: (PureModeResult?) -> Unit) {
        Log.i(TAG, "getPureModeResult: 111")
        EventTracker.logEvent("server_request", "pure_mode")
        // The start time is taken before the coroutine is launched, so queueing time counts toward
        // the reported duration. For example, a start of 1000 ms and a response at 1350 ms give
        // "350".
        val startTime = System.currentTimeMillis()
        Log.i(TAG, "getPureModeResult: 2222")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = configApi.getPureMode().execute()
                val result = response.body()
                if (response.isSuccessful && result != null) {
                    EventTracker.logServerResponse("Succ",
                        "Pure_Mode",
                        response.code().toString(), (System.currentTimeMillis() - startTime).toString())
                    // withContext suspends until action returns, so the storage write below
                    // happens after the callback has run.
                    withContext(Dispatchers.Main) {
                        action(result)
                    }
                    // What gets stored is whatever PureModeResult.toString() produces.
                    AppConfig.storage.putString("puremode", result.toString())
                } else {
                    EventTracker.logServerResponse("FAIL",
                        "Pure_Mode", response.code().toString(),
                        (System.currentTimeMillis() - startTime).toString())
                    // The exception path below writes nothing to "puremode", so that key keeps its
                    // previous value.
                    AppConfig.storage.putString("puremode", "FAIL")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                EventTracker.logServerResponse("FAIL",
                    "Pure_Mode", e.message ?: "-1",
                    (System.currentTimeMillis() - startTime).toString())
                Log.i(TAG, "request -> ${e.message}")
            }
        }
    }

    fun reportTracking() {
        // At most 10 tracking requests per process lifetime
        if (++AppRetainHelper.trackingRequestCount > 10) {
            Log.i("AppRetainHelper", "Tracking接口 本次生命周期请求上限 不再请求")
            return
        }
        val data = TrackingEntity()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val dataResult = trackingApi.report(data).execute()
                if (dataResult.isSuccessful) {
                    Log.i("AppRetainHelper", "Tracking接口发送成功")
                    // This flag is only ever set to true here, and only on a successful HTTP
                    // status.
                    AppRetainHelper.trackingSent = true
                } else {
                    Log.i("AppRetainHelper", "Tracking接口发送失败")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("AppRetainHelper", "Tracking接口发送失败")
                Log.i(TAG, "request -> ${e.message}")
            }
        }
    }

    fun requestAdConfig(action: (String?) -> Unit) {
        EventTracker.logEvent("server_request", "ad_config")
        val startTime = System.currentTimeMillis()
        // A negative install-day count is sent as -100
        val installDay = MmkvHelper.getInstance().getInt("app_install_days").let { if (it >= 0) it else -100 }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The second argument is the same constant 2 that requestCloudConfig passes.
                val response = configApi.getAdConfig(installDay, 2).execute()
                // string() reads the whole body into memory. A null or empty body is then handled
                // like an HTTP failure.
                val responseData = response.body()?.string()
                if (response.isSuccessful && !(responseData == null || responseData.isEmpty())) {
                    EventTracker.logServerResponse("Succ",
                        "AD_CONFIG",
                        response.code().toString(), (System.currentTimeMillis() - startTime).toString())
                    withContext(Dispatchers.Main) {
                        try {
                            // Parsing runs on the main thread. "detail" is read before msg and
                            // code are checked, so a body without a "detail" array goes to the
                            // catch block and action gets null even when msg is "ok".
                            val json = JSONObject(responseData)
                            val result = json.getJSONArray("detail")
                            Log.i(TAG, "getAdConfigResult: ${json.getString("msg")}")
                            Log.i(TAG, "getAdConfigResult: ${json.getInt("code")}")
                            // When msg is not "ok" or code is not 0, action gets null, yet the raw
                            // body is still stored under "adconfig" below.
                            if (json.getString("msg") == "ok" && json.getInt("code") == 0) {
                                // action receives the "detail" array serialized back to JSON text,
                                // not the whole body.
                                action(result.toString())
                            } else {
                                action(null)
                            }
                        } catch (e: Exception) {
                            // Here the whole response body is reported in place of a status code.
                            EventTracker.logServerResponse("Error",
                                "AD_CONFIG",
                                responseData, (System.currentTimeMillis() - startTime).toString())
                            withContext(Dispatchers.Main) {
                                action(null)
                            }
                        }
                    }
                    // The raw body is stored even when JSON parsing failed inside the block above.
                    AppConfig.storage.putString("adconfig", responseData)
                } else {
                    EventTracker.logServerResponse("FAIL",
                        "AD_CONFIG", response.code().toString(),
                        (System.currentTimeMillis() - startTime).toString())
                    // Storing "FAIL" overwrites any earlier successful body under "adconfig".
                    AppConfig.storage.putString("adconfig", "FAIL")
                    withContext(Dispatchers.Main) {
                        action(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                EventTracker.logServerResponse("FAIL",
                    "AD_CONFIG", e.message ?: "-1",
                    (System.currentTimeMillis() - startTime).toString())
                Log.i(TAG, "request -> ${e.message}")
                withContext(Dispatchers.Main) {
                    action(null)
                }
            }
        }
    }

    fun requestCloudConfig(action: (String?) -> Unit) {
        EventTracker.logEvent("server_request", "cloud_ctrl")
        val startTime = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Unlike requestAdConfig, the body is passed to action unparsed, with no check of
                // msg or code.
                val response = configApi.getCloudConfig(2).execute()
                val responseData = response.body()?.string()
                if (response.isSuccessful && !(responseData == null || responseData.isEmpty())) {
                    EventTracker.logServerResponse("Succ",
                        "Cloud_CTRL",
                        response.code().toString(), (System.currentTimeMillis() - startTime).toString())
                    withContext(Dispatchers.Main) {
                        action(responseData)
                    }
                    AppConfig.storage.putString("cloudconfig", responseData)
                } else {
                    EventTracker.logServerResponse("FAIL",
                        "Cloud_CTRL", response.code().toString(),
                        (System.currentTimeMillis() - startTime).toString())
                    AppConfig.storage.putString("cloudconfig", "FAIL")
                    withContext(Dispatchers.Main) {
                        action(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i(TAG, "request -> ${e.message}")
                // In this catch block, action runs before the failure is reported to EventTracker.
                withContext(Dispatchers.Main) {
                    action(null)
                }
                EventTracker.logServerResponse("FAIL",
                    "Cloud_CTRL", e.message ?: "-1",
                    (System.currentTimeMillis() - startTime).toString())
            }
        }
    }

    /**
     * The same builder serves both Retrofit instances, so every request gets the same interceptors
     * and timeouts.
     */
    fun buildHttpClient(): OkHttpClient {
        val loggingInterceptor = LoggingInterceptor.Builder()
            .setLevel(Level.NONE)
            .log(Platform.INFO)
            .request(TAG)
            .response(TAG)
            .build()
        return OkHttpClient.Builder().apply {
            // Application interceptors run in the order they are added, so the logging interceptor
            // sees each request after HeaderInterceptor has handled it.
            addInterceptor(HeaderInterceptor())
            addInterceptor(loggingInterceptor)
            // With 10-second connect, read and write limits, a stalled call ends in an exception,
            // which lands in the callers' catch blocks.
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(10, TimeUnit.SECONDS)
            writeTimeout(10, TimeUnit.SECONDS)
        }.build()
    }

    fun requestIfMissing(action: () -> Unit) {
        // Both values are compared with the literal text "null", not the null reference. The
        // network is skipped only when neither getter returns that text.
        if (AppConfig.getTrackChannel() != "null" && AppConfig.getTrackPlan() != "null") {
            action()
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = configApi.getTrackInfo().execute()
                val responseData = response.body()
                // Values are saved only when the status is successful and the body's code is 0.
                // Channel and plan are handled independently, and a null or empty value leaves the
                // stored key unchanged.
                if (response.isSuccessful && responseData != null && responseData.code == 0) {
                    val channelKey = responseData.detail?.channel
                    val planKey = responseData.detail?.plan
                    if (!channelKey.isNullOrEmpty()) AppConfig.storage.putString("app_track_channel", channelKey)
                    if (!planKey.isNullOrEmpty()) AppConfig.storage.putString("app_track_plan", planKey)
                }
                // action runs whether or not anything was saved, so callers have to read AppConfig
                // again to find out what is now stored.
                withContext(Dispatchers.Main) {
                    action()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i(TAG, "request -> ${e.message}")
                withContext(Dispatchers.Main) {
                    action()
                }
            }
        }
    }
}
