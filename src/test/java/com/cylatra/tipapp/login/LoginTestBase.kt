package com.cylatra.tipapp.login

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Parcelable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.callbacksOnMainThread
import com.cylatra.tipapp.typeKeys
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.login.module.fragment.lostpassword.LostPasswordData
import com.cylatra.tipapp.pin.SetPinActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.google.gson.JsonParser
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/**
 * What the login tests share: the stand-in server behind the tipapp.server setting, accounts made
 * on it the way the app makes them, and ways to follow the screens the app starts.
 */
abstract class LoginTestBase {

    lateinit var server: StandInServer
    private val controllers = mutableListOf<ActivityController<*>>()
    private val http = OkHttpClient()

    @Before
    fun startServer() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        callbacksOnMainThread()
        // A phone creates the manifest's content providers when the process starts (Firebase's
        // initialisation is one); Robolectric leaves that to the test.
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // A fresh process: nothing signed in, no flags left from an earlier test.
        Token.reset()
        User.clear()
        LoginStorage.clearUsernamePassword()
        LostPasswordData.email = null
        LostPasswordData.password = null
        Session.languageResource = "en"
        Session.isCheckedPin = false
        Session.isForgotPin = false
        Session.isFromResetPassword = false
        Session.isFaceBookFirsttime = false
        Session.IsGoHome = false
        AccessToken.setCurrentAccessToken(null)
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    @After
    fun stopServer() {
        // Screens left open would stay subscribed to the app's event bus in the next test.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    // ------------------------- screens ------------------------- //

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** The intent of the next screen of class [name] the app starts (others started before it are passed over). */
    fun started(name: String): Intent {
        var found: Intent? = null
        waitFor("start of $name") {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == name }?.also { found = it } != null
        }
        return found!!
    }

    /** Opens the next screen of class [cls] the app starts, with the intent it was started with. */
    fun <T : Activity> follow(cls: Class<T>): T = open(cls, started(cls.name))

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun idle(ms: Long = 800) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The message of the alert the screen shows, or null. */
    fun alert(a: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return dialog(a)?.arguments?.getString("key_message")
    }

    fun awaitAlert(a: Activity): String {
        waitFor("alert") { alert(a) != null }
        return alert(a)!!
    }

    private fun dialog(a: Activity): Fragment? =
        (a as FragmentActivity).supportFragmentManager.findFragmentByTag("tag_dialog")

    /** Presses the alert's button: neutral (OK) or positive. */
    fun pressAlert(a: Activity, button: Int = R.id.tip_library_dialog_btn_neutral) {
        dialog(a)!!.requireView().findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun fragment(a: Activity): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainer)
    }

    fun type(a: Activity, id: Int, text: String) {
        typeKeys(a.findViewById(id), text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the link [link] inside the text view [id]. */
    fun clickLink(a: Activity, id: Int, link: String) {
        val view = a.findViewById<TextView>(id)
        val text = view.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }.onClick(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The guest dashboard's profile entry opens the login screen. */
    fun loginScreen(): LoginActivity {
        click(open(DashboardActivity::class.java), R.id.btnNavViewProfile)
        return follow(LoginActivity::class.java)
    }

    /** Sets [pin] on the set-PIN screen the app opened: typed, then confirmed. */
    fun setPin(pin: String) {
        val setPin = follow(SetPinActivity::class.java)
        enterPin(setPin, pin)
        enterPin(setPin, pin)
        waitFor("PIN saved") { setPin.isFinishing }
    }

    /** Enters a PIN on the keypad of the PIN screens. */
    fun enterPin(a: Activity, pin: String) {
        val keys = listOf(R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9)
        pin.forEach { click(a, keys[it - '0']) }
    }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id)?.text?.toString() ?: ""

    /**
     * Taps the welcome screen's Facebook button; the SDK starts its FacebookActivity, whose sign-in needs
     * Facebook's app and servers, so this hands the login screen what that screen returns once the user
     * allowed [token] (LoginClient.Result.createTokenResult, as its LoginFragment puts it in the result).
     */
    fun facebookSignIn(login: Activity, token: AccessToken) {
        click(login, R.id.btnLoginFacebook)
        val facebook = started(FacebookActivity::class.java.name)
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ------------------------- accounts ------------------------- //

    /** Registers a user on the stand-in server as the app's register screen does. */
    fun register(username: String, password: String) {
        val clientToken = token("<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
        val user = """{"username":"$username","password":"$password","email":"$username","telNo":"0812345678",
            "firstName":"Ann","lastName":"Lee","firstNameEn":"Ann","lastNameEn":"Lee"}"""
        http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
            .header("Authorization", "Bearer $clientToken")
            .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
    }

    /** Signs in on the server as the app's password login does; the access token, or null if refused. */
    fun signIn(username: String, password: String): String? = token("<client-id>",
        FormBody.Builder().add("grant_type", "password").add("username", username).add("password", password))

    /** A registered user whose PIN is set; the saved login token. */
    fun userWithPin(username: String, password: String, pin: String): String {
        register(username, password)
        val token = signIn(username, password)!!
        http.newCall(Request.Builder().url(server.url() + "/auth/api/users/pin?userName=$username")
            .header("Authorization", "Bearer $token")
            .put(FormBody.Builder().add("pin", pin).build()).build()).execute().close()
        return token
    }

    /** The HTTP status the server gives `auth/api/me` for this token. */
    fun meStatus(token: String): Int =
        http.newCall(Request.Builder().url(server.url() + "/auth/api/me").header("Authorization", "Bearer $token").build())
            .execute().use { it.code() }

    private fun token(client: String, form: FormBody.Builder): String? {
        http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
            .header("Authorization", Credentials.basic(client, "<client-secret>"))
            .post(form.build()).build()).execute().use {
            if (!it.isSuccessful) return null
            return JsonParser.parseString(it.body()!!.string()).asJsonObject.get("access_token").asString
        }
    }
}
