/*
 * Subclasses render into the given group and report clicks, shows and render failures (a code and
 * a message) through the nullable callbacks.
 */
package app.ad.express

import android.app.Activity
import android.view.ViewGroup
import app.ad.AdConfig

// 模板广告基类: 渲染后通过回调告知点击、展示与渲染失败
abstract class ExpressAdBase(val adConfig: AdConfig) {

    var clickCallback: (() -> Unit)? = null

    var showCallback: (() -> Unit)? = null

    var renderFailCallback: ((Int, String) -> Unit)? = null

    abstract fun renderAd(group: ViewGroup, activity: Activity)
}
