// Stub backend (not the real server): the school's course-elective server (xk): the round's dates, the courses on offer, choosing and cancelling (binding courses together), each pupil's results.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every call is a GET under /xk/mobile/courseElective with the user's leXue token; pictures under /xk/img. */
class Elective {

    private static final String ROOT = "xk/mobile/courseElective/";

    interface UserHandler {
        Object handle(StubServer.Request request, State state, State.User user) throws Exception;
    }

    static void register() {
        route("getSystemDate.do", (request, state, user) -> reply(true, null, format(new Date())));
        route("getElectiveDynamic.do", Elective::dynamic);
        route("getCourseList.do", (request, state, user) -> list(state, user, state.electiveCourses));
        route("getElectiveResult.do", Elective::result);
        route("getCourseDetail.do", (request, state, user) -> {
            State.ElectiveCourse c = course(state, request.param("courseId"));
            JsonObject reply = reply(c != null, c == null ? "No such course" : null, null);
            reply.add("data", c == null ? null : bean(state, user, c));
            return reply;
        });
        route("getBindingCourse.do", (request, state, user) -> {
            State.ElectiveCourse c = course(state, request.param("courseId"));
            JsonArray data = new JsonArray();
            for (State.ElectiveCourse b : c == null ? new ArrayList<State.ElectiveCourse>() : bound(state, c)) {
                data.add(bean(state, user, b));
            }
            JsonObject reply = reply(c != null, c == null ? "No such course" : null, null);
            reply.add("data", data);
            return reply;
        });
        route("saveSelectCourse.do", (request, state, user) -> choose(request, state, user, false, true));
        route("saveSelectBindingCourse.do", (request, state, user) -> choose(request, state, user, true, true));
        route("cancelSelectCourse.do", (request, state, user) -> choose(request, state, user, false, false));
        route("cancelSelectBindingCourse.do", (request, state, user) -> choose(request, state, user, true, false));
        StubServer.route("GET", "xk/img/{name}", request -> Files.png(160, 120, request.path.get("name")));
    }

    /** A call of the xk server: refused (404) without a known leXue token. */
    private static void route(String path, UserHandler handler) {
        StubServer.route("GET", ROOT + path, request -> {
            State.User user = Preload.leXueUser(request);
            State state = StubServer.state();
            if (user == null) {
                return null;
            }
            synchronized (state) {
                return handler.handle(request, state, user);
            }
        });
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    private static JsonObject reply(boolean success, String message, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        reply.addProperty("data", data);
        return reply;
    }

    private static boolean open(State state) {
        long now = System.currentTimeMillis() / 1000;
        return state.electiveRound != null && now >= state.electiveRound.opens && now <= state.electiveRound.closes;
    }

    static Object dynamic(StubServer.Request request, State state, State.User user) {
        State.ElectiveRound round = state.electiveRound;
        if (round == null) {
            return reply(true, null, "No course selection this term");
        }
        String window = format(new Date(round.opens * 1000)) + " to " + format(new Date(round.closes * 1000));
        return reply(true, null, round.name + ": " + (open(state) ? "choose from " : "closed, was open from ") + window);
    }

    static Object result(StubServer.Request request, State state, State.User user) {
        List<State.ElectiveCourse> mine = new ArrayList<>();
        for (State.ElectiveCourse c : state.electiveCourses) {
            if (c.members.contains(user.id)) {
                mine.add(c);
            }
        }
        return list(state, user, mine);
    }

    /** The courses in groups by category, each {courseInfo: [CourseBean]}. */
    private static JsonObject list(State state, State.User user, List<State.ElectiveCourse> courses) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (State.ElectiveCourse c : courses) {
            groups.computeIfAbsent(c.category, k -> new JsonArray()).add(bean(state, user, c));
        }
        JsonArray data = new JsonArray();
        for (JsonArray group : groups.values()) {
            JsonObject item = new JsonObject();
            item.add("courseInfo", group);
            data.add(item);
        }
        JsonObject reply = reply(true, null, null);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject bean(State state, State.User user, State.ElectiveCourse c) {
        JsonObject bean = new JsonObject();
        State.User teacher = state.user(c.teacherId);
        bean.addProperty("id", c.id);
        bean.addProperty("name", c.name);
        bean.addProperty("teacherName", teacher == null ? null : teacher.name);
        bean.addProperty("teacherPhoto", "img/teacher" + c.teacherId);
        bean.addProperty("cover", "img/cover" + c.id);
        bean.addProperty("photo", "img/photo" + c.id);
        bean.addProperty("introduction", c.introduction);
        bean.addProperty("classTime", c.classTime);
        bean.addProperty("place", c.place);
        bean.addProperty("selectedNum", c.members.size());
        bean.addProperty("maxNum", c.maxNum);
        bean.addProperty("selected", c.members.contains(user.id));
        bean.addProperty("binding", c.binding);
        return bean;
    }

    private static State.ElectiveCourse course(State state, String id) {
        for (State.ElectiveCourse c : state.electiveCourses) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static List<State.ElectiveCourse> bound(State state, State.ElectiveCourse c) {
        List<State.ElectiveCourse> out = new ArrayList<>();
        for (String id : c.bound) {
            State.ElectiveCourse b = course(state, id);
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * Chooses (select) or cancels the course for the user while the round is open; a binding
     * course only through the binding calls, which take its bound courses with it, and a choice
     * only where each course has a place left.
     */
    static Object choose(StubServer.Request request, State state, State.User user, boolean binding, boolean select) {
        State.ElectiveCourse c = course(state, request.param("courseId"));
        if (c == null) {
            return reply(false, "No such course", null);
        }
        if (!open(state)) {
            return reply(false, "Course selection is closed", null);
        }
        if (c.binding != binding) {
            return reply(false, binding ? "This course binds no other course" : "This course is chosen with the courses it binds", null);
        }
        List<State.ElectiveCourse> all = new ArrayList<>();
        all.add(c);
        if (binding) {
            all.addAll(bound(state, c));
        }
        if (select == c.members.contains(user.id)) {
            return reply(false, select ? "You have chosen this course already" : "You have not chosen this course", null);
        }
        for (State.ElectiveCourse each : all) {
            if (select && !each.members.contains(user.id) && each.members.size() >= each.maxNum) {
                return reply(false, each.name + " is full", null);
            }
        }
        for (State.ElectiveCourse each : all) {
            each.members.remove(user.id);
            if (select) {
                each.members.add(user.id);
            }
        }
        return reply(true, null, null);
    }
}
