/*
 * Base application that stores itself and its application context in static fields during
 * onCreate, and lazily reads the channel and version name from the package manager.
 */
package lib.base.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

/**
 * 应用基类: 保存应用实例与上下文, 读取渠道与版本名
 */
open class BaseApplication : Application() {

    // 渠道, 清单中 application 的 meta-data "CHANNEL"
    val channel: String by lazy {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
    }

    val versionName: String by lazy { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }

    override fun onCreate() {
        super.onCreate()
        baseInstance = this
        context = applicationContext
    }

    companion object {
        /**
         * Reading these before onCreate throws, because the fields are lateinit.
         */
        @JvmStatic
        lateinit var baseInstance: BaseApplication

        @JvmStatic
        lateinit var context: Context
    }
}
