// Stub backend (not the real server): the school's courses that parents follow and their resource files (materials).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Courses {

    static void register() {
        StubServer.route("GET", "services/lexin/course/{uid}/struct/list", Courses::list);
        StubServer.route("GET", "services/lexin/course/{uid}/{courseId}/material/list", Courses::materials);
        StubServer.route("GET", "pages/resource/{id}", Courses::page);
    }

    /** The courses of the user's school that the structure filters (level, subject, version, grade ids) and the search let through, a page at a time. */
    static Object list(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        synchronized (state) {
            State.User user = state.user(request.path.get("uid"));
            String search = request.param("searchParam");
            List<State.Course> found = new ArrayList<>();
            for (State.Course c : ofSchool(state, user)) {
                boolean passes = search == null || c.name.contains(search);
                for (String name : new String[] {"level", "subject", "version", "grade"}) {
                    String wanted = request.param(name + "Id");
                    passes &= wanted == null || wanted.equals(structure(c, name));
                }
                if (passes) {
                    found.add(c);
                }
            }
            for (State.Course c : Feed.page(found, request)) {
                JsonObject dto = new JsonObject();
                dto.addProperty("id", c.id);
                dto.addProperty("name", c.name);
                dto.addProperty("teacherName", state.user(c.teacher).name);
                list.add(dto);
            }
        }
        JsonObject reply = Notices.msg(true, null);
        reply.add("list", list);
        return reply;
    }

    /** The courses of the user's school (their teachers'). */
    static List<State.Course> ofSchool(State state, State.User user) {
        List<State.Course> found = new ArrayList<>();
        for (State.Course c : state.courses) {
            State.User teacher = state.user(c.teacher);
            if (user != null && teacher != null && teacher.schoolId.equals(user.schoolId)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The course's place in the structure by the filter's name: level, subject, version or grade. */
    static String structure(State.Course c, String name) {
        return name.equals("level") ? c.level : name.equals("subject") ? c.subject : name.equals("version") ? c.version : c.grade;
    }

    /** A course's files, a page at a time. */
    static Object materials(StubServer.Request request) {
        State state = StubServer.state();
        List<State.Resource> found = new ArrayList<>();
        synchronized (state) {
            for (State.Resource r : state.resources) {
                if (request.path.get("courseId").equals(r.courseId)) {
                    found.add(r);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (State.Resource r : Feed.page(found, request)) {
            list.add(fileDto(r, request.host));
        }
        JsonObject reply = Notices.msg(true, null);
        reply.add("list", list);
        return reply;
    }

    /** A resource as the app reads it (ClassFileDTO): a file to download, or an online document at its page. */
    static JsonObject fileDto(State.Resource r, String host) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", r.id);
        dto.addProperty("resName", r.resName);
        dto.addProperty("suffix", r.suffix);
        dto.addProperty("size", r.size);
        dto.addProperty("dateline", r.dateline);
        dto.addProperty("online", r.online);
        dto.addProperty("url", r.online ? "http://" + host + "/pages/resource/" + r.id : "resource/" + r.id + "/download");
        return dto;
    }

    /** An online document's page. */
    static Object page(StubServer.Request request) {
        synchronized (StubServer.state()) {
            for (State.Resource r : StubServer.state().resources) {
                if (r.online && r.id.equals(request.path.get("id"))) {
                    return Files.html(r.resName, r.text.split("\n"));
                }
            }
        }
        return null;
    }
}
