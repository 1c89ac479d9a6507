/*
 * Retrofit endpoint that posts the tracking entity as the body and returns the response unparsed.
 */
package app.api

import cn.qn.speed.wifi.net.entity.result.TrackingEntity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TrackingApi {

    // 回传设备激活, 以 JSON 发送
    @POST("tracking")
    fun report(@Body entity: TrackingEntity): Call<ResponseBody>
}
