/*
 * A data class, so two results are equal when both code and mode match.
 */
package cn.qn.speed.wifi.net.entity.result

import com.google.gson.Gson

/**
 * 纯净模式接口结果, mode 为 1 时是纯净模式
 * toString 给出 JSON, ProtectionPeriod 从保存的字符串读回
 */
data class PureModeResult(val code: Int, val mode: Int) {

    fun isPureMode(): Boolean = mode == 1

    override fun toString(): String = Gson().toJson(this)
}
