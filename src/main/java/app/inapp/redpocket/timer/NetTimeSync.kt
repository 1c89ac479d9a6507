/*
 * Estimates network time as local time plus a stored offset and counts down to the red pocket's
 * expire time. Until a sync succeeds the offset is 0, so the countdown follows the device clock.
 */
package app.inapp.redpocket.timer

import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.config.MmkvHelper
import java.time.DateTimeException

/**
 * 红包倒计时, 按网络时间计算
 * 红包的到期时间 (网络时间, 毫秒) 由发放红包的地方保存在 MmkvHelper 的 "red_pocket_expire_time"
 */
class NetTimeSync private constructor() {

    // 网络时间减本机时间
    private var offset = 0L

    private var synced = false

    // 本进程内是否已同步过网络时间
    fun isSynced(): Boolean = synced

    // 取平台的网络时间, 记下它与本机时间的差; 设备没有网络时间时不同步
    fun sync() {
        // The network time clock exists only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        try {
            offset = SystemClock.currentNetworkTimeClock().millis() - System.currentTimeMillis()
            synced = true
        } catch (e: DateTimeException) {
            Log.i("NetTimeSync", "网络时间不可用 ${e.message}")
        }
    }

    fun isExpired(): Boolean = getRemainingMillis() == 0L

    fun getRemainingMillis(): Long {
        val expireTime = MmkvHelper.getInstance().getLong("red_pocket_expire_time")
        // For example, expire 1,000,000 with local time 400,000 and offset 100,000 gives 500,000.
        // Past expiry, or with no expire time stored (0), the result clamps to 0.
        return maxOf(0L, expireTime - (System.currentTimeMillis() + offset))
    }

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetTimeSync() }

        @JvmStatic
        fun getInstance(): NetTimeSync = lazyInstance.value
    }
}
