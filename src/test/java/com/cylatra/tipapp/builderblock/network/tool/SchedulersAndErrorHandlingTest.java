/*
 * Checks, under Robolectric, that a profile request built by ProfileApiService and composed with
 * SchedulersAndErrorHandling turns a server's 401 or 500 into the alert text a view is given. It
 * also checks that success and error events for two named services each reach an RxBus listener. A
 * local JDK HttpServer answers every path with whatever the status and body fields hold when the
 * request arrives, so each test sets them before subscribing. Results come back through the main
 * looper, so each wait sleeps 50 ms and idles it, up to 100 times, about 5 s in all.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter;
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView;
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter;
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl;
import com.cylatra.tipapp.builderblock.network.event.ErrorEvent;
import com.cylatra.tipapp.builderblock.network.event.SuccessEvent;
import com.cylatra.tipapp.profile.model.ProfileResult;
import com.cylatra.tipapp.profile.network.ProfileApiService;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Single;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A server's 401 and 500, through the app's Retrofit service, error mapping and error receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulersAndErrorHandlingTest {

    /**
     * Records each alert message in order instead of showing it, so alertFor can return the first
     * one; setPresenter keeps nothing.
     */
    static class Screen implements CylatraActivityContractorView<CylatraActivityContractorPresenter> {
        final List<String> alerts = new ArrayList<>();

        @Override
        public void setPresenter(CylatraActivityContractorPresenter presenter) {
        }

        @Override
        public void showAlertDialog(String message) {
            alerts.add(message);
        }
    }

    private HttpServer server;
    private String serverSetting;
    /**
     * Read by the server's handler thread when each request arrives, so a change made before a
     * subscribe decides that request's answer.
     */
    private int status;
    private String body;

    /**
     * System.clearProperty returns the value it removed; it is kept so stopServer can put it back
     * after the test.
     */
    @Before
    public void startServer() throws Exception {
        // This test's own server answers; no stand-in server redirect.
        serverSetting = System.clearProperty("tipapp.server");
        // Port 0 lets the system choose a free port; the request URLs are built later from
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The headers go first, with the exact byte count as the length, then the body; for
            // alertFor(401, ...) the client sees a 401 with the JSON error body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Restored only when a value was set before the test; otherwise the property stays
        // cleared.
        if (serverSetting != null) System.setProperty("tipapp.server", serverSetting);
    }

    /**
     * Sets the answer, then subscribes a "me" request while a started presenter holds the
     * recording Screen. It polls until an alert arrives or about 5 s pass, stops the presenter,
     * and returns the first alert, or null when none came.
     */
    private String alertFor(int status, String body) throws InterruptedException {
        this.status = status;
        this.body = body;
        Screen screen = new Screen();
        CylatraActivityPresenter<Screen> presenter = new CylatraActivityPresenter<Screen>(screen) {
        };
        presenter.start();
        ProfileApiService.Companion.newInstance("http://localhost:" + server.getAddress().getPort() + "/")
                .getRxApi(null)
                .me("Bearer abc")
                .compose(new SchedulersAndErrorHandling<>(ProfileResult.class, "me"))
                .subscribe(new CylatraSubscriberImpl<ProfileResult>("me"));
        for (int i = 0; i < 100 && screen.alerts.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        presenter.stop();
        return screen.alerts.isEmpty() ? null : screen.alerts.get(0);
    }

    /** Two services in progress: the one that ends first leaves the other, whose error still reaches its listener. */
    @Test
    public void aServiceEndingFirstLeavesTheOtherInProgress() throws Exception {
        List<String> ended = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onSuccess(SuccessEvent event) {
                ended.add("success " + event.getServiceName());
            }

            @Subscribe
            public void onError(ErrorEvent event) {
                ended.add("error " + event.getServiceName());
            }
        };
        RxBus.get().register(listener);
        // Both Singles are built before the status is set: Retrofit's Rx adapter sends the request
        // only on subscribe, so each call gets the answer set just before its own subscribe.
        Single<ProfileResult> me = me("me");
        Single<ProfileResult> product = me("get_product");
        status = 200;
        body = "{}";
        me.subscribe(new CylatraSubscriberImpl<ProfileResult>("me"));
        // Waiting for the first event before switching to 500 keeps the me call on its 200 answer;
        // the expected list on the last line depends on this order.
        for (int i = 0; i < 100 && ended.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        status = 500;
        body = "{\"error\":\"server_error\",\"error_description\":\"down\"}";
        product.subscribe(new CylatraSubscriberImpl<ProfileResult>("get_product"));
        for (int i = 0; i < 100 && ended.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RxBus.get().unregister(listener);
        assertEquals(Arrays.asList("success me", "error get_product"), ended);
    }

    private Single<ProfileResult> me(String serviceName) {
        return ProfileApiService.Companion.newInstance("http://localhost:" + server.getAddress().getPort() + "/")
                .getRxApi(null)
                .me("Bearer abc")
                .compose(new SchedulersAndErrorHandling<>(ProfileResult.class, serviceName));
    }

    @Test
    public void expiredTokenTellsTheUserToLogInAgain() throws Exception {
        // A 401 shows a fixed re-login message, not the server's error_description.
        assertEquals("Session Expired. Please re-login",
                alertFor(401, "{\"error\":\"invalid_token\",\"error_description\":\"Access token expired\"}"));
    }

    @Test
    public void serverErrorShowsTheServersDescription() throws Exception {
        assertEquals("The service is closed for maintenance",
                alertFor(500, "{\"error\":\"server_error\",\"error_description\":\"The service is closed for maintenance\"}"));
    }
}
