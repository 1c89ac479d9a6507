/*
 * Reminder popup that shows the red pocket's remaining time as hours and minutes.
 */
package cn.qn.speed.wifi.inapp.redpocket.ui

import android.os.Bundle
import app.inapp.redpocket.timer.NetTimeSync
import app.manager.FloatWindowActivity

// 红包即将过期提醒
class RpOverdueRemindActivity : FloatWindowActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, 7,380,000 ms gives 123 minutes, shown as 2 hours 3 minutes.
        val minutes = NetTimeSync.getInstance().getRemainingMillis() / 60000
        showLines("红包即将过期", "剩余 ${minutes / 60} 小时 ${minutes % 60} 分钟")
    }
}
