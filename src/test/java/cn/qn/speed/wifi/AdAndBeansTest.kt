/*
 * Robolectric tests for the express ad renderer's callbacks and ad removal, and for ScanItem's
 * parcel round trip.
 */
package cn.qn.speed.wifi

import android.app.Activity
import android.os.Looper
import android.os.Parcel
import android.widget.FrameLayout
import app.ad.AdConfig
import app.ad.express.ExpressAdRenderer
import cn.qn.speed.wifi.clean.bean.ScanCategory
import cn.qn.speed.wifi.clean.bean.ScanItem
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AdAndBeansTest {

    @Test
    fun expressAdRendersIntoTheGroupAndReportsOnce() {
        // setup drives the activity through create, start and resume, so the group is attached to
        // a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val group = FrameLayout(activity)
        activity.setContentView(group)
        val ad = TTNativeExpressAd(activity, 300, 200)
        var shows = 0
        var clicks = 0
        val renderer = ExpressAdRenderer(AdConfig()).apply {
            this.ad = ad
            showCallback = { shows++ }
            clickCallback = { clicks++ }
        }
        // The remove and re-add below check that attaching the view a second time does not count
        // as another show.
        renderer.renderAd(group, activity)
        shadowOf(Looper.getMainLooper()).idle()
        val view = group.getChildAt(0)
        group.removeView(view)
        group.addView(view)
        shadowOf(Looper.getMainLooper()).idle()
        view.performClick()
        assertEquals(1, shows)
        assertEquals(1, clicks)

        // A long click opens a dialog, and choosing its first item removes the ad view from the
        // group.
        view.performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(0, group.childCount)

        var failure: String? = null
        ExpressAdRenderer(AdConfig()).apply {
            // A zero-size ad must fail to render and reach renderFailCallback instead of showing.
            this.ad = TTNativeExpressAd(activity, 0, 0)
            renderFailCallback = { _, msg -> failure = msg }
        }.renderAd(group, activity)
        assertEquals("40001 invalid express view size", failure)
    }

    @Test
    fun scanItemParcelsWithItsChildren() {
        val child = ScanItem().apply { name = "cache"; size = 10 }
        val item = ScanItem().apply {
            path = "/sdcard/a"; name = "a"; summary = "s"; selected = false; size = 42; timestamp = 7
            children = arrayListOf(child)
        }
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Writing and then reading through the same parcel needs the position reset to 0 before
        // reading.
        parcel.setDataPosition(0)
        val read = ScanItem.createFromParcel(parcel)
        assertEquals(listOf("/sdcard/a", "a", "s", false, 42L, 7L),
            listOf(read.path, read.name, read.summary, read.selected, read.size, read.timestamp))
        assertEquals(listOf("cache" to 10L), read.children!!.map { it.name to it.size })

        // This parcel is written by hand in the order createFromParcel reads: three strings, a
        // byte, a long, a list, a long. The null name must come back as an empty string.
        val nameless = Parcel.obtain()
        nameless.writeString(null)
        nameless.writeString(null)
        nameless.writeString(null)
        nameless.writeByte(1)
        nameless.writeLong(0)
        nameless.writeList(null)
        nameless.writeLong(0)
        nameless.setDataPosition(0)
        assertEquals("", ScanItem.createFromParcel(nameless).name)
        // The test also fixes the string form of CATEGORY_CACHE.
        assertEquals("category_cache", ScanCategory.CATEGORY_CACHE.toString())
    }
}
