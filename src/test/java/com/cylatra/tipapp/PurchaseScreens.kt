package com.cylatra.tipapp

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.banner.network.BannerApi
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.userGuide.network.UserGuideApi
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import stubs.server.StandInServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** Retrofit's enqueue answers on the main thread, as on a device (on the JVM it answers on OkHttp's thread). */
fun callbacksOnMainThread() {
    val main = Handler(Looper.getMainLooper())
    val executor = Executor { main.post(it) }
    for (retrofit in listOf(Interface.retrofit, BannerApi.retrofit, UserGuideApi.retrofit)) {
        for (factory in retrofit.callAdapterFactories()) {
            if (factory.javaClass.name == "retrofit2.DefaultCallAdapterFactory") {
                factory.javaClass.getDeclaredField("callbackExecutor").apply { isAccessible = true }.set(factory, executor)
            }
        }
        (retrofit.javaClass.getDeclaredField("serviceMethodCache").apply { isAccessible = true }
                .get(retrofit) as MutableMap<*, *>).clear()
    }
}

/** Types [text] key by key into the field's EditText, as a keyboard does, so its input filters see each key. */
fun typeKeys(field: TipEditText, text: String) {
    val edit = field.editText!!
    edit.setText("")
    text.forEach { edit.append(it.toString()) }
}

/**
 * What the purchase tests share: the stand-in server and the setting that points the app at it, a
 * fresh Session, and the ways to open and follow screens, read their alerts and fill their fields.
 */
abstract class PurchaseScreens {

    protected lateinit var server: StandInServer
    /** The screens a test opened: closed after it, so late answers don't reach the next test's screens. */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        Session.ResetSession()
        callbacksOnMainThread()
    }

    @After
    fun stopServer() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The screen the given one started last, opened with the intent it was started with. */
    protected fun next(from: Activity): Activity {
        val intent = started(from)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return open(cls, intent)
    }

    /** The intent of the screen the given one started, once it has started one. */
    protected fun started(from: Activity): Intent {
        var intent: Intent? = null
        waitFor("a screen started by ${from.javaClass.simpleName}") {
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    protected fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The exceptions [steps] left uncaught on any thread (on a phone, each ends the app), once the
     * worker threads of the app's screens have ended.
     */
    protected fun crashes(steps: () -> Unit): List<Throwable> {
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            steps()
            waitFor("the end of the screens' worker threads") {
                Thread.getAllStackTraces().keys.none { it.javaClass.name.startsWith("com.cylatra.tipapp.") }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        return crashes
    }

    /**
     * Runs [steps] with the setting pointed at a server that takes each call and never answers, as a
     * stalled network does, until it holds [calls] calls; then the network fails, and the screens
     * get the failures.
     */
    protected fun stalled(calls: Int, steps: () -> Unit) {
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val held = CopyOnWriteArrayList<Socket>()
        Thread { runCatching { while (true) held.add(silent.accept()) } }.apply { isDaemon = true }.start()
        try {
            System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:" + silent.localPort)
            steps()
            waitFor("$calls stalled calls") { held.size >= calls }
        } finally {
            System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
            silent.close()
            held.forEach { it.close() }
        }
        val dispatcher = (Interface.retrofit.callFactory() as OkHttpClient).dispatcher()
        waitFor("the stalled calls to fail") { dispatcher.runningCallsCount() == 0 }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs [step], then idles until the screens' worker threads have ended and what they posted has
     * run, so that no answer still under way can set a list or a shared master list: here a spinner
     * choice reaches its listener twice (from the shadow and from the layout), and each asks again.
     */
    protected fun settled(step: () -> Unit = {}) {
        step()
        val main = shadowOf(Looper.getMainLooper())
        waitFor("the screens' requests") {
            main.idle()
            Thread.getAllStackTraces().keys.none { it.javaClass.name.startsWith("com.cylatra.tipapp.") } && main.isIdle
        }
    }

    /** Runs [step], which must give the screen back at once (the app's client waits 10 s for an answer). */
    protected fun <T> atOnce(what: String, step: () -> T): T {
        val start = System.currentTimeMillis()
        val result = step()
        assertTrue("$what held the screen", System.currentTimeMillis() - start < 5_000)
        return result
    }

    /** Opens [cls] on a stalled network, once opened on the stand-in server so that the first start-up isn't timed. */
    protected fun opensAtOnceOnAStalledNetwork(cls: Class<out Activity>) {
        open(cls)
        stalled(1) { atOnce("opening ${cls.simpleName}") { open(cls) } }
    }

    /** Runs [step] with the setting pointed at a server that answers every request with [status] and no body. */
    protected fun <T> answering(status: Int, step: () -> T): T {
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
        failing.start()
        try {
            System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:" + failing.address.port)
            return step()
        } finally {
            System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
            failing.stop(0)
        }
    }

    /** The message of the alert the screen shows, if any. */
    protected fun alert(a: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return (a as FragmentActivity).supportFragmentManager.findFragmentByTag("tag_dialog")
            ?.arguments?.getString("key_message")
    }

    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    protected fun type(a: Activity, id: Int, text: String) = typeKeys(a.findViewById(id), text)

    /** The views shown in [v], [v] first, in layout order. */
    protected fun shown(v: View): List<View> = if (!v.isShown) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown button labelled [label], as a user does. */
    protected fun tap(a: Activity, label: String) {
        shown(a.window.decorView).filterIsInstance<Button>().first { it.text.toString() == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the date field's calendar and picks [date] (dd/MM/yyyy) in the dialog it opens, as a user does. */
    protected fun pickDate(a: Activity, id: Int, date: String) {
        a.findViewById<TipDatePicker>(id).btnCalendar.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        check(dialog.isShowing)
        val (d, m, y) = date.split("/").map(String::toInt)
        dialog.datePicker.updateDate(y, m - 1, d)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun choose(a: Activity, id: Int, position: Int = 1) {
        val spinner = a.findViewById<TipSpinner>(id).spn
        waitFor("choices in $id") { spinner.count > position }
        spinner.setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
