/*
 * Prepares process-wide state each time the app process starts. It empties the splash table, sets
 * up the permission, analytics and chat libraries, and keeps one ChatSessionListener for other
 * code to read. attachBaseContext installs multidex, and Android calls it before onCreate, so the
 * extra dex files are loaded before any of that setup runs.
 */
package com.cylatra.tipapp

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.karumi.dexter.Dexter
import com.cylatra.tipapp.Util.Contextor
import com.cylatra.tipapp.banner.SplashDBManager
import com.cylatra.tipapp.chat.ChatSessionListener
import com.cylatra.tipapp.main.module.MainActivity
import com.salesforce.androidsdk.app.SalesforceSDKManager

class MainApplication : Application() {
    /**
     * Assigned only at the end of onCreate, so it reads null until the application has finished
     * creating; the private setter stops other code from replacing it.
     */
    var chatSessionListener: ChatSessionListener? = null
        private set

    override fun onCreate() {
        super.onCreate()
        clearTable()
        Dexter.initialize(this)
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        Contextor.getInstance().init(applicationContext)
        initializeSalesforceSDKManager(MainActivity::class.java)
        chatSessionListener = ChatSessionListener(applicationContext)
    }

    private fun initializeSalesforceSDKManager(activity: Class<out Activity>) {
        SalesforceSDKManager.initNative(this, activity)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun clearTable() {
        val dbManager = SplashDBManager(this, "Splash.db", null, 1)
        val db = dbManager.writableDatabase
        // Deletes every row on each launch, so splash rows saved in one process are gone when the
        // next one starts.
        db.execSQL("delete from " + "splash")
    }
}
