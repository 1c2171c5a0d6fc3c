// Stub backend (not the real server): class activities of a school: publish, edit, delete, take part, comment and reply, works and their likes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A member sees the activities published in the school; status follows from the dates: -1 not
 * started, 0 in progress (the end day included), 1 finished. Those whose role the activity names
 * (or everyone, type 1) take part while it is in progress; comments are closed once it finished.
 */
class Activities {

    private static final long DAY = 24 * 3600;
    private static final String SL = "services/lexin/";

    static void register() {
        StubServer.route("GET", SL + "activity/{uid}/list", Activities::list);
        StubServer.route("POST", SL + "activity/{uid}/save", Activities::save);
        StubServer.route("POST", SL + "activity/{uid}/edit/{id}", Activities::save);
        StubServer.route("GET", SL + "activity/{uid}/{id}/delete", Activities::delete);
        StubServer.route("GET", SL + "activity/{uid}/attend/{id}", Activities::attend);
        StubServer.route("GET", SL + "activity/{uid}/attend/{id}/list", Activities::attenders);
        StubServer.route("GET", SL + "activity/{uid}/discuss/{id}/list", Activities::comments);
        StubServer.route("POST", SL + "activity/{uid}/discuss/{id}/save", Activities::comment);
        StubServer.route("GET", SL + "activity/{uid}/{id}/discuss/{commentId}/delete", Activities::deleteComment);
        StubServer.route("POST", SL + "user/{uid}/{commentId}/feedcomment", Activities::reply);
        StubServer.route("GET", SL + "activity_forum/{commentId}/comments/{page}", Activities::replies);
        StubServer.route("GET", SL + "user/{uid}/comment/{replyId}/delete", Activities::deleteReply);
        StubServer.route("GET", SL + "activity/{uid}/result/{id}/list", r -> works(r, false));
        StubServer.route("GET", SL + "activity/{uid}/achievement/{id}", r -> works(r, true));
        StubServer.route("POST", SL + "activity/{uid}/result/{id}/save", r -> upload(r, false));
        StubServer.route("POST", SL + "activity/{uid}/achievement/{id}/save", r -> upload(r, true));
        StubServer.route("GET", SL + "activity/{uid}/{opusId}/love", Activities::like);
        StubServer.route("GET", SL + "activity/{uid}/{id}/result/{opusId}/delete", Activities::deleteWork);
        StubServer.route("GET", SL + "activity/{uid}/achievement/{opusId}/remove", Activities::deleteWork);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int status(State.Activity a) {
        long now = now();
        return now < a.start ? -1 : now >= a.end + DAY ? 1 : 0;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String name(State state, String uid) {
        State.User u = state.user(uid);
        return u == null ? null : u.name;
    }

    private static JsonObject result(boolean success, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The page (from 1) of limit items. */
    private static <T> List<T> page(List<T> all, String page, String limit) {
        int p = Integer.parseInt(page);
        int l = Integer.parseInt(limit);
        return all.subList(Math.min(all.size(), (p - 1) * l), Math.min(all.size(), p * l));
    }

    private static State.Activity activity(State state, String id) {
        for (State.Activity a : state.activities) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** An activity of the user's school. */
    private static boolean visible(State state, State.User user, State.Activity a) {
        State.User publisher = a.uid == null ? null : state.user(a.uid);
        return publisher != null && publisher.schoolId != null && publisher.schoolId.equals(user.schoolId);
    }

    static boolean mayTakePart(State.User user, State.Activity a) {
        return a.type == 1 || a.roles != null && a.roles.matches("(.*,)?" + user.role + "(,.*)?");
    }

    private static JsonObject picture(String id, String type, String suffix) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("suffix", suffix);
        return p;
    }

    private static JsonObject item(State state, State.Activity a) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(a.id));
        item.addProperty("uid", Long.parseLong(a.uid));
        item.addProperty("type", a.type);
        item.addProperty("title", a.title);
        item.addProperty("description", a.description);
        item.addProperty("location", a.location);
        item.addProperty("start", date(a.start));
        item.addProperty("end", date(a.end));
        item.addProperty("roles", a.roles);
        item.addProperty("publisher", name(state, a.uid));
        item.addProperty("attends", a.attends.size());
        if (a.cover != null) {
            item.add("cover", picture(a.cover, "image", "jpg"));
        }
        return item;
    }

    /** The start of this week (Monday) or of this month, in seconds. */
    private static long since(String date) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if ("week".equals(date)) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    /** The school's activities, filtered (range publish or attend, status, date week or month), newest or (order hot) most attended first. */
    static Object list(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        String range = request.param("range");
        String status = request.param("status");
        String date = request.param("date");
        List<State.Activity> found = new ArrayList<>();
        synchronized (state) {
            State.User user = state.user(uid);
            if (user == null) {
                return result(false, "No such user");
            }
            for (State.Activity a : state.activities) {
                boolean show = visible(state, user, a)
                        && (!"publish".equals(range) || uid.equals(a.uid))
                        && (!"attend".equals(range) || a.attends.containsKey(uid))
                        && (status == null || Integer.parseInt(status) == status(a));
                if (show && date != null) {
                    long from = since(date);
                    Calendar to = Calendar.getInstance();
                    to.setTimeInMillis(from * 1000);
                    to.add("week".equals(date) ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
                    show = a.start >= from && a.start < to.getTimeInMillis() / 1000;
                }
                if (show) {
                    found.add(a);
                }
            }
            if ("hot".equals(request.param("order"))) {
                found.sort((x, y) -> y.attends.size() - x.attends.size());
            } else {
                found.sort((x, y) -> Long.compare(y.dateline, x.dateline));
            }
            JsonArray list = new JsonArray();
            for (State.Activity a : page(found, request.param("page"), request.param("limit"))) {
                list.add(item(state, a));
            }
            JsonObject reply = result(true, null);
            reply.add("list", list);
            return reply;
        }
    }

    /** Publishes an activity, or (edit) changes the publisher's own; a picture sent is the cover. */
    static Object save(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.User user = state.user(uid);
            State.Activity a;
            if (request.path.containsKey("id")) {
                a = activity(state, request.path.get("id"));
                if (a == null || !uid.equals(a.uid)) {
                    return result(false, "Only its publisher edits an activity");
                }
            } else {
                if (user == null || !"teacher".equals(user.role)) {
                    return result(false, "Only teachers publish activities");
                }
                a = new State.Activity();
                a.id = state.newId();
                a.uid = uid;
                a.dateline = now();
                state.activities.add(a);
            }
            a.title = request.param("title");
            a.description = request.param("description");
            a.location = request.param("location");
            a.start = Long.parseLong(request.param("start"));
            a.end = Long.parseLong(request.param("end"));
            a.roles = request.param("roles");
            if (!request.files.isEmpty()) {
                a.cover = state.store(request.files.get(0));
            }
            JsonObject reply = result(true, null);
            if (a.cover != null) {
                JsonArray cover = new JsonArray();
                cover.add(picture(a.cover, "image", "jpg"));
                reply.add("cover", cover);
            }
            return reply;
        }
    }

    /** The publisher deletes an activity with its comments and works. */
    static Object delete(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            if (a == null || !a.uid.equals(request.path.get("uid"))) {
                return result(false, "Only its publisher deletes an activity");
            }
            state.activities.remove(a);
            for (State.ActivityComment c : new ArrayList<>(state.activityComments)) {
                if (c.activityId.equals(a.id)) {
                    removeComment(state, c);
                }
            }
            state.opuses.removeIf(o -> o.activityId.equals(a.id));
            return result(true, null);
        }
    }

    /** Takes part in an activity in progress, once, if the activity is open to the user's role. */
    static Object attend(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            State.User user = state.user(uid);
            if (a == null || user == null) {
                return result(false, "No such activity");
            } else if (status(a) != 0) {
                return result(false, "The activity is not in progress");
            } else if (!mayTakePart(user, a) || uid.equals(a.uid)) {
                return result(false, "The activity is not open to you");
            } else if (a.attends.containsKey(uid)) {
                return result(false, "You already take part");
            }
            a.attends.put(uid, now());
            return result(true, null);
        }
    }

    static Object attenders(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            if (a == null) {
                return result(false, "No such activity");
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> e : a.attends.entrySet()) {
                JsonObject attender = new JsonObject();
                attender.addProperty("uid", Long.parseLong(e.getKey()));
                attender.addProperty("name", name(state, e.getKey()));
                attender.addProperty("dateline", e.getValue());
                list.add(attender);
            }
            JsonObject reply = result(true, null);
            reply.add("list", list);
            return reply;
        }
    }

    private static List<State.ActivityReply> repliesOf(State state, String commentId) {
        List<State.ActivityReply> list = new ArrayList<>();
        for (State.ActivityReply r : state.activityReplies) {
            if (r.commentId.equals(commentId)) {
                list.add(0, r);
            }
        }
        return list;
    }

    private static JsonObject reply(State state, State.ActivityReply r) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.parseLong(r.id));
        json.addProperty("uid", Long.parseLong(r.uid));
        json.addProperty("name", name(state, r.uid));
        json.addProperty("replyName", r.replyUid == null ? null : name(state, r.replyUid));
        json.addProperty("content", r.content);
        json.addProperty("createDate", r.createDate);
        return json;
    }

    /** A page of an activity's comments, newest first, each with its three newest replies; the first page also carries the activity's figures. */
    static Object comments(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            if (a == null) {
                return result(false, "The activity has been deleted");
            }
            List<State.ActivityComment> found = new ArrayList<>();
            for (State.ActivityComment c : state.activityComments) {
                if (c.activityId.equals(a.id)) {
                    found.add(0, c);
                }
            }
            int results = 0;
            for (State.Opus o : state.opuses) {
                if (o.activityId.equals(a.id) && !o.result) {
                    results++;
                }
            }
            JsonArray list = new JsonArray();
            for (State.ActivityComment c : page(found, request.param("page"), request.param("limit"))) {
                JsonObject json = new JsonObject();
                json.addProperty("id", Long.parseLong(c.id));
                json.addProperty("uid", Long.parseLong(c.uid));
                json.addProperty("name", name(state, c.uid));
                json.addProperty("content", c.content);
                json.addProperty("dateline", c.dateline);
                JsonArray attachments = new JsonArray();
                for (String p : c.pictures) {
                    attachments.add(picture(p, "image", "jpg"));
                }
                if (c.voice != null) {
                    attachments.add(picture(c.voice, "audio", "amr"));
                    json.addProperty("duration", c.duration);
                }
                json.add("attachments", attachments);
                List<State.ActivityReply> replies = repliesOf(state, c.id);
                json.addProperty("commentCount", replies.size());
                JsonArray shown = new JsonArray();
                for (int r = 0; r < Math.min(3, replies.size()); r++) {
                    shown.add(reply(state, replies.get(r)));
                }
                json.add("comments", shown);
                list.add(json);
            }
            JsonObject reply = result(true, null);
            reply.addProperty("status", status(a));
            reply.addProperty("attend", a.attends.containsKey(uid));
            reply.addProperty("attends", a.attends.size());
            reply.addProperty("discuss", found.size());
            reply.addProperty("results", results);
            reply.addProperty("roles", a.roles);
            reply.addProperty("description", a.description);
            reply.addProperty("publisher", name(state, a.uid));
            reply.add("attachments", new JsonArray());
            reply.add("list", list);
            return reply;
        }
    }

    /** Comments on an activity that has not finished: text, pictures and a voice clip (an .amr file). */
    static Object comment(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            if (a == null || status(a) == 1) {
                return result(false, "Comments on this activity are closed");
            }
            State.ActivityComment c = new State.ActivityComment();
            c.id = state.newId();
            c.activityId = a.id;
            c.uid = request.path.get("uid");
            c.content = request.param("content");
            if (request.param("duration") != null) {
                c.duration = Long.parseLong(request.param("duration"));
            }
            for (StubServer.Upload file : request.files) {
                if (file.name.endsWith(".amr")) {
                    c.voice = state.store(file);
                } else {
                    c.pictures.add(state.store(file));
                }
            }
            c.dateline = now();
            state.activityComments.add(c);
            return result(true, null);
        }
    }

    private static void removeComment(State state, State.ActivityComment c) {
        state.activityComments.remove(c);
        state.activityReplies.removeIf(r -> r.commentId.equals(c.id));
    }

    /** Its author deletes a comment, with its replies. */
    static Object deleteComment(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            for (State.ActivityComment c : state.activityComments) {
                if (c.id.equals(request.path.get("commentId")) && c.activityId.equals(request.path.get("id"))) {
                    if (!c.uid.equals(request.path.get("uid"))) {
                        return result(false, "Only its author deletes a comment");
                    }
                    removeComment(state, c);
                    return result(true, null);
                }
            }
            return result(false, "No such comment");
        }
    }

    /** A reply to an activity's comment, or (replyId) to one of its replies. */
    static Object reply(StubServer.Request request) {
        if (!"activity".equals(request.param("module"))) {
            return null;
        }
        State state = StubServer.state();
        synchronized (state) {
            State.ActivityComment comment = null;
            for (State.ActivityComment c : state.activityComments) {
                if (c.id.equals(request.path.get("commentId"))) {
                    comment = c;
                }
            }
            JsonObject reply = new JsonObject();
            String msg = request.param("msg");
            if (comment == null || msg == null || msg.trim().isEmpty()) {
                reply.addProperty("success", false);
                reply.addProperty("message", comment == null ? "The comment has been deleted" : "Write a reply");
                return reply;
            }
            State.ActivityReply r = new State.ActivityReply();
            r.id = state.newId();
            r.commentId = comment.id;
            r.uid = request.path.get("uid");
            r.content = msg;
            r.createDate = now();
            for (State.ActivityReply other : state.activityReplies) {
                if (other.id.equals(request.param("replyId"))) {
                    r.replyUid = other.uid;
                }
            }
            state.activityReplies.add(r);
            reply.addProperty("success", true);
            reply.add("comment", reply(state, r));
            return reply;
        }
    }

    /** A page of a comment's replies, newest first. */
    static Object replies(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            List<State.ActivityReply> replies = repliesOf(state, request.path.get("commentId"));
            JsonArray list = new JsonArray();
            for (State.ActivityReply r : page(replies, request.path.get("page"), request.param("limit"))) {
                list.add(reply(state, r));
            }
            return list;
        }
    }

    /** Its author deletes a reply. */
    static Object deleteReply(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            boolean removed = state.activityReplies.removeIf(r -> r.id.equals(request.path.get("replyId"))
                    && r.uid.equals(request.path.get("uid")));
            return result(removed, removed ? null : "Only its author deletes a reply");
        }
    }

    /** An activity's works (a page, newest first) or all its achievements. */
    static Object works(StubServer.Request request, boolean result) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            List<State.Opus> found = new ArrayList<>();
            for (State.Opus o : state.opuses) {
                if (o.activityId.equals(request.path.get("id")) && o.result == result) {
                    found.add(0, o);
                }
            }
            JsonArray list = new JsonArray();
            for (State.Opus o : result ? found : page(found, request.param("page"), request.param("limit"))) {
                JsonObject json = new JsonObject();
                json.addProperty("id", o.id);
                json.addProperty("uid", Long.parseLong(o.uid));
                json.addProperty("name", name(state, o.uid));
                json.addProperty("resourceId", o.file);
                json.addProperty("resName", o.name);
                json.addProperty("suffix", o.suffix);
                json.addProperty("praise", o.likes.size());
                json.addProperty("love", o.likes.contains(uid));
                json.addProperty("dateline", o.dateline);
                list.add(json);
            }
            JsonObject reply = result(true, null);
            reply.add("list", list);
            return reply;
        }
    }

    /**
     * A work of one who takes part in the activity (or its publisher, who then takes part too), or
     * (result) an achievement its publisher uploads.
     */
    static Object upload(StubServer.Request request, boolean result) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Activity a = activity(state, request.path.get("id"));
            if (a == null || request.files.isEmpty()) {
                return result(false, "No such activity");
            } else if (!uid.equals(a.uid) && (result || !a.attends.containsKey(uid))) {
                return result(false, result ? "Only its publisher uploads achievements" : "Take part before uploading a work");
            }
            StubServer.Upload file = request.files.get(0);
            State.Opus o = new State.Opus();
            o.id = state.newId();
            o.activityId = a.id;
            o.result = result;
            o.uid = uid;
            o.file = state.store(file);
            int dot = file.name.lastIndexOf('.');
            o.name = dot < 0 ? file.name : file.name.substring(0, dot);
            o.suffix = dot < 0 ? "" : file.name.substring(dot + 1);
            o.dateline = now();
            state.opuses.add(o);
            if (!result && !a.attends.containsKey(uid)) {
                a.attends.put(uid, o.dateline);
            }
            return result(true, null);
        }
    }

    private static State.Opus opus(State state, String id) {
        for (State.Opus o : state.opuses) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Likes a work, or takes the like back. */
    static Object like(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Opus o = opus(state, request.path.get("opusId"));
            if (o == null) {
                return result(false, "The work has been deleted");
            }
            if (!o.likes.remove(uid)) {
                o.likes.add(uid);
            }
            JsonObject reply = result(true, null);
            reply.addProperty("love", o.likes.contains(uid));
            reply.addProperty("praise", o.likes.size());
            return reply;
        }
    }

    /** Its uploader or the activity's publisher deletes a work or an achievement. */
    static Object deleteWork(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Opus o = opus(state, request.path.get("opusId"));
            State.Activity a = o == null ? null : activity(state, o.activityId);
            if (o == null || !uid.equals(o.uid) && (a == null || !uid.equals(a.uid))) {
                return result(false, "Only its uploader or the activity's publisher deletes a work");
            }
            state.opuses.remove(o);
            return result(true, null);
        }
    }
}
