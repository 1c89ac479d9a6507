/*
 * Holds one scan result, which can nest child results to form a tree, and lets it be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and CREATOR rebuilds items from that parcel.
 */
package cn.qn.speed.wifi.clean.bean

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class ScanItem() : Parcelable {
    var path: String? = null
    var name: String = ""
    var summary: String? = null
    /**
     * Neither category nor icon is written to the parcel, so a rebuilt item has category unset and
     * reading it before assignment throws.
     */
    lateinit var category: ScanCategory
    var selected: Boolean = true
    var size: Long = 0
    var children: ArrayList<ScanItem>? = null
    var icon: Drawable? = null
    var timestamp:Long=0
    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        name = parcel.readString()?:""
        summary = parcel.readString()
        selected = parcel.readByte().toInt() != 0
        size = parcel.readLong()
        // The ScanItem class loader lets nested children be rebuilt through CREATOR; a null list
        // stays null.
        children = parcel.readArrayList(ScanItem::class.java.classLoader) as? ArrayList<ScanItem>
        timestamp = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(summary)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeLong(size)
        parcel.writeList(children)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanItem> {
        override fun createFromParcel(parcel: Parcel): ScanItem {
            return ScanItem(parcel)
        }

        override fun newArray(size: Int): Array<ScanItem?> {
            return arrayOfNulls(size)
        }
    }
}
