/*
 * Keeps per-day app state and decides when analytics may start. resetDailyState compares today's
 * local date with the one stored in MMKV. On the first launch of a new day, onNewDate recomputes
 * days since install and zeroes the daily counters kept in several stores. initTrackingSdk and
 * sendTrackingEvent share one gate: accepted privacy or an offline channel proceeds at once, an
 * active protection period stops, and otherwise they wait until two hours have passed since the
 * stored install time. The instance is a lazily created singleton.
 */
package app.retain

import android.app.WallpaperManager
import android.content.Context
import android.util.Log
import app.ad.RetainState
import app.api.ApiManager
import app.config.AppConfig
import app.config.MmkvHelper
import app.data.AdShowCounter
import app.data.BackStateStore
import app.data.ProtectionPeriod
import base.log.AppLogger
import cn.qn.speed.wifi.base.App
import com.umeng.commonsdk.UMConfigure
import lib.base.app.BaseApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * 留存统计辅助类
 * 负责初始化埋点SDK、回传激活 以及每个自然日的重置工作
 * */

class AppRetainHelper {

    companion object {
        private const val TAG = "AppRetainHelper"

        // 默认单例对象
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppRetainHelper() }

        // 本次生命周期内Tracking接口是否已发送
        @JvmField
        var trackingSent = false

        @JvmField
        var trackingRequestCount = 0

        // 获取单例对象
        @JvmStatic
        fun getInstance(): AppRetainHelper {
            // Created on first access under a lock, so all callers share one instance and one
            // storage handle.
            return lazyInstance.value
        }
    }

    // 取出MMKV辅助存储
    private val storage = MmkvHelper.getInstance()

    // 判断本次启动 是否是新的一天 执行重置方法
    fun resetDailyState() {
        // Formats in the device's default time zone, so a new day begins at local midnight.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = formatter.format(Date())
        Log.d("AppRetainHelper", "检查日期 当前日期：$currentDate")
        // The default "null" never equals a formatted date, so the very first launch also counts
        // as a new day. The date is saved before onNewDate runs, so a later launch on the same day
        // does not repeat the reset.
        val lastDate = storage.mmkv.decodeString("last_start_date", "null")
        if (currentDate != lastDate) {
            storage.mmkv.encodeString("last_start_date", currentDate)
            onNewDate()
        }
    }

    /**
     * Only reached when the stored date changed, so each reset below runs once per local day.
     */
    private fun onNewDate() {
        // 更新安装天数
        val currentTime = System.currentTimeMillis()
        val installTime = storage.getLong("app_install_time")
        var dayNum = -1
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val installDate = formatter.format(Date(installTime))
        val currentDate = formatter.format(Date(currentTime))
        val c1 = Calendar.getInstance()
        val c2 = Calendar.getInstance()
        // Passing through the formatted text drops the time of day, so both calendars sit at
        // midnight and only calendar days are compared.
        c1.time = formatter.parse(installDate)
        c2.time = formatter.parse(currentDate)
        val year1: Int = c1.get(Calendar.YEAR)
        val year2: Int = c2.get(Calendar.YEAR)
        // Across a year boundary, the count is the days left in the install year, plus the day of
        // year now, plus every whole year between. For example, installing on day 364 of a 365-day
        // year and checking on day 2 of the next year gives (365 - 364) + 2 = 3.
        if (year2 > year1) {
            // 安装时间昨年的天数
            val num1: Int = c1.get(Calendar.DAY_OF_YEAR)
            // 当前时间今年的天数
            val num2: Int = c2.get(Calendar.DAY_OF_YEAR)
            // 逐年累加相差的天数
            var plusDays = 0
            var k = year1
            while (k <= year2) {
                plusDays += if (k == year1) {
                    if (GregorianCalendar().isLeapYear(year1)) 366 - num1 else 365 - num1
                } else if (k == year2) {
                    num2
                } else {
                    if (GregorianCalendar().isLeapYear(k)) 366 else 365
                }
                k++
            }
            dayNum = plusDays
        } else if (year2 == year1) {
            val num2: Int = c2.get(Calendar.DAY_OF_YEAR)
            val num1: Int = c1.get(Calendar.DAY_OF_YEAR)
            // Within one year the difference is taken directly, so day 103 minus day 100 gives 3.
            // A current day before the install day, or a current year before the install year,
            // leaves dayNum at -1.
            if (num2 - num1 >= 0) {
                dayNum = num2 - num1
            }
        }
        // Stored even when it is -1, so readers see -1 whenever the clock is behind the install
        // time.
        storage.putInt("app_install_days", dayNum)
        Log.d("AppRetainHelper", "onNewDate 当前安装天数：$dayNum")
        val context: Context = App.appContext
        val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)
        // WallpaperManager returns wallpaper info only for a live wallpaper, so the event is
        // logged only when this app's own live wallpaper is the current one.
        val currentWallpaperInfo = wallpaperManager.wallpaperInfo
        currentWallpaperInfo?.let {
            if (it.packageName == context.packageName) {
                // umeng统计 用户设置了壁纸
                EventTracker.logEvent("wallpaper_set", "wallpaper_set")
            }
        }

        // 重置MMKV辅助存储中按天计算的字段
        Log.d("AppRetainHelper", "MMKVHelper 新的自然日 重置需要重置的字段")
        // Flags go back to false and counters to 0, so features limited per day can show again
        // today.
        storage.putBoolean("is_guidance_call_log_perm_today", false)
        storage.putInt("auto_clean_num", 0)
        storage.putInt("lock_func_card_num", 0)
        storage.putInt("out_rp_guide_num", 0)
        storage.putBoolean("show_out_wallpaper_today", false)
        storage.putInt("set_wallpaper_in_main_auto_times", 0)
        storage.putBoolean("show_out_wallpaper_today", false)
        storage.putInt("BLOCK_SMS_NUM", 0)
        storage.putInt("set_wallpaper_in_main_auto_times", 0)
        storage.putBoolean("show_pay_detect_today", false)
        storage.putBoolean("show_account_detect_today", false)
        storage.putBoolean("show_net_speed_today", false)
        storage.putInt("wifi_detail_exit_ad_num", 0)
        storage.putBoolean("show_network_safe_today", false)
        storage.putBoolean("show_network_devices_today", false)
        storage.putBoolean("show_network_test_today", false)
        val retainState = RetainState.getInstance()
        // The four RetainState counters are cleared through its own MMKV, under the keys it
        // exposes.
        retainState.mmkv.encodeInt(retainState.firstCountKey, 0)
        retainState.mmkv.encodeInt(retainState.secondCountKey, 0)
        retainState.mmkv.encodeInt(retainState.thirdCountKey, 0)
        retainState.mmkv.encodeInt(retainState.fourthCountKey, 0)
        storage.putList("show_greeting_period", ArrayList())

        // 重置广告展示和点击次数
        AdShowCounter.putInt("ad_show_number_pre_resultpage_intersititial", 0)
        // Per-placement ad show and click counts restart at zero each new day.
        AdShowCounter.putInt("ad_show_number_back_resultpage_intersititial_back", 0)
        AdShowCounter.putInt("ad_show_number_result_enter_ad_1", 0)
        AdShowCounter.putInt("ad_show_number_result_enter_ad_1_back", 0)
        AdShowCounter.putInt("ad_show_number_result_enter_ad_2", 0)
        AdShowCounter.putInt("ad_show_number_result_enter_ad_2_back", 0)
        AdShowCounter.putInt("ad_show_number_exit_app_ad", 0)
        AdShowCounter.putInt("ad_show_number_unlock_screen_ad", 0)
        AdShowCounter.putInt("ad_show_number_unlock_video_ad", 0)
        AdShowCounter.putInt("ad_show_number_anim_card_close_video_ad", 0)
        AdShowCounter.putInt("ad_show_number_anim_card_close_its_ad", 0)
        AdShowCounter.putInt("ad_show_number_result_splash", 0)
        AdShowCounter.putInt("ad_show_number_result_splash_back", 0)
        AdShowCounter.putInt("ad_click_number_locke_clean", 0)
        AdShowCounter.putInt("ad_click_number_locke_speed", 0)
        AdShowCounter.putInt("ad_click_number_locke_virus", 0)
        AdShowCounter.putInt("ad_click_number_locke_cool", 0)
        AdShowCounter.putInt("out_result_front_ad_num", 0)
        AdShowCounter.putInt("out_result_front_video_ad_num", 0)
        AdShowCounter.putInt("out_result_front_ad_num_locker", 0)
        AdShowCounter.putInt("out_result_front_video_ad_num_locker", 0)
        AdShowCounter.putInt("ad_show_number_locker", 0)
        AdShowCounter.putInt("ad_show_number_anim_card_close_video_ad", 0)
        AdShowCounter.putInt("ad_show_number_anim_card_close_its_ad", 0)
        AdShowCounter.putInt("ad_show_number_locker_card", 0)
        AdShowCounter.putInt("function_speed_time", 0)
        AdShowCounter.putInt("function_virus_time", 0)
        AdShowCounter.putInt("function_notify_time", 0)

        // 重置应用配置中按天计算的字段
        Log.d("AppRetainHelper", "AppConfig 新的自然日 重置需要重置的字段")
        AppConfig.mmkv.encodeInt("ad_impression_count_today", 0)
        AppConfig.setTodayCount(0)
        AppConfig.mmkv.encodeInt("show_red_guide_in_app_num_today", 0)
        AppConfig.mmkv.encodeInt("show_red_guide_out_app_num_today", 0)
        AppConfig.mmkv.encodeInt("show_out_notify_count_today", 0)

        // 重置返回状态
        BackStateStore.putBoolean("back_network", false)
        BackStateStore.putBoolean("back_nettest", false)
        BackStateStore.putBoolean("back_speed", false)
        BackStateStore.putBoolean("back_clean", false)
    }

    /**
     * 初始化各个用于统计留存的SDK
     */
    fun initTrackingSdk() {
        // 友盟SDK已初始化则直接返回
        if (UMConfigure.isInit) {
            // Each trigger below runs initUmeng and then flushes the events queued by EventTracker
            // and UmengTrackUtil. Because an already initialised SDK returns here first, repeated
            // calls do nothing more.
            Log.d(TAG, "友盟SDK 已初始化 不再次初始化")
            return
        }
        // 已接受隐私权限说明 直接初始化
        if (AppConfig.isPrivacyAccepted) {
            Log.d(TAG, "友盟SDK 已接受隐私权限说明 直接初始化")
            AppLogger.log("actionEventLog ---->友盟SDK 应用启动 已接受隐私权限说明 直接初始")
            App.getInstance().initUmeng()
            EventTracker.flushPendingEvents()
            UmengTrackUtil.flushPendingTrackEvents()
            return
        }

        // 线下渠道会直接初始化
        if (isOfflineChannel()) {
            Log.d(TAG, "友盟SDK 线下渠道 直接初始化")
            AppLogger.log("actionEventLog ---->友盟SDK 应用启动 线下渠道 直接初始")
            App.getInstance().initUmeng()
            EventTracker.flushPendingEvents()
            UmengTrackUtil.flushPendingTrackEvents()
            return
        }

        // Checked after the privacy and channel cases, so accepted privacy or an offline channel
        // still initialises during the protection period.
        if (ProtectionPeriod.isActive()) {
            Log.d(TAG, "友盟SDK 纯净模式 不初始化")
            return
        }

        val currentTime = System.currentTimeMillis()
        val betweenTime = currentTime - MmkvHelper.getInstance().getLong("app_install_time")
        // 1000 * 60 * 60 * 2 is 7,200,000 ms, or two hours. Until then nothing is initialised, and
        // a later call must repeat the check.
        if (betweenTime > 1000 * 60 * 60 * 2) {
            Log.d(TAG, "友盟SDK 距离应用激活两个小时 直接初始化")
            AppLogger.log("actionEventLog ---->友盟SDK 应用激活超过两小时 触发初始化")
            App.getInstance().initUmeng()
            EventTracker.flushPendingEvents()
            UmengTrackUtil.flushPendingTrackEvents()
        } else {
            Log.d(TAG, "友盟SDK 未接受隐私协议说明 等待一段时间后自动初始化")
        }
    }

    fun isOfflineChannel(): Boolean {
        // Exact, case-sensitive match on the channel name; any other channel counts as not
        // offline.
        return mutableListOf("bytedance", "official").contains(BaseApplication.baseInstance.channel)
    }

    /**
     * 回传设备激活
     * 已接受隐私协议说明、线下渠道或距离应用激活超过两小时时直接发送 纯净模式下不发送
     */
    fun sendTrackingEvent() {
        // Once the companion flag is true, nothing is sent again in this process.
        if (trackingSent) {
            Log.d(TAG, "Tracking接口 本次生命周期内已发送过 不再次发送")
            return
        }

        if (AppConfig.isPrivacyAccepted) {
            Log.d(TAG, "Tracking接口 已接受隐私协议说明 直接发送")
            // reportTracking runs inside the initOaid callback, so it is sent only when initOaid
            // invokes that callback.
            App.getInstance().initOaid { ApiManager.reportTracking() }
            return
        }

        if (isOfflineChannel()) {
            Log.d(TAG, "Tracking接口 线下渠道 直接发送")
            App.getInstance().initOaid { ApiManager.reportTracking() }
            return
        }

        if (ProtectionPeriod.isActive()) {
            Log.d(TAG, "Tracking接口 纯净模式 不发送")
            return
        }

        val currentTime = System.currentTimeMillis()
        // With no stored install time the value decodes to 0, so the elapsed time equals the full
        // current epoch time and the two-hour branch sends at once.
        val betweenTime = currentTime - MmkvHelper.getInstance().mmkv.decodeLong("app_install_time", 0L)
        if (betweenTime > 1000 * 60 * 60 * 2) {
            Log.d(TAG, "Tracking接口 距离应用激活两个小时 直接发送")
            App.getInstance().initOaid { ApiManager.reportTracking() }
        } else {
            Log.d(TAG, "Tracking接口 未接受隐私协议说明 等待一段时间")
        }
    }
}
