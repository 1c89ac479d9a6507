/*
 * Renders a template feed ad into a given container: renderAd attaches an interaction listener to
 * the held ad, then asks the SDK to render it. On success the rendered view replaces the
 * container's contents, and picking any dislike reason empties the container again. Clicks, the
 * first show and render failures are forwarded to the callbacks inherited from ExpressAdBase.
 */
package app.ad.express

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.ad.AdConfig
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

// 模板广告渲染
class ExpressAdRenderer(adConfig: AdConfig): ExpressAdBase(adConfig) {
    var ad: TTNativeExpressAd? = null

    // 设置交互监听后渲染广告
    override fun renderAd(group: ViewGroup, activity: Activity) {
        ad?.apply express@{
            // Local to one renderAd call, so the show callback fires at most once per render even
            // if the SDK reports onAdShow repeatedly.
            var isShow = false
            setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View?, type: Int) {
                    // 广告被点击时
                    clickCallback?.invoke()
                }

                override fun onAdShow(view: View?, type: Int) {
                    // 广告展示时
                    if(!isShow) {
                        showCallback?.invoke()
                        isShow = true
                    }
                }

                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    // A null msg appears as the text null, so code 5 with no message gives "5
                    // null".
                    renderFailCallback?.invoke(code, "$code $msg")
                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    // 广告渲染成功 view 是模板广告视图
                    group.apply {
                        removeAllViews()
                        addView(view)

                        // Inside group.apply, this is the container, so the label is needed to
                        // reach the ad and get its dislike dialog.
                        val expressAd = this@express
                        // 设置dislike弹窗
                        expressAd.getDislikeDialog(activity).setDislikeInteractionCallback(object :
                            TTAdDislike.DislikeInteractionCallback{
                            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                group.removeAllViews()
                            }
                            override fun onCancel() {}
                            override fun onShow() {}
                        })
                    }
                }
            })
            // Runs only after the listener is attached, so the success or failure result has a
            // receiver.
            render()
        }
    }
}
