// Stub backend (not the real server): the growth record of a pupil (a parent's child), year by year.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Growth {

    static void register() {
        StubServer.route("GET", "services/lexin/course/user/{uid}/view/child/record", Growth::record);
    }

    private static String year(State.GrowthRecord record) {
        return String.valueOf(Instant.ofEpochSecond(record.dateline).atZone(ZoneId.systemDefault()).getYear());
    }

    /** The records of the asked year (none asked: the latest), newest first, and the years that have records. */
    static Object record(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        String child = "parent".equals(user.role) && !user.children.isEmpty() ? user.children.get(0) : user.id;
        List<State.GrowthRecord> records = new ArrayList<>();
        for (State.GrowthRecord record : state.growthRecords) {
            if (record.uid.equals(child)) {
                records.add(record);
            }
        }
        records.sort(Comparator.comparingLong((State.GrowthRecord r) -> r.dateline).reversed());
        JsonArray years = new JsonArray();
        for (State.GrowthRecord record : records) {
            if (!years.contains(new JsonPrimitive(year(record)))) {
                years.add(year(record));
            }
        }
        String year = request.param("year") != null ? request.param("year")
                : years.size() == 0 ? null : years.get(0).getAsString();
        JsonArray list = new JsonArray();
        for (State.GrowthRecord record : records) {
            if (year(record).equals(year)) {
                JsonObject item = new JsonObject();
                item.addProperty("title", record.title);
                item.addProperty("content", record.content);
                item.addProperty("dateline", record.dateline);
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("year", year);
        reply.add("years", years);
        reply.add("list", list);
        return reply;
    }
}
