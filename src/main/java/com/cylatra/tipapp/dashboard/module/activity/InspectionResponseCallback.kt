/*
 * Turns a successful inspection response into the take-picture badge. It stores the body on the
 * activity, counts inspections whose isActiveAck is "N" and records that count in Session. It then
 * shows or hides a BadgeView over the camera image and finally sets the activity's shortcut badge
 * count from sumBadge.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BadgeView
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.models.motor.response.InspectionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InspectionResponseCallback(private val activity: DashboardActivity): Callback<InspectionResponse> {

    override fun onFailure(call: Call<InspectionResponse>?, t: Throwable?) {

    }

    override fun onResponse(call: Call<InspectionResponse>?, response: Response<InspectionResponse>?) {
        if(response?.isSuccessful!!) {
            activity.inspectionResponse = response.body()!!
            if (Log.isLoggable(activity.loggerTag, Log.INFO))
                Log.i(activity.loggerTag, " inspectionResponse" + Gson().toJson(activity.inspectionResponse))
            // Example: inspections flagged "N", "Y", "N" give a count of 2, so the badge reads
            // "2".
            var count:Int = 0
            activity.inspectionResponse?.inspection?.forEach {
                if(it.isActiveAck == "N") {
                    count+=1
                }
            }
            if (count > 0) {
                Session.countCarInspectin = count
                // The badge is created only on the first positive count and reused on later
                // responses.
                if(activity.badge == null){
                    val view = activity.findViewById<RelativeLayout>(R.id.btnDashboardTakePicture)
                    val target =  view.findViewById<ImageView>(R.id.carin_image_view)
                    activity.badge = BadgeView(activity, target)
                }
                activity.badge?.text = count.toString()
                activity.badge?.show()
            } else {
                // With nothing pending, an existing badge is hidden rather than removed, so a
                // later positive count can show it again.
                Session.countCarInspectin = 0
                activity.badge?.text = count.toString()
                activity.badge?.hide()
            }

            // This runs in both branches, so the shortcut total always reflects the newest count.
            activity.shortcut.setBadgeCount(activity.sumBadge());
        }
    }
}
