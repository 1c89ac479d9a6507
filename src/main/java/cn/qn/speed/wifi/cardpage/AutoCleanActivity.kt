/*
 * Auto-clean popup: once shown, it increments the auto-clean count in MmkvHelper and stores the
 * current time as the last run.
 */
package cn.qn.speed.wifi.cardpage

import android.os.Bundle
import app.config.MmkvHelper
import app.manager.FloatWindowActivity

// 自动清理
class AutoCleanActivity : FloatWindowActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLines("自动清理")
        val storage = MmkvHelper.getInstance()
        storage.putInt("auto_clean_num", storage.getInt("auto_clean_num") + 1)
        storage.putLong("auto_clean_time", System.currentTimeMillis())
    }
}
