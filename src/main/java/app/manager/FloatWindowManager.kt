/*
 * Counts how many popup windows are open and queues further ones. enqueue opens a window at once
 * only when none is showing, and each close that brings the count to zero opens the oldest queued
 * intent.
 */
package app.manager

import android.content.Intent
import cn.qn.speed.wifi.base.App

/**
 * 体外窗口的打开与排队; 窗口是 FloatWindowActivity, 打开与关闭时告知这里
 */
class FloatWindowManager private constructor() {

    private var showing = 0

    private val pending = ArrayDeque<Intent>()

    // 立即从应用上下文打开窗口
    fun show(intent: Intent) {
        // NEW_TASK is needed to start an activity from the application context.
        App.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // 没有窗口在显示时立即打开, 否则等显示的窗口关闭后再打开
    fun enqueue(intent: Intent) {
        if (showing == 0) show(intent) else pending.addLast(intent)
    }

    internal fun opened() {
        showing++
    }

    internal fun closed() {
        showing--
        if (showing == 0) pending.removeFirstOrNull()?.let { show(it) }
    }

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FloatWindowManager() }

        @JvmStatic
        fun getInstance(): FloatWindowManager = lazyInstance.value
    }
}
