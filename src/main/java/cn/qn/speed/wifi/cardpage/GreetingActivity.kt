/*
 * Greeting popup that shows the title and description from its intent extras, then adds the
 * intent's period key to the stored set of shown periods.
 */
package cn.qn.speed.wifi.cardpage

import android.os.Bundle
import app.config.MmkvHelper
import app.manager.FloatWindowActivity

// 定时问候弹窗
class GreetingActivity : FloatWindowActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLines(intent.getStringExtra("greeting_title"), intent.getStringExtra("greeting_desc"))
        // 记下已展示的时段, 当天不再展示
        val storage = MmkvHelper.getInstance()
        intent.getStringExtra("period_key")?.let {
            // Adding a key that is already stored leaves the set unchanged.
            storage.putList("show_greeting_period", (storage.getStringSet("show_greeting_period") + it).toList())
        }
    }
}
