/*
 * Base for popup windows. Each window reports its creation and destruction to FloatWindowManager,
 * which uses the count to release queued windows; subclasses call super.onCreate and then
 * showLines.
 */
package app.manager

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * FloatWindowManager 打开的窗口: 几行文字和一个关闭按钮
 */
open class FloatWindowActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FloatWindowManager.getInstance().opened()
    }

    protected fun showLines(vararg lines: String?) {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        // A null line still adds a row, which stays empty.
        lines.forEach { line -> layout.addView(TextView(this).apply { text = line }) }
        layout.addView(Button(this).apply {
            text = "关闭"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after the window is gone, so the manager can open the next queued one.
        FloatWindowManager.getInstance().closed()
    }
}
