/*
 * Application class. After BaseApplication stores the instance and context, it initializes MMKV,
 * records the first install time, registers a default network callback and starts the minute
 * ticker. The companion exposes the stored context, and the stored instance cast to App.
 */
package cn.qn.speed.wifi.base

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import app.config.MmkvHelper
import app.network.monitor.NetworkStateCallback
import app.network.monitor.TimeReceiver
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import lib.base.app.BaseApplication

/**
 * 应用入口: 初始化存储, 记录安装时间, 注册网络监听与每分钟的定时任务
 */
class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // This must come before MmkvHelper.getInstance, whose store is opened when the singleton
        // is built.
        MMKV.initialize(this)
        val storage = MmkvHelper.getInstance()
        // A value of 0 means no install time has been recorded, so the time is written on the
        // first launch only.
        if (storage.getLong("app_install_time") == 0L) {
            storage.putLong("app_install_time", System.currentTimeMillis())
        }
        // registerDefaultNetworkCallback needs API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(NetworkStateCallback())
            Log.d("MyNetworkState", "registerDefaultNetworkCallback 注册网络监听")
        }
        TimeReceiver().register()
    }

    fun initUmeng() {
        UMConfigure.init(this, channel)
    }

    // 厂商的设备标识服务不在此处, 取不到 OAID, 不保存, 直接执行 action
    fun initOaid(action: () -> Unit) {
        action()
    }

    // 应用实例与上下文即 BaseApplication 保存的那一份
    companion object {
        @JvmStatic
        val appContext: Context
            get() = BaseApplication.context

        @JvmStatic
        fun getInstance(): App = BaseApplication.baseInstance as App
    }
}
