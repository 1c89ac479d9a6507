/*
 * Retrofit endpoints for the app's remote configuration: pure mode and track info are converted to
 * result types, while ad and cloud configs come back as raw bodies for the caller to unwrap.
 */
package app.api

import cn.qn.speed.wifi.net.entity.result.PureModeResult
import cn.qn.speed.wifi.net.entity.result.TrackInfoResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApi {

    @GET("config/puremode")
    fun getPureMode(): Call<PureModeResult>

    // 广告配置, code / msg / detail 包装, 原样返回
    @GET("config/ad")
    fun getAdConfig(@Query("install_day") installDay: Int, @Query("type") type: Int): Call<ResponseBody>

    // 云控配置, 与广告配置同样包装, 原样返回
    @GET("config/cloud")
    fun getCloudConfig(@Query("type") type: Int): Call<ResponseBody>

    @GET("config/track")
    fun getTrackInfo(): Call<TrackInfoResult>
}
