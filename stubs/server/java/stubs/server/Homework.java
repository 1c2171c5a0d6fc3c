// Stub backend (not the real server): homework, its works and their review, kept in the state.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A teacher sees the homework they gave, a student the homework of their classes and a parent their
 * child's; a parent's work is the child's. The reference answer shows once the work is in.
 */
class Homework {

    private static final String BASE = "services/lexin/homework/{uid}/";
    private static final Gson gson = new Gson();

    static void register() {
        StubServer.route("GET", BASE + "list", Homework::list);
        StubServer.route("GET", BASE + "teachers", Homework::teachers);
        StubServer.route("POST", BASE + "publish", Homework::publish);
        StubServer.route("GET", BASE + "answer/{hwId}", Homework::work);
        StubServer.route("POST", BASE + "answer/{hwId}", Homework::submit);
        StubServer.route("POST", BASE + "correct/{hwId}", Homework::correct);
        StubServer.route("GET", BASE + "{hwId}/content", Homework::content);
        StubServer.route("GET", BASE + "{hwId}/student/list", Homework::students);
        StubServer.route("GET", BASE + "{hwId}/next/uncorrect", Homework::nextUncorrected);
        StubServer.route("POST", BASE + "{hwId}/star", Homework::star);
        StubServer.route("POST", BASE + "{hwId}/delete", Homework::delete);
        StubServer.route("POST", BASE + "{hwId}/excellent", Homework::excellent);
        StubServer.route("POST", BASE + "{hwId}/fallback", Homework::fallback);
    }

    /** The student whose work the user sees: a parent's first child, else the user. */
    static String student(State state, State.User user) {
        return user.children.isEmpty() ? user.id : user.children.get(0);
    }

    private static boolean sees(State state, State.User user, State.Homework hw) {
        if ("teacher".equals(user.role)) {
            return hw.uid.equals(user.id);
        }
        for (String id : state.classesOf(user)) {
            if (hw.classIds.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private static State.Homework homework(State state, String id) {
        for (State.Homework hw : state.homeworks) {
            if (hw.id.equals(id)) {
                return hw;
            }
        }
        return null;
    }

    private static State.Work work(State state, String hwId, String uid) {
        for (State.Work w : state.works) {
            if (w.homeworkId.equals(hwId) && w.uid.equals(uid)) {
                return w;
            }
        }
        return null;
    }

    private static List<State.Work> works(State state, String hwId) {
        List<State.Work> out = new ArrayList<>();
        for (State.Work w : state.works) {
            if (w.homeworkId.equals(hwId)) {
                out.add(w);
            }
        }
        return out;
    }

    /** The students of the homework's classes. */
    private static List<State.User> students(State state, State.Homework hw) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : state.users) {
            if ("student".equals(u.role) && !java.util.Collections.disjoint(u.classIds, hw.classIds)) {
                out.add(u);
            }
        }
        return out;
    }

    private static int reviewed(List<State.Work> works) {
        int n = 0;
        for (State.Work w : works) {
            n += w.hasCorrected != 0 ? 1 : 0;
        }
        return n;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject result(boolean success, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static <T> List<T> page(List<T> all, StubServer.Request request) {
        int page = Integer.parseInt(request.param("page"));
        int limit = Integer.parseInt(request.param("limit"));
        return all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit));
    }

    static synchronized Object list(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        String teachers = request.param("teacherIds");
        List<State.Homework> shown = new ArrayList<>();
        for (int i = state.homeworks.size() - 1; i >= 0; i--) {
            State.Homework hw = state.homeworks.get(i);
            if (sees(state, user, hw) && (teachers == null || Arrays.asList(teachers.split(",")).contains(hw.uid))) {
                shown.add(hw);
            }
        }
        JsonArray rows = new JsonArray();
        for (State.Homework hw : page(shown, request)) {
            State.Work mine = work(state, hw.id, student(state, user));
            JsonObject row = new JsonObject();
            row.addProperty("id", hw.id);
            row.addProperty("star", hw.stars.contains(user.id) ? 1 : 0);
            row.addProperty("stdCount", String.valueOf(students(state, hw).size()));
            row.addProperty("submitCount", works(state, hw.id).size());
            row.addProperty("hasCorrected", mine == null ? 0 : mine.hasCorrected);
            row.addProperty("readed", hw.readers.contains(user.id) ? 1 : 0);
            row.addProperty("content", hw.content);
            row.addProperty("publishName", state.user(hw.uid).name);
            row.addProperty("publishDate", hw.publishDate);
            rows.add(row);
        }
        return rows.toString();
    }

    /** The teachers whose homework the user sees. */
    static synchronized Object teachers(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        JsonArray rows = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (State.Homework hw : state.homeworks) {
            if (sees(state, user, hw) && !seen.contains(hw.uid)) {
                seen.add(hw.uid);
                JsonObject row = new JsonObject();
                row.addProperty("uid", hw.uid);
                row.addProperty("name", state.user(hw.uid).name);
                rows.add(row);
            }
        }
        return rows.toString();
    }

    static synchronized Object content(StubServer.Request request) throws ParseException {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.Homework hw = homework(state, request.path.get("hwId"));
        if (hw == null || !sees(state, user, hw)) {
            JsonObject gone = new JsonObject();
            gone.addProperty("message", "This homework has been deleted.");
            return gone;
        }
        if (!hw.readers.contains(user.id)) {
            hw.readers.add(user.id);
        }
        List<State.Work> works = works(state, hw.id);
        boolean answered = work(state, hw.id, student(state, user)) != null;
        JsonObject reply = gson.toJsonTree(hw).getAsJsonObject();
        reply.remove("stars");
        reply.remove("readers");
        reply.remove("classIds");
        reply.addProperty("end", hw.end != null && deadline(hw.end) < now() ? "-1" : hw.end);
        reply.addProperty("canEndUp", false);
        reply.addProperty("submitCount", works.size());
        reply.addProperty("correctCount", reviewed(works));
        reply.addProperty("stdCount", students(state, hw).size());
        reply.addProperty("publishName", state.user(hw.uid).name);
        reply.addProperty("publishUid", hw.uid);
        reply.addProperty("isAnswered", answered ? 1 : 0);
        if (!answered && !"teacher".equals(user.role)) {
            reply.remove("referenceAnswer");
            reply.remove("referenceAnswerAttachs");
        }
        return reply;
    }

    private static long deadline(String end) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end).getTime() / 1000;
    }

    /** Submitted works (hasCorrected 2 all, 1 reviewed or returned, 0 not yet), or the students without one. */
    static synchronized Object students(StubServer.Request request) {
        State state = StubServer.state();
        State.Homework hw = homework(state, request.path.get("hwId"));
        if (hw == null) {
            return null;
        }
        int corrected = Integer.parseInt(request.param("hasCorrected"));
        List<JsonObject> rows = new ArrayList<>();
        for (State.User student : students(state, hw)) {
            State.Work w = work(state, hw.id, student.id);
            JsonObject row = new JsonObject();
            row.addProperty("uid", student.id);
            row.addProperty("name", student.name);
            if ("0".equals(request.param("hasSubmit"))) {
                if (w == null) {
                    rows.add(row);
                }
            } else if (w != null && (corrected == 2 || (corrected == 1) == (w.hasCorrected != 0))) {
                row.addProperty("stuHid", w.id);
                row.addProperty("dateline", w.dateline);
                row.addProperty("hasCorrected", w.hasCorrected);
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", gson.toJsonTree(page(rows, request)));
        return reply;
    }

    static synchronized Object star(StubServer.Request request) {
        State.Homework hw = homework(StubServer.state(), request.path.get("hwId"));
        String uid = request.path.get("uid");
        if (hw == null) {
            return result(false, "This homework has been deleted.");
        }
        hw.stars.remove(uid);
        if ("1".equals(request.param("star"))) {
            hw.stars.add(uid);
        }
        return result(true, null);
    }

    static synchronized Object delete(StubServer.Request request) {
        State state = StubServer.state();
        State.Homework hw = homework(state, request.path.get("hwId"));
        if (hw == null || !hw.uid.equals(request.path.get("uid"))) {
            return result(false, "Only the teacher who gave a homework can delete it.");
        }
        state.homeworks.remove(hw);
        state.works.removeAll(works(state, hw.id));
        return result(true, null);
    }

    static synchronized Object publish(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (!"teacher".equals(user.role)) {
            return result(false, "Only teachers give homework.");
        }
        State.Homework hw = new State.Homework();
        hw.id = state.newId();
        hw.uid = user.id;
        hw.classIds.addAll(Arrays.asList(request.param("classIds").split(",")));
        hw.content = request.param("content");
        hw.homeworkType = request.param("homeworkType");
        hw.readResource = request.param("readResource");
        hw.end = request.param("end");
        hw.score = request.param("score");
        hw.resList.addAll(attach(state, request.files, 0));
        hw.publishDate = now();
        state.homeworks.add(hw);
        return result(true, null);
    }

    /** Stores the posted files; an audio one is the recorded voice of the given length (seconds). */
    private static List<State.Attach> attach(State state, List<StubServer.Upload> files, long duration) {
        List<State.Attach> out = new ArrayList<>();
        for (StubServer.Upload file : files) {
            State.Attach a = new State.Attach();
            a.id = a.resourceId = state.store(file);
            a.resourceName = file.name;
            a.suffix = file.name.substring(file.name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            a.fileType = a.suffix.matches("jpe?g|png|gif|bmp") ? "image" : a.suffix.matches("amr|mp3|wav|aac|m4a") ? "audio" : "file";
            a.size = String.valueOf(file.bytes.length);
            a.duration = "audio".equals(a.fileType) ? duration : 0;
            out.add(a);
        }
        return out;
    }

    private static void remove(List<State.Attach> attachs, String ids) {
        if (ids != null) {
            List<String> gone = Arrays.asList(ids.split(","));
            attachs.removeIf(a -> gone.contains(a.id));
        }
    }

    /** A first submission, or a resubmission (repartSubmit) that drops attachDelId and goes back for review. */
    static synchronized Object submit(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.Homework hw = homework(state, request.path.get("hwId"));
        if (hw == null || !sees(state, user, hw) || "teacher".equals(user.role)) {
            return result(false, "This homework has been deleted.");
        }
        String uid = student(state, user);
        State.Work w = work(state, hw.id, uid);
        if (w == null) {
            w = new State.Work();
            w.id = state.newId();
            w.homeworkId = hw.id;
            w.uid = uid;
            w.orgiDateline = now();
            state.works.add(w);
        } else if (!"true".equals(request.param("repartSubmit"))) {
            return result(false, "This homework has already been submitted.");
        }
        remove(w.answers, request.param("attachDelId"));
        String duration = request.param("duration");
        w.answers.addAll(attach(state, request.files, duration == null ? 0 : Long.parseLong(duration)));
        w.content = request.param("content");
        w.dateline = now();
        w.hasCorrected = 0;
        w.backReason = null;
        JsonObject reply = result(true, null);
        reply.addProperty("referenceAnswer", hw.referenceAnswer);
        reply.add("referenceAnswerAttachs", gson.toJsonTree(hw.referenceAnswerAttachs));
        return reply;
    }

    /** The work with its review, as its student (or their parent, or the teacher) sees it. */
    private static JsonObject view(State state, State.Homework hw, State.Work w, String host) {
        JsonObject out = gson.toJsonTree(w).getAsJsonObject();
        State.User student = state.user(w.uid);
        out.addProperty("name", student.name);
        out.addProperty("stuHid", w.id);
        out.addProperty("score", hw.score);
        out.addProperty("homeworkType", hw.homeworkType);
        out.add("answer", out.get("answers"));
        JsonArray voices = new JsonArray();
        for (State.Attach a : w.audioComment) {
            JsonObject voice = new JsonObject();
            voice.addProperty("id", a.id);
            voice.addProperty("resSuffix", "." + a.suffix);
            voice.addProperty("url", "http://" + host + "/resource/" + a.id + "/download");
            voice.addProperty("duration", a.duration);
            voices.add(voice);
        }
        out.add("audioComment", voices);
        return out;
    }

    static synchronized Object work(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.Homework hw = homework(state, request.path.get("hwId"));
        State.Work w = hw == null ? null : work(state, hw.id, student(state, user));
        return w == null ? "" : view(state, hw, w, request.host);
    }

    static synchronized Object nextUncorrected(StubServer.Request request) {
        State state = StubServer.state();
        State.Homework hw = homework(state, request.path.get("hwId"));
        for (State.Work w : hw == null ? new ArrayList<State.Work>() : works(state, hw.id)) {
            if (w.hasCorrected == 0) {
                JsonObject reply = result(true, null);
                reply.add("homeworkLogMap", view(state, hw, w, request.host));
                return reply;
            }
        }
        return result(false, "Every submitted work has been reviewed.");
    }

    private static State.Work reviewedWork(StubServer.Request request, String studentUid) {
        State state = StubServer.state();
        State.Homework hw = homework(state, request.path.get("hwId"));
        if (hw == null || !hw.uid.equals(request.path.get("uid"))) {
            return null;
        }
        for (State.Work w : works(state, hw.id)) {
            if (w.uid.equals(studentUid) || w.id.equals(request.param("stuHid"))) {
                return w;
            }
        }
        return null;
    }

    /** The review: score, text and a voice (replacing the one in attachDelId); the work counts as reviewed. */
    static synchronized Object correct(StubServer.Request request) {
        State.Work w = reviewedWork(request, request.param("studentUid"));
        if (w == null) {
            return result(false, "No such work.");
        }
        remove(w.audioComment, request.param("attachDelId"));
        String duration = request.param("duration");
        w.audioComment.addAll(attach(StubServer.state(), request.files, duration == null ? 0 : Long.parseLong(duration)));
        w.comment = request.param("comment");
        w.myScore = request.param("score");
        w.hasCorrected = 1;
        return result(true, null);
    }

    static synchronized Object excellent(StubServer.Request request) {
        State.Work w = reviewedWork(request, request.param("studentUid"));
        if (w == null || w.hasCorrected == 10) {
            return result(false, "A returned work can't be excellent.");
        }
        w.excellent = Integer.parseInt(request.param("excellent"));
        return result(true, null);
    }

    /** Returns the work to its student with the reason; it waits for a resubmission. */
    static synchronized Object fallback(StubServer.Request request) {
        State.Work w = reviewedWork(request, null);
        if (w == null || w.hasCorrected == 1) {
            return result(false, "A reviewed work can't be returned.");
        }
        w.hasCorrected = 10;
        w.backReason = request.param("reason");
        w.excellent = 0;
        return result(true, null);
    }
}
