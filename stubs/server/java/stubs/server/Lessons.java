// Stub backend (not the real server): micro-lessons: the lessons related to a user by filters and search, upload, views, plays, related and recommended lessons, comments; their videos, covers and pages.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lesson is related to a user who wrote it or whose classes it is for. Its video is a silent clip
 * of the microphone stand-in's form (an AMR header, one byte for every 20 ms) unless one was posted.
 */
class Lessons {

    private static final String[] FILTERS = {"level", "subject", "version", "grade"};

    static void register() {
        StubServer.route("GET", "services/lexin/course/micro/{uid}/struct/list", Lessons::list);
        StubServer.route("GET", "services/lexin/course/{uid}/struct/sift", Lessons::sift);
        StubServer.route("POST", "services/lexin/course/{uid}/uploadSmallClass", Lessons::upload);
        StubServer.route("GET", "services/lexin/coursemicro/info/{uid}/{id}", Lessons::info);
        StubServer.route("GET", "services/lexin/course/user/{uid}/micro/{id}/info", Lessons::info);
        StubServer.route("GET", "services/lexin/coursemicro/viewlog/{uid}/{id}", Lessons::view);
        StubServer.route("GET", "services/lexin/resource/saveVideoPlayHistory", Lessons::play);
        StubServer.route("GET", "services/lexin/course/user/{uid}/micro/view/list", Lessons::viewed);
        StubServer.route("GET", "services/lexin/course/micro/{uid}/except/{id}", Lessons::others);
        StubServer.route("GET", "services/lexin/global/micro/{uid}/recommed/{id}/list", Lessons::recommended);
        StubServer.route("GET", "services/lexin/coursemicro/comment/{uid}/{id}/list", Lessons::comments);
        StubServer.route("POST", "services/lexin/coursemicro/comment/{uid}/{id}/save", Lessons::comment);
        StubServer.route("POST", "services/lexin/coursemicro/comment/{uid}/{id}/delete", Lessons::deleteComment);
        StubServer.route("GET", "services/lexin/coursemicro/video/{id}", Lessons::video);
        StubServer.route("GET", "resource/view/img_thumb/{id}", Lessons::cover);
        StubServer.route("GET", "pages/weike/{id}", Lessons::page);
    }

    static State.Weike weike(State state, String id) {
        for (State.Weike w : state.weikes) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private static boolean related(State state, State.Weike w, String uid) {
        State.User user = state.user(uid);
        if (w.uid.equals(uid)) {
            return true;
        }
        for (String classId : user == null ? new ArrayList<String>() : state.classesOf(user)) {
            if (w.classIds.contains(classId)) {
                return true;
            }
        }
        return false;
    }

    private static String filter(State.Weike w, String name) {
        return name.equals("level") ? w.level : name.equals("subject") ? w.subject : name.equals("version") ? w.version : w.grade;
    }

    /** The lesson as the app reads it (WeiKeDTO); a vip lesson is to be paid for by all but its author. */
    static JsonObject dto(State state, State.Weike w, String uid, String host) {
        State.User author = state.user(w.uid);
        JsonObject dto = new JsonObject();
        dto.addProperty("id", w.id);
        dto.addProperty("name", author == null ? null : author.name);
        dto.addProperty("uid", w.uid);
        dto.addProperty("resourceId", w.id);
        dto.addProperty("resourceName", w.resourceName);
        dto.addProperty("resourceModuleId", w.id);
        dto.addProperty("suffix", w.suffix);
        dto.addProperty("filepath", w.filepath);
        if (!"link".equals(w.suffix)) {
            dto.addProperty("playUrl", "http://" + host + "/services/lexin/coursemicro/video/" + w.id);
        }
        dto.addProperty("clicks", String.valueOf(w.clicks));
        dto.addProperty("isVip", w.vip ? 1 : 0);
        dto.addProperty("needPay", w.vip && !w.uid.equals(uid));
        return dto;
    }

    /** The lessons related to the user that pass the filters and the search, newest first, a page, by day published. */
    static Object list(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        String search = request.param("searchParam");
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        synchronized (state) {
            List<State.Weike> found = new ArrayList<>();
            for (State.Weike w : state.weikes) {
                boolean passes = related(state, w, uid)
                        && (search == null || w.resourceName.toLowerCase().contains(search.toLowerCase()));
                for (String name : FILTERS) {
                    String wanted = request.param(name + "Id");
                    passes &= wanted == null || wanted.equals(filter(w, name));
                }
                if (passes) {
                    found.add(w);
                }
            }
            found.sort(Comparator.comparingLong((State.Weike w) -> w.published).reversed());
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            for (State.Weike w : Feed.page(found, request)) {
                String name = day.format(new Date(w.published * 1000));
                JsonObject section = sections.get(name);
                if (section == null) {
                    section = new JsonObject();
                    section.addProperty("name", name);
                    section.add("datas", new JsonArray());
                    sections.put(name, section);
                }
                section.getAsJsonArray("datas").add(dto(state, w, uid, request.host));
            }
        }
        JsonArray list = new JsonArray();
        sections.values().forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * The levels, subjects, versions and grades of the lessons related to the user and of the
     * courses of the user's school, to filter by.
     */
    static Object sift(StubServer.Request request) {
        State state = StubServer.state();
        JsonObject reply = new JsonObject();
        synchronized (state) {
            for (String name : FILTERS) {
                List<String> seen = new ArrayList<>();
                List<String> values = new ArrayList<>();
                for (State.Weike w : state.weikes) {
                    if (related(state, w, request.path.get("uid"))) {
                        values.add(filter(w, name));
                    }
                }
                for (State.Course c : Courses.ofSchool(state, state.user(request.path.get("uid")))) {
                    values.add(Courses.structure(c, name));
                }
                JsonArray options = new JsonArray();
                for (String value : values) {
                    if (value != null && !seen.contains(value)) {
                        seen.add(value);
                        JsonObject option = new JsonObject();
                        option.addProperty("id", value);
                        option.addProperty("name", value);
                        options.add(option);
                    }
                }
                reply.add(name + "s", options);
            }
        }
        return reply;
    }

    /** A teacher's new lesson: the posted video under the name given, for the teacher's classes, whose members are told. */
    static Object upload(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.User user = state.user(request.path.get("uid"));
            String name = request.param("name");
            if (user == null || !"teacher".equals(user.role)) {
                return Notices.msg(false, "Only a teacher publishes micro-lessons");
            }
            if (request.files.isEmpty() || name == null || name.trim().isEmpty()) {
                return Notices.msg(false, "A micro-lesson needs a video and a name");
            }
            StubServer.Upload video = request.files.get(0);
            State.Weike w = new State.Weike();
            w.id = state.newId();
            w.uid = user.id;
            w.resourceName = name.trim();
            w.suffix = video.name.contains(".") ? video.name.substring(video.name.lastIndexOf('.') + 1) : "mp4";
            w.upload = state.store(video);
            w.seconds = Math.max(0, video.bytes.length - 6) / 50;
            w.published = System.currentTimeMillis() / 1000;
            w.classIds.addAll(user.classIds);
            state.weikes.add(w);
            Push.send(Feed.members(state, w.classIds, user.id), "new_micro", user.name + ": " + w.resourceName, null);
        }
        return Notices.msg(true, null);
    }

    static Object info(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Weike w = weike(state, request.path.get("id"));
            return w == null ? null : dto(state, w, request.path.get("uid"), request.host);
        }
    }

    /** A view of the lesson: its count goes up; a student's view shows in the life stream of the student's classes that it is for. */
    static Object view(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Weike w = weike(state, request.path.get("id"));
            if (w == null) {
                return Notices.msg(false, "No such micro-lesson");
            }
            w.clicks++;
            State.User viewer = state.user(request.path.get("uid"));
            for (String classId : viewer != null && "student".equals(viewer.role) ? state.classesOf(viewer) : new ArrayList<String>()) {
                if (w.classIds.contains(classId)) {
                    State.Situation item = new State.Situation();
                    item.id = state.newId();
                    item.classId = classId;
                    item.uid = viewer.id;
                    item.type = "view_micro";
                    item.title = viewer.name + " watched the micro-lesson " + w.resourceName;
                    item.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    item.typeId = w.id;
                    item.needPay = w.vip;
                    state.situations.add(item);
                }
            }
        }
        return Notices.msg(true, null);
    }

    /** Where a play (by the player's uuid) of the lesson got to: a new play, or the same play of it further on. */
    static Object play(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            if (weike(state, request.param("resourceModuleId")) == null || request.param("uuid") == null) {
                return Notices.msg(false, "No such micro-lesson");
            }
            State.WeikePlay play = null;
            for (State.WeikePlay p : state.weikePlays) {
                if (p.uuid.equals(request.param("uuid")) && p.uid.equals(request.param("uid"))
                        && p.weikeId.equals(request.param("resourceModuleId"))) {
                    play = p;
                }
            }
            if (play == null) {
                play = new State.WeikePlay();
                play.uuid = request.param("uuid");
                play.uid = request.param("uid");
                play.weikeId = request.param("resourceModuleId");
                state.weikePlays.add(play);
            }
            play.seconds = Tabs.intParam(request, "seconds", 0);
            play.dateline = System.currentTimeMillis() / 1000;
        }
        return Notices.msg(true, null);
    }

    /** The lessons the user played, the last played first, a page. */
    static Object viewed(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<State.WeikePlay> plays = new ArrayList<>(state.weikePlays);
            plays.sort(Comparator.comparingLong((State.WeikePlay p) -> p.dateline).reversed());
            List<State.Weike> played = new ArrayList<>();
            for (State.WeikePlay p : plays) {
                State.Weike w = weike(state, p.weikeId);
                if (p.uid.equals(uid) && w != null && !played.contains(w)) {
                    played.add(w);
                }
            }
            for (State.Weike w : Feed.page(played, request)) {
                list.add(dto(state, w, uid, request.host));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    private static JsonArray othersThan(StubServer.Request request, boolean sameSubject) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        JsonArray list = new JsonArray();
        synchronized (state) {
            State.Weike lesson = weike(state, request.path.get("id"));
            for (State.Weike w : state.weikes) {
                if (lesson != null && w != lesson && (sameSubject ? w.subject != null && w.subject.equals(lesson.subject)
                        : related(state, w, uid) && w.classIds.stream().anyMatch(lesson.classIds::contains))) {
                    list.add(dto(state, w, uid, request.host));
                }
            }
        }
        return list;
    }

    /** The other lessons of the lesson's classes that are related to the user. */
    static Object others(StubServer.Request request) {
        JsonObject reply = new JsonObject();
        reply.add("list", othersThan(request, false));
        return reply;
    }

    /** The other lessons of the lesson's subject. */
    static Object recommended(StubServer.Request request) {
        JsonObject reply = new JsonObject();
        reply.add("about", othersThan(request, true));
        return reply;
    }

    private static JsonObject commentDto(State state, State.WeikeComment c) {
        State.User user = state.user(c.uid);
        State.User author = null;
        for (State.WeikeComment other : state.weikeComments) {
            if (other.id.equals(c.replyId)) {
                author = state.user(other.uid);
            }
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("id", c.id);
        dto.addProperty("uid", c.uid);
        dto.addProperty("name", user == null ? null : user.name);
        dto.addProperty("author", author == null ? null : author.name);
        dto.addProperty("message", c.message);
        dto.addProperty("dateline", c.dateline);
        return dto;
    }

    /** The lesson's comments, newest first. */
    static Object comments(StubServer.Request request) {
        State state = StubServer.state();
        List<State.WeikeComment> found = new ArrayList<>();
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (State.WeikeComment c : state.weikeComments) {
                if (c.weikeId.equals(request.path.get("id"))) {
                    found.add(c);
                }
            }
            found.sort(Comparator.comparingLong((State.WeikeComment c) -> c.dateline).reversed());
            for (State.WeikeComment c : found) {
                list.add(commentDto(state, c));
            }
        }
        return list;
    }

    /** A comment on the lesson, or a reply to one of its comments. */
    static Object comment(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            String message = request.param("message");
            if (weike(state, request.path.get("id")) == null || message == null || message.trim().isEmpty()) {
                return null;
            }
            State.WeikeComment c = new State.WeikeComment();
            c.id = state.newId();
            c.weikeId = request.path.get("id");
            c.uid = request.path.get("uid");
            String replyId = request.param("replyId");
            c.replyId = replyId == null || replyId.isEmpty() || replyId.equals("null") ? null : replyId;
            c.message = message;
            c.dateline = System.currentTimeMillis() / 1000;
            state.weikeComments.add(c);
            return commentDto(state, c);
        }
    }

    /** Deletes a comment: its writer's own. */
    static Object deleteComment(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            for (State.WeikeComment c : state.weikeComments) {
                if (c.id.equals(request.path.get("id"))) {
                    if (!c.uid.equals(request.path.get("uid"))) {
                        return Notices.msg(false, "Only the writer deletes a comment");
                    }
                    state.weikeComments.remove(c);
                    return Notices.msg(true, null);
                }
            }
        }
        return Notices.msg(false, "No such comment");
    }

    /** The lesson's video: the one posted, else a silent clip of its length. */
    static Object video(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Weike w = weike(state, request.path.get("id"));
            if (w == null) {
                return null;
            }
            StubServer.Upload posted = w.upload == null ? null : state.uploads.get(w.upload);
            if (posted != null) {
                return new StubServer.Binary(posted.bytes, "video/*");
            }
            byte[] clip = new byte[6 + w.seconds * 50];
            System.arraycopy("#!AMR\n".getBytes(), 0, clip, 0, 6);
            Arrays.fill(clip, 6, clip.length, (byte) 0x7C);
            return new StubServer.Binary(clip, "video/*");
        }
    }

    /** A lesson's cover (its resource id is its own). */
    static Object cover(StubServer.Request request) throws java.io.IOException {
        return weike(StubServer.state(), request.path.get("id")) == null ? null : Files.png(320, 200, request.path.get("id"));
    }

    /** A link lesson's page. */
    static Object page(StubServer.Request request) {
        State.Weike w = weike(StubServer.state(), request.path.get("id"));
        return w == null ? null : Files.html(w.resourceName);
    }
}
