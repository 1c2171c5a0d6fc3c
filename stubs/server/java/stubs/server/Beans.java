// Stub backend (not the real server): learning beans: the packages on sale, a user's bill by month, recharge trades and their check.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A recharge is a trade for a package, to be paid through the payment service; no payment service
 * reports to this server, so no trade is ever found paid and nothing is credited.
 */
class Beans {

    static void register() {
        StubServer.route("GET", "services/lexin/charge/{uid}/lb/config", Beans::config);
        StubServer.route("GET", "services/lexin/charge/{uid}/lb/record/list", Beans::bill);
        StubServer.route("POST", "services/lexin/charge/{uid}/lb/recharge", Beans::trade);
        StubServer.route("GET", "services/lexin/charge/{uid}/lb/check/{tradeNo}/recharge", Beans::check);
    }

    static Object config(StubServer.Request request) {
        JsonArray list = new JsonArray();
        synchronized (StubServer.state()) {
            for (State.BeanPackage pack : StubServer.state().beanPackages) {
                JsonObject p = new JsonObject();
                p.addProperty("id", pack.id);
                p.addProperty("lb", pack.lb);
                p.addProperty("price", pack.price);
                list.add(p);
            }
        }
        JsonObject reply = Notices.msg(true, null);
        reply.add("list", list);
        return reply;
    }

    /** The user's bill of the month (year, month) or the latest lines, newest first, a page. */
    static Object bill(StubServer.Request request) {
        String uid = request.path.get("uid");
        int latest = Tabs.intParam(request, "latest", 0);
        List<State.BeanBill> lines = new ArrayList<>();
        synchronized (StubServer.state()) {
            for (State.BeanBill line : StubServer.state().beanBills) {
                ZonedDateTime at = Instant.ofEpochSecond(line.dateline).atZone(ZoneId.systemDefault());
                if (line.uid.equals(uid) && (latest > 0 || at.getYear() == Tabs.intParam(request, "year", 0)
                        && at.getMonthValue() == Tabs.intParam(request, "month", 0))) {
                    lines.add(line);
                }
            }
        }
        lines.sort(Comparator.comparingLong((State.BeanBill b) -> b.dateline).reversed());
        if (latest > 0 && lines.size() > latest) {
            lines = lines.subList(0, latest);
        }
        JsonArray list = new JsonArray();
        for (State.BeanBill line : Feed.page(lines, request)) {
            JsonObject b = new JsonObject();
            b.addProperty("lb", line.lb);
            b.addProperty("title", line.title);
            b.addProperty("dateline", line.dateline);
            list.add(b);
        }
        JsonObject reply = Notices.msg(true, null);
        reply.add("list", list);
        return reply;
    }

    /** Starts a recharge of the package: a new trade number to pay. */
    static Object trade(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            for (State.BeanPackage pack : state.beanPackages) {
                if (pack.id.equals(request.param("id"))) {
                    State.Trade trade = new State.Trade();
                    trade.tradeNo = UUID.randomUUID().toString().replace("-", "");
                    trade.uid = request.path.get("uid");
                    trade.packageId = pack.id;
                    state.trades.add(trade);
                    JsonObject reply = Notices.msg(true, null);
                    reply.addProperty("tradeNo", trade.tradeNo);
                    return reply;
                }
            }
        }
        return Notices.msg(false, "No such package");
    }

    /** No payment service reports to this server: a trade it knows is refused as unpaid. */
    static Object check(StubServer.Request request) {
        synchronized (StubServer.state()) {
            for (State.Trade trade : StubServer.state().trades) {
                if (trade.tradeNo.equals(request.path.get("tradeNo")) && trade.uid.equals(request.path.get("uid"))) {
                    return Notices.msg(false, "The trade has not been paid");
                }
            }
        }
        return Notices.msg(false, "No such trade");
    }
}
