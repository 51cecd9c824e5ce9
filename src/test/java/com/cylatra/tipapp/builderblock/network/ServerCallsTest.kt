/*
 * Exercises the app's login, token-expiry and payment-status calls end to end against
 * StandInServer. Asynchronous results arrive over RxBus. The listener, registered in setUp and
 * unregistered in tearDown, records errors, registration results and user-loaded events, and await
 * polls that list while idling the main looper. registerAndLogin is the shared precondition for
 * the login and expiry tests, while the payment test calls the Retrofit service synchronously.
 */
package com.cylatra.tipapp.builderblock.network

import android.app.Application
import android.os.Looper
import com.cylatra.tipapp.Util.Contextor
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.network.tool.ErrorReceiver
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.login.exception.ServerErrorException
import com.cylatra.tipapp.login.helper.event.GetUserSuccessEvent
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.model.RegisterRequestBody
import com.cylatra.tipapp.login.model.RegisterResult
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.profile.network.ProfileManager
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

/** The app's own network code against the stand-in server, reached through the tipapp.server setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerCallsTest {

    private lateinit var server: StandInServer
    /**
     * A CopyOnWriteArrayList because posts may arrive on network threads while the test thread
     * reads and clears the list.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val listener = object {
        // TRAMPOLINE delivers on the posting thread, so an event is recorded without waiting for
        // the main looper.
        @Subscribe(thread = EventThread.TRAMPOLINE) fun on(e: Throwable) { events.add(e) }
        @Subscribe(thread = EventThread.TRAMPOLINE) fun on(e: RegisterResult) { events.add(e) }
        @Subscribe(thread = EventThread.TRAMPOLINE) fun on(e: GetUserSuccessEvent) { events.add(e) }
    }

    @Before
    fun setUp() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        // With the plain Application from @Config, Contextor gets its context here.
        Contextor.getInstance().init(RuntimeEnvironment.getApplication())
        Session.languageResource = "en"
        Token.reset()
        RxBus.get().register(listener)
    }

    @After
    fun tearDown() {
        RxBus.get().unregister(listener)
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    private inline fun <reified T> await(): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Takes the first recorded event of type T and clears the whole list, so events of
            // other types recorded meanwhile are dropped and the next await starts fresh.
            events.filterIsInstance<T>().firstOrNull()?.let { events.clear(); return it }
            Thread.sleep(10)
        }
        // After 30 s the failure lists what did arrive, e.g. an error event instead of the
        // expected result.
        throw AssertionError("no ${T::class.java.simpleName}; got $events")
    }

    private fun registerAndLogin() {
        LoginController.register(RegisterRequestBody("ann", "secret-1", "ann@example.org", "0812345678",
                "Ann", "Lee", "Ann", "Lee", null, null), "EN")
        // Login only follows a registration answered with code "200".
        assertEquals("200", await<RegisterResult>().responseCode)
        LoginController.login(LoginRequestField("ann", "secret-1", "EN"))
        // Login counts as done once the user-loaded event arrives; the tests read User only after
        // it.
        await<GetUserSuccessEvent>()
    }

    @Test
    fun loginWithGoodAndWrongPassword() {
        registerAndLogin()
        assertEquals("ann", User.username)
        assertEquals("ann@example.org", User.email)

        // Resetting first makes the null check below show that the failed login stored no token.
        Token.reset()
        LoginController.login(LoginRequestField("ann", "secret-2", "EN"))
        // The server's message for a wrong password reaches the bus as a ServerErrorException.
        assertEquals("Bad credentials", await<ServerErrorException>().message)
        assertNull(Token.mAccessToken)
    }

    @Test
    fun expiredTokenReachesErrorReceiver() {
        registerAndLogin()
        val received = CopyOnWriteArrayList<Throwable>()
        // Records normal errors only; the other two kinds are ignored.
        val receiver = ErrorReceiver(object : ErrorReceiver.ErrorMessenger {
            override fun onNormalError(throwable: Throwable, serviceNameList: List<String>) { received.add(throwable) }
            override fun onServiceUnavailable(throwable: Throwable, serviceNameList: List<String>) {}
            override fun onNonGlobalException(throwable: Throwable, serviceNameList: List<String>) {}
        }, true)
        receiver.start()
        // Moves the server clock on by 3601 s, one second more than an hour, which the test
        // expects the login token not to outlive.
        server.passTime(3601)
        // Subscribed with the app's own subscriber, whose error path is what must reach the
        // receiver.
        ProfileManager.getUserProfileSingle().subscribe(CylatraSubscriberImpl(ProfileManager.SERVICE_NAME_ME))
        val end = System.currentTimeMillis() + 30_000
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        receiver.stop()
        // single fails unless exactly one error arrived.
        assertEquals("Session Expired. Please re-login", received.single().message)
    }

    @Test
    fun orderStaysUnpaidUntilMarkedPaid() {
        val api = Interface.retrofit.create(Interface::class.java)
        // execute runs on the test thread, so no looper or bus is involved.
        val orderId = api.transactionId.execute().body()!!.transactionId
        val request = PaymentStatusRequestModel().apply { this.orderId = orderId }
        // Checked twice to show that asking does not itself mark the order paid.
        assertEquals("N", api.postCheckPaymentStatus(request).execute().body()!!.paymentStatus)
        assertEquals("N", api.postCheckPaymentStatus(request).execute().body()!!.paymentStatus)
        server.markPaid(orderId)
        assertEquals("Y", api.postCheckPaymentStatus(request).execute().body()!!.paymentStatus)
    }
}
