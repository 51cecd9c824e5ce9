package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: orders opened by payment/new and their payment state, as the 2C2P gateway
 * reports it through payment/status and its payment page. An order is unpaid until markPaid (a test's own call) says
 * otherwise; no HTTP request sets it.
 */
final class Orders {

    private static final String M = "/mobileAPI-3.1/";

    private static final class Order {
        volatile boolean paid;
        volatile String policyNumber;
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(1);

    void routes(StandInServer s) {
        for (String root : new String[]{M, "/tipinsuranceAPI-3.1/"}) {
            s.route("GET", root + "payment/new", this::newOrder);
            s.route("POST", root + "payment/status", this::status);
        }
        s.route("GET", "/tip/api/payment", this::paymentPage);
    }

    private Reply newOrder(Call call) {
        String id = "TX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%06d", next.getAndIncrement());
        orders.put(id, new Order());
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", id);
        return Reply.ok(o);
    }

    private Reply status(Call call) {
        Order order = orders.get(Accounts.str(call.json(), "orderId"));
        JsonObject o = new JsonObject();
        o.addProperty("paymentStatus", order != null && order.paid ? "Y" : "N");
        if (order != null && order.paid) {
            o.addProperty("policyNumber", order.policyNumber);
        }
        return Reply.ok(o);
    }

    /**
     * The gateway's payment page the app opens in a web view: it shows the order and its state.
     * Paying happens outside (markPaid), so the page only tells what the gateway knows.
     */
    private Reply paymentPage(Call call) {
        String id = String.valueOf(call.query("order_id"));
        Order order = orders.get(id);
        String state = order == null ? "unknown order" : order.paid ? "paid" : "awaiting payment";
        String html = "<html><body><h1>Payment</h1><p>Order " + escape(id) + ": "
                + escape(call.query("description")) + ", " + escape(call.query("amount")) + " THB</p><p>"
                + state + "</p></body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        order.policyNumber = "P" + orderId.substring(2);
        order.paid = true;
    }
}
