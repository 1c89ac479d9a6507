/*
 * Sends lightweight track events through MobclickAgent.onEvent with optional string-only
 * attributes, without the common fields EventTracker adds. sendTrack sends immediately once
 * UMConfigure reports initialization, and otherwise queues the event in pendingTrackEvents.
 * flushPendingTrackEvents later waits for initialization and drains that queue.
 * EventTracker.logPageView reads pageNames to decide which page views also produce a "__collect"
 * track.
 */
package app.retain

import android.util.Log
import base.log.AppLogger
import cn.qn.speed.wifi.base.App
import cn.qn.speed.wifi.net.entity.result.UmengEventTrackBean
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

object UmengTrackUtil {
    // 主功能页面, 页面曝光时上报 __collect
    val pageNames = arrayListOf(
        "network",
        "security",
        "device",
        "clean",
        "speed",
        "cool",
        "wechat",
        "battery",
        "redpocket",
        "notify",
        "virus",
        "account",
        "camera",
        "video"
    )

    /**
     * Track events waiting for SDK initialization. They are added in sendTrack and removed only by
     * flushPendingTrackEvents, with both locking on this list.
     */
    val pendingTrackEvents = ArrayList<UmengEventTrackBean>()

    /**
     * 体外功能弹窗、锁屏曝光 埋点事件
     */
    fun logCouponReceived() {
        // The coupon event always reports a fixed amount of "1".
        val map = HashMap<String, String>()
        map["amount"] = "1"
        "__receive_coupon".logTrack(map)
        Log.d("TrackEvent", "体外功能弹窗、锁屏曝光 上报数据-->  event: __receive_coupon  map: $map")
    }

    private fun String.logTrack(map: HashMap<String, String>? = null) {
        sendTrack(this, map)
    }

    fun sendTrack(eventName: String, map: HashMap<String, String>? = null) {
        if (UMConfigure.isInit) {
            AppLogger.log("actionEventLog ----> $eventName: $map")
            bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do.a.S("actionEventLog", "actionEventLog", null, 4)
                .a(6, "actionEventLog ----> $eventName: $map")
            // A null map selects the onEvent overload without attributes. The null is kept when
            // the event is queued, so a later flush picks the same overload.
            if (map == null) {
                MobclickAgent.onEvent(App.appContext, eventName)
            } else {
                MobclickAgent.onEvent(App.appContext, eventName, map)
            }
        } else {
            AppLogger.log("actionEventLog ---->友盟未初始化 缓存埋点 $eventName: $map")
            // The size is checked before locking, the same as in EventTracker. Above 100 entries,
            // new events are logged and discarded.
            if (pendingTrackEvents.size > 100) {
                AppLogger.log("actionEventLog ---->友盟未初始化 缓存埋点 大于100条")
            } else synchronized(pendingTrackEvents) {
                pendingTrackEvents.add(
                    UmengEventTrackBean(
                        eventName,
                        map
                    )
                )
            }
        }
    }

    fun flushPendingTrackEvents() {
        if (pendingTrackEvents.isEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            // 循环10次, 间隔300ms, 如果友盟未初始化, 继续等待
            var initialized = false
            // Same polling as EventTracker: at most ten 300 ms waits, after which the queue is
            // left intact.
            for (i in 1..10) {
                delay(300)
                if (!UMConfigure.isInit) {
                    AppLogger.log("actionEventLog ---->友盟未初始化 再等300毫秒")
                } else {
                    initialized = true
                    break
                }
            }
            // 等待结束仍未初始化则不发送, 缓存保留
            if (!initialized) return@launch
            synchronized(pendingTrackEvents) {
                // The "UMENG_NOT_INIT" marker is sent once, before any queued event, when the
                // queue has reached 100 entries.
                if (pendingTrackEvents.size >= 100) {
                    MobclickAgent.onEvent(App.appContext, "UMENG_NOT_INIT")
                }
                for (pendingEvent in pendingTrackEvents) {
                    if (pendingEvent.eventParameter == null) {
                        MobclickAgent.onEvent(App.appContext, pendingEvent.eventName)
                    } else {
                        MobclickAgent.onEvent(App.appContext, pendingEvent.eventName, pendingEvent.eventParameter)
                    }
                    AppLogger.log("actionEventLog ---->友盟初始化完毕 重新发送埋点 ${pendingEvent.eventName}: ${pendingEvent.eventParameter}")
                    bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do.a.S("actionEventLog", "actionEventLog", null, 4)
                        .a(6, "actionEventLog ----> ${pendingEvent.eventName}: ${pendingEvent.eventParameter}")
                }
                // Cleared inside the lock, after all queued events have been sent.
                pendingTrackEvents.clear()
            }
        }
    }
}
