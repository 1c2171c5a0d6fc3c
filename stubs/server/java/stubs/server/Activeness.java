// Stub backend (not the real server): class activeness: members cheer for their class once a day; classes are ranked by the week's cheers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A class's percent for a week is its cheers that week per member, as a percentage. */
class Activeness {

    private static final long DAY = 24 * 3600;

    static void register() {
        StubServer.route("POST", "services/lexin/cs/week/class/support", Activeness::myClasses);
        StubServer.route("POST", "services/lexin/cs/{classId}/support", Activeness::cheer);
        StubServer.route("POST", "services/lexin/cs/{classId}/date/support/detail", Activeness::dayDetail);
        StubServer.route("GET", "services/lexin/cs/{schoolId}/last/week/roll", Activeness::lastWeekRoll);
    }

    /** Monday 00:00 of this week, in seconds. */
    static long weekStart() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return c.getTimeInMillis() / 1000;
    }

    static double percent(State state, String classId, long from, long to) {
        int members = Accounts.memberCount(state, classId);
        int cheers = 0;
        for (State.Support s : state.supports) {
            if (s.classId.equals(classId) && s.dateline >= from && s.dateline < to) {
                cheers++;
            }
        }
        return members == 0 ? 0 : cheers * 100.0 / members;
    }

    private static boolean cheeredToday(State state, String classId, String uid) {
        long now = System.currentTimeMillis() / 1000;
        long today = weekStart() + (now - weekStart()) / DAY * DAY;
        for (State.Support s : state.supports) {
            if (s.classId.equals(classId) && s.uid.equals(uid) && s.dateline >= today) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's classes with this week's percent, their rank in the school this week and whether
     * the user cheered today.
     */
    static Object myClasses(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.param("uid"));
        if (user == null) {
            return Accounts.result(false, "No such user");
        }
        JsonArray info = new JsonArray();
        long start = weekStart();
        for (String classId : state.classesOf(user)) {
            JsonObject item = new JsonObject();
            item.addProperty("classId", Long.parseLong(classId));
            item.addProperty("className", state.clazz(classId).name);
            double percent = percent(state, classId, start, start + 7 * DAY);
            int order = 1;
            for (State.Clazz other : state.classes) {
                if (other.schoolId.equals(state.clazz(classId).schoolId)
                        && percent(state, other.id, start, start + 7 * DAY) > percent) {
                    order++;
                }
            }
            item.addProperty("precent", percent);
            item.addProperty("order", order);
            item.addProperty("isSupport", cheeredToday(state, classId, user.id));
            info.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("supportInfo", info);
        return reply;
    }

    /** A cheer of the user for the class, once a day. */
    static Object cheer(StubServer.Request request) {
        State state = StubServer.state();
        String classId = request.path.get("classId");
        State.User user = state.user(request.param("uid"));
        JsonObject reply = new JsonObject();
        if (user == null || state.clazz(classId) == null || !state.classesOf(user).contains(classId)) {
            reply.addProperty("success", false);
            reply.addProperty("msg", "You are not in this class");
        } else if (cheeredToday(state, classId, user.id)) {
            reply.addProperty("success", false);
            reply.addProperty("msg", "You cheered for this class today");
        } else {
            State.Support support = new State.Support();
            support.classId = classId;
            support.uid = user.id;
            support.dateline = System.currentTimeMillis() / 1000;
            state.supports.add(support);
            long start = weekStart();
            reply.addProperty("success", true);
            reply.addProperty("percent", percent(state, classId, start, start + 7 * DAY));
        }
        return reply;
    }

    /** Who cheered for the class on the day that starts at date (milliseconds). */
    static Object dayDetail(StubServer.Request request) {
        State state = StubServer.state();
        String classId = request.path.get("classId");
        long from = Long.parseLong(request.param("date")) / 1000;
        JsonArray list = new JsonArray();
        for (State.Support s : state.supports) {
            if (s.classId.equals(classId) && s.dateline >= from && s.dateline < from + DAY) {
                State.User user = state.user(s.uid);
                JsonObject item = new JsonObject();
                item.addProperty("uid", Long.parseLong(s.uid));
                item.addProperty("uname", user == null ? null : user.name);
                item.addProperty("dateline", s.dateline);
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("list", list);
        return reply;
    }

    /** The school's classes by last week's percent, highest first, a page of limit. */
    static Object lastWeekRoll(StubServer.Request request) {
        State state = StubServer.state();
        String schoolId = request.path.get("schoolId");
        long end = weekStart();
        List<JsonObject> items = new ArrayList<>();
        for (State.Clazz clazz : state.classes) {
            if (clazz.schoolId.equals(schoolId)) {
                JsonObject item = new JsonObject();
                item.addProperty("classId", Long.parseLong(clazz.id));
                item.addProperty("className", clazz.name);
                item.addProperty("percent", percent(state, clazz.id, end - 7 * DAY, end));
                items.add(item);
            }
        }
        items.sort((a, b) -> Double.compare(b.get("percent").getAsDouble(), a.get("percent").getAsDouble()));
        int page = Integer.parseInt(request.param("page"));
        int limit = Integer.parseInt(request.param("limit"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            list.add(items.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("list", list);
        return reply;
    }
}
