/*
 * Red pocket guide popup that records each showing in AppConfig's store: the last show time, plus
 * the today and total counts, each incremented from a default of 0.
 */
package cn.qn.speed.wifi.cardpage

import android.os.Bundle
import app.config.AppConfig
import app.manager.FloatWindowActivity

// 体外红包引导
class OutRpGuideActivity : FloatWindowActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLines("红包待领取")
        val mmkv = AppConfig.mmkv
        mmkv.encodeLong("show_red_guide_out_app_last_time", System.currentTimeMillis())
        mmkv.encodeInt("show_red_guide_out_app_num_today", mmkv.decodeInt("show_red_guide_out_app_num_today", 0) + 1)
        mmkv.encodeInt("show_red_guide_out_app_num_total", mmkv.decodeInt("show_red_guide_out_app_num_total", 0) + 1)
    }
}
