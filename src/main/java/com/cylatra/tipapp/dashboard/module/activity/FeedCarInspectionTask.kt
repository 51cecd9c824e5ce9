/*
 * Starts the car inspection list request, passing the dashboard's locale string and orderIdList.
 * InspectionResponseCallback receives the response, and feedCountNoitification runs on the main
 * thread once the background step returns.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.os.AsyncTask

import com.cylatra.tipapp.R
import com.cylatra.tipapp.service.helpers.Interface

class FeedCarInspectionTask(private val activity: DashboardActivity): AsyncTask<String, Void, String>() {
    override fun doInBackground(vararg params: String): String? {

        val apiService = Interface.retrofit.create(Interface::class.java)

        val call = apiService.findCarInspactionList(activity.getString(R.string.locale), activity.orderIdList)
        call.enqueue(InspectionResponseCallback(activity))

        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        activity.feedCountNoitification()
    }
}
