/*
 * Parcels only the eight string fields, writing and reading them in one fixed order;
 * describeContents reports that there are no file descriptors.
 */
package com.cylatra.tipapp.service.models.motor

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

/**
 * One inspection photo slot (side) with its picture path, remark and review status; passed
 * between screens as a Parcelable (the status icon is not passed).
 */
class CarImageDetail() : Parcelable {
    var id: String? = null
    var status: String? = null
    var type: String? = null
    var side: String? = null
    var sideDesc: String? = null
    var image: String? = null
    var remark: String? = null
    var date: String? = null
    /**
     * Not written to the parcel, so an instance rebuilt from one has null here, and the icon must
     * be set again.
     */
    var imageStatus: Drawable? = null

    /**
     * A Parcel has no field names, so these reads must follow writeToParcel's order exactly; a new
     * field needs a line at the same position in both places.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        status = parcel.readString()
        type = parcel.readString()
        side = parcel.readString()
        sideDesc = parcel.readString()
        image = parcel.readString()
        remark = parcel.readString()
        date = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(type)
        parcel.writeString(side)
        parcel.writeString(sideDesc)
        parcel.writeString(image)
        parcel.writeString(remark)
        parcel.writeString(date)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Android
     * looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CarImageDetail> {
        override fun createFromParcel(parcel: Parcel) = CarImageDetail(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CarImageDetail>(size)
    }
}
