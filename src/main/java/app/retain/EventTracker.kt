/*
 * Builds named analytics events from page views, button clicks, ad results, pop-up windows and
 * server responses, and hands them to MobclickAgent with a shared set of user and context fields
 * added to each one. Every public log method turns its arguments into a key/value map and passes
 * it to sendEvent. sendEvent sends at once when UMConfigure reports it is initialized, and
 * otherwise parks the event in pendingEvents. flushPendingEvents drains that queue later on a
 * background coroutine, so it must run after events may have been cached. logPageView also
 * forwards main-feature page names to UmengTrackUtil, which keeps its own separate queue.
 */
package app.retain

import android.text.TextUtils
import android.util.Log
import app.config.AppConfig
import app.config.MmkvHelper
import base.log.AppLogger
import cn.qn.speed.wifi.base.App
import cn.qn.speed.wifi.net.entity.result.UmengEventBean
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.base.app.BaseApplication
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

object EventTracker {

    /**
     * Events held while the analytics SDK is not initialized. cacheEvent adds to it and only
     * flushPendingEvents empties it; both lock on this list while changing it.
     */
    val pendingEvents = ArrayList<UmengEventBean>()

    fun logEvent(eventName: String, key: String) {
        // Sends a single parameter whose value is the fixed string "0": logEvent("x", "k") sends
        // event x with {k=0} plus the common fields.
        eventName.logEvent(key to "0")
    }

    fun logPageView(name: String, index: String, ext: String = "") {
        "page_view".logEvent("page_name" to name, "page_source" to index, "ext" to ext)
        // Only names listed in UmengTrackUtil.pageNames also produce a "__collect" track. "clean"
        // sends both page_view and __collect, while an unlisted name sends only page_view.
        if (name in UmengTrackUtil.pageNames) {
            val map = HashMap<String, String>()
            map["item"] = name
            UmengTrackUtil.sendTrack("__collect", map)
            Log.d("TrackEvent", "主功能页面曝光 上报数据-->  event: __collect  map: $map")
        }
    }

    fun logAppCardWindow(name: String, action: String, window_name: String, ext: String) {
        "app_card_window".logEvent("page_name" to name, "page_source" to action, "window_name" to window_name, "action" to ext)
    }

    fun logFuncSudo(pageName: String, from: String, ext: String) {
        "func_sudo".logEvent("page_name" to pageName, "sudo_name" to from, "sudo_status" to ext)
    }

    fun logServerResponse(status: String, mode: String, errorCode: String, useTime: String) {
        // Buckets the duration. Anything below 300, negatives included, becomes "0_300", the next
        // band is 300 wide, then bands are 500 wide up to 5000, and 5000 or more becomes ">5000".
        // For example, "1720" gives "1500_2000". A useTime that is not a whole number makes toLong
        // throw NumberFormatException.
        val useTimeValue = when (useTime.toLong()) {
            in Long.MIN_VALUE..299L -> "0_300"
            in 300..599L -> "300_600"
            in 600..999L -> "600_1000"
            in 1000..1499L -> "1000_1500"
            in 1500..1999L -> "1500_2000"
            in 2000..2499L -> "2000_2500"
            in 2500..2999L -> "2500_3000"
            in 3000..3499L -> "3000_3500"
            in 3500..3999L -> "3500_4000"
            in 4000..4499L -> "4000_4500"
            in 4500..4999L -> "4500_5000"
            in 5000..Long.MAX_VALUE -> ">5000"
            else -> "-1"
        }
        "server_response".logEvent("status" to status, "mode" to mode, "errorcode" to errorCode, "use_time" to useTimeValue)
    }

    /**
     * A null source is reported as "0".
     */
    fun logClickButton(host_name: String, btn_name: String, from: String?) {
        "click_button".logEvent("host_name" to host_name, "btn_name" to btn_name, "page_source" to (from ?: "0"))
    }

    fun logOutappWindow(publicWord: Map<String, Any>, action: Pair<String, Any>) {
        // The action pair is put after the shared words, so it replaces any shared entry with the
        // same key.
        val map = HashMap<String, Any>().also {
            it.putAll(publicWord)
            it.put(action.first, action.second)
        }
        "outapp_window".logEvent(map)
    }

    fun logAdGather(
        posid: String,
        type: String,
        plat: String,
        adIds: String?,
        nums: String,
        status: String = "",
        time: String = "",
        err_code: String = ""
    ) {
        val params = HashMap<String, Any>().apply {
            put("posid", posid)
            put("type", type)
            put("plat", plat)
            // ad_id is left out entirely when adIds is null. The other optional fields default to
            // empty strings and are always present, and time is sent under the key "time2".
            adIds?.let { put("ad_id", it) }
            put("nums", nums)
            put("status", status)
            put("time2", time)
            put("err_code", err_code)
        }
        "AD_Gather".logEvent(params)
    }

    /**
     * Builds a fresh map from the pairs; when a key repeats, the later pair wins.
     */
    private fun String.logEvent(vararg params: Pair<String, Any>) {
        val map = HashMap<String, Any>()
        params.forEach { map[it.first] = it.second }
        sendEvent(this, map)
    }
    /**
     * Passes the caller's map itself, so the common fields are written into that same object.
     */
    private fun String.logEvent(map: HashMap<String, Any>) {
        sendEvent(this, map)
    }

    fun sendEvent(eventName: String, map: HashMap<String, Any>) {
        // The lookup runs twice. When its result is empty, the application's channel is used for
        // tt_hume instead.
        val hume = if (TextUtils.isEmpty(n.e.c.a.a.b(BaseApplication.context))) {
            BaseApplication.baseInstance.channel
        } else {
            n.e.c.a.a.b(BaseApplication.context)
        }
        // The common fields are added after the caller's parameters, so they overwrite any caller
        // key with the same name. t is the current hour (0–23) in the device's default time zone,
        // and life is the stored install-day count as text.
        map["tt_hume"] = hume
        map["User_Group"] = AppConfig.getUserGroup()
        map["life"] = MmkvHelper.getInstance().getInt("app_install_days").toString()
        map["t"] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString()
        map["track_channel"] = AppConfig.getTrackChannel()
        map["track_plan"] = AppConfig.getTrackPlan()

        // When not initialized, the already enriched map is cached. Its hour and other fields
        // therefore reflect when it was queued, not when it is finally sent.
        if (UMConfigure.isInit) {
            AppLogger.log("actionEventLog ----> $eventName: $map")
            bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do.a.S("actionEventLog", "actionEventLog", null, 4)
                .a(6, "actionEventLog ----> $eventName: $map")
            MobclickAgent.onEventObject(App.appContext, eventName, map)
        } else {
            cacheEvent(eventName, map)
        }
    }
    /**
     * Follows the same enrich-then-send-or-cache path as the map overload, but starts from pairs.
     */
    fun sendEvent(eventName: String, vararg params: Pair<String, Any>) {
        val map = HashMap<String, Any>()
        params.forEach { map[it.first] = it.second }
        val hume = if (TextUtils.isEmpty(n.e.c.a.a.b(BaseApplication.context))) {
            BaseApplication.baseInstance.channel
        } else {
            n.e.c.a.a.b(BaseApplication.context)
        }
        map["tt_hume"] = hume
        map["User_Group"] = AppConfig.getUserGroup()
        map["life"] = MmkvHelper.getInstance().getInt("app_install_days").toString()
        map["t"] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString()
        map["track_channel"] = AppConfig.getTrackChannel()
        map["track_plan"] = AppConfig.getTrackPlan()

        if (UMConfigure.isInit) {
            AppLogger.log("actionEventLog ----> $eventName: $map")
            bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do.a.S("actionEventLog", "actionEventLog", null, 4)
                .a(6, "actionEventLog ----> $eventName: $map")
            MobclickAgent.onEventObject(App.appContext, eventName, map)
        } else {
            cacheEvent(eventName, map)
        }
    }

    fun cacheEvent(eventName: String, params: HashMap<String, Any>) {
        AppLogger.log("actionEventLog ---->友盟未初始化 缓存埋点 $eventName: $params")
        // The size check runs before the lock is taken. Once the list holds more than 100 entries,
        // the event is only logged and then discarded.
        if (pendingEvents.size > 100) {
            AppLogger.log("actionEventLog ---->友盟未初始化 缓存埋点 大于100条")
        } else synchronized(pendingEvents) {
            pendingEvents.add(
                UmengEventBean(
                    eventName,
                    params
                )
            )
        }
    }

    fun flushPendingEvents() {
        // Returns without starting a coroutine when nothing is queued.
        if (pendingEvents.isEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            // 循环10次, 间隔300ms, 如果友盟未初始化, 继续等待
            var initialized = false
            // Polls up to ten times, 300 ms apart, so it waits about three seconds at most. If the
            // SDK is still not initialized, the queue is kept for a later call.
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
            // A queue of 100 or more means events may have been dropped, so a marker event is sent
            // first.
            // Sending and clearing hold the queue, so no event is added or sent twice in between.
            synchronized(pendingEvents) {
                if (pendingEvents.size >= 100) {
                    MobclickAgent.onEvent(App.appContext, "UMENG_NOT_INIT")
                }
                // Queued events go out in the order they were added, using the map captured at
                // queue time.
                for (pendingEvent in pendingEvents) {
                    MobclickAgent.onEventObject(App.appContext, pendingEvent.eventName, pendingEvent.eventParameter)
                    AppLogger.log("actionEventLog ---->友盟初始化完毕 重新发送埋点 ${pendingEvent.eventName}: ${pendingEvent.eventParameter}")
                    bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do.a.S("actionEventLog", "actionEventLog", null, 4)
                        .a(6, "actionEventLog ----> ${pendingEvent.eventName}: ${pendingEvent.eventParameter}")
                }
                // The list is cleared only after every queued event has been passed to
                // MobclickAgent, and still under the lock.
                pendingEvents.clear()
            }
        }
    }
}
