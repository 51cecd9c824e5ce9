package stubs.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: orders opened by payment/new and their payment state, as the 2C2P gateway
 * reports it through payment/status. An order is unpaid until markPaid (a test's own call) says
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
        s.route("GET", M + "payment/new", this::newOrder);
        s.route("POST", M + "payment/status", this::status);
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

    void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        order.policyNumber = "P" + orderId.substring(2);
        order.paid = true;
    }
}
