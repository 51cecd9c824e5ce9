/*
 * Shared driver for the dashboard tests. start points the app at a fresh StandInServer through the
 * LocalServerInterceptor property, clears the token and user, creates the manifest's content
 * providers and rewires the app's Retrofit instances; stop clears the property and stops the
 * server. Screens are built with Robolectric from intents, and started, forgetStarted and
 * startedWithin consume in order the intents the application records as started. Every wait idles
 * the main looper, checks its condition and sleeps 20 ms, so background calls finish on their own
 * threads while their callbacks run on the looper. signIn calls the server directly with OkHttp
 * and then fills Token and User.
 */
package com.cylatra.tipapp.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.banner.network.BannerApi
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.userGuide.network.UserGuideApi
import com.google.gson.JsonParser
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import stubs.server.StandInServer
import java.util.concurrent.Executor

/**
 * What the dashboard tests share: the stand-in server behind the tipapp.server setting, the app's
 * start-up (content providers, Retrofit callbacks on the main thread as on a device), opening a
 * screen with the intent the app starts it with, and reading what a screen shows.
 */
class DashboardScreens {

    lateinit var server: StandInServer
    /**
     * Read on each access rather than stored, so it always gives the application of the running
     * test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    fun start() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        Token.reset()
        User.clear()
        // Every test starts with the PIN unchecked; member tests set the flag themselves when they
        // need it.
        Session.isCheckedPin = false
        // A phone creates the manifest's content providers (Firebase's among them) at process start.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        callbacksOnMainThread(Interface.retrofit, UserGuideApi.retrofit, BannerApi.retrofit)
    }

    fun stop() {
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    /** The dashboard as the splash screen opens it, with a push notification's extras (or none). */
    fun dashboard(applicationType: String? = null, product: String? = null, id: String? = null): DashboardActivity {
        val intent = Intent(app, DashboardActivity::class.java)
                .putExtra("applicationType", applicationType).putExtra("product", product).putExtra("id", id)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        // Returns only once MenuFragment fills the container, so callers always start from the
        // main menu.
        waitUntil("the main menu") { shown(dashboard) is com.cylatra.tipapp.dashboard.module.fragment.MenuFragment }
        return dashboard
    }

    /** Registers a user on the server and signs in as the app's login does: the token and user are set. */
    fun signIn(username: String) {
        val http = OkHttpClient()
        // Two tokens are needed: a client-credentials token authorises the registration, then a
        // password grant for the new user gives the access token.
        val clientToken = token(http, "<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
        val user = """{"username":"$username","password":"secret-123","email":"$username","telNo":"0812345678",
            "firstName":"Ann","lastName":"Lee","firstNameEn":"Ann","lastNameEn":"Lee"}"""
        http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
                .header("Authorization", "Bearer $clientToken")
                .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
        // The password grant uses the same password that the registration body set.
        val access = token(http, "<client-id>", FormBody.Builder().add("grant_type", "password")
                .add("username", username).add("password", "secret-123"))
        Token.init(access, access, 3600)
        User.username = username
        User.email = username
        User.firstName = "Ann"
        User.lastName = "Lee"
    }

    /**
     * Posts the form to the auth endpoint with basic authentication for the client and returns
     * access_token from the JSON reply; use closes the response even when parsing throws.
     */
    private fun token(http: OkHttpClient, client: String, form: FormBody.Builder): String {
        http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
                .header("Authorization", Credentials.basic(client, "<client-secret>"))
                .post(form.build()).build()).execute().use {
            return JsonParser.parseString(it.body()!!.string()).asJsonObject.get("access_token").asString
        }
    }

    fun <T : Activity> open(intent: Intent): T {
        // The class comes from the intent's component, so intents returned by started open as they
        // are; an intent without a component fails at the !!.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The fragment in the dashboard's container. */
    fun shown(dashboard: FragmentActivity): Fragment? =
            dashboard.supportFragmentManager.findFragmentById(R.id.fragmentContainerDashboard)

    /** The next started screen of the given class; other started intents (permission screens) are passed over. */
    fun started(cls: Class<*>): Intent = started { it.component?.className == cls.name }

    /**
     * Consumes started intents in order and drops those that do not match; found survives the
     * retries, and a later call carries on after the match.
     */
    fun started(which: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitUntil("a started screen") {
            while (found == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (which(next)) found = next
            }
            found != null
        }
        return found!!
    }

    /** Drops the screens started so far. */
    fun forgetStarted() {
        idle()
        // The empty loop body drains the started intents until none is left.
        while (shadowOf(app).nextStartedActivity != null) { }
    }

    /** Whether a screen of the given class was started, after the looper and calls settle for [millis]. */
    fun startedWithin(millis: Long, cls: Class<*>): Boolean =
            startedWithin(millis) { it.component?.className == cls.name } != null

    /**
     * Unlike started, this returns null instead of failing when nothing matches in time;
     * non-matching intents are consumed, and it sleeps only when no intent was waiting.
     */
    fun startedWithin(millis: Long, which: (Intent) -> Boolean): Intent? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            val next = shadowOf(app).nextStartedActivity
            if (next != null && which(next)) return next
            if (next == null) Thread.sleep(20)
        }
        return null
    }

    /** The message of the app's alert (TipDialog) on the screen, if any. */
    fun alert(a: FragmentActivity): String? {
        idle()
        // null when no dialog fragment tagged tag_dialog is added or its arguments hold no
        // key_message.
        return a.supportFragmentManager.findFragmentByTag("tag_dialog")?.arguments?.getString("key_message")
    }

    fun dialogTexts(): String {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        // Empty when no dialog has been shown or the latest one is no longer showing.
        return if (dialog == null || !dialog.isShowing) "" else texts(dialog.window!!.decorView)
    }

    fun texts(view: View): String {
        val out = StringBuilder()
        // A view that is not VISIBLE hides its whole subtree; each non-blank TextView adds its
        // text and a newline in child order, so a date, a title and a body give three lines.
        if (view.visibility != View.VISIBLE) return ""
        if (view is TextView && view.text.isNotBlank()) out.append(view.text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) out.append(texts(view.getChildAt(i)))
        return out.toString()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the background calls (AsyncTask, the server) finish. */
    fun waitUntil(what: String, seconds: Int = 10, done: () -> Boolean) {
        // With the default of 10, the wait gives up after about 10 s of wall time; the condition
        // is checked after every idle, including once past the deadline, before the wait fails.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            Thread.sleep(20)
        }
    }

    /**
     * On a device Retrofit hands enqueue callbacks to the main thread; on the JVM it calls them on
     * OkHttp's thread. This gives the app's Retrofit instances the device's main-thread executor.
     */
    private fun callbacksOnMainThread(vararg retrofits: Retrofit) {
        // post queues each callback on the main looper, so it runs when a test idles the looper.
        val main = Handler(Looper.getMainLooper())
        val executor = Executor { main.post(it) }
        for (retrofit in retrofits) {
            for (factory in retrofit.callAdapterFactories()) {
                // Matched by class name, and the factory's callbackExecutor field is replaced
                // through reflection.
                if (factory.javaClass.name == "retrofit2.DefaultCallAdapterFactory") {
                    val field = factory.javaClass.getDeclaredField("callbackExecutor")
                    field.isAccessible = true
                    field.set(factory, executor)
                }
            }
            // Clearing serviceMethodCache drops service methods already built, so later calls are
            // built again and take up the new executor.
            val cache = retrofit.javaClass.getDeclaredField("serviceMethodCache")
            cache.isAccessible = true
            (cache.get(retrofit) as MutableMap<*, *>).clear()
        }
    }
}
