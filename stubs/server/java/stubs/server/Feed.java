// Stub backend (not the real server): the class feed: notes and notices published with their pictures, likes, comments and replies, who liked.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A note is seen by the members of its author's classes, a notice by those of the classes it was
 * sent to; each publish (to all those members, the author too), comment and like tells those
 * concerned through a system message (Push).
 */
class Feed {

    static void register() {
        StubServer.route("GET", "services/lexin/feed/{uid}/list", Feed::list);
        StubServer.route("POST", "services/lexin/feed/{uid}/publish", Feed::publish);
        StubServer.route("GET", "services/lexin/feed/{uid}/{id}/detail", Feed::detail);
        StubServer.route("GET", "services/lexin/feed/{uid}/{id}/praise", Feed::praise);
        StubServer.route("GET", "services/lexin/feed/{uid}/{id}/comments", Feed::comments);
        StubServer.route("POST", "services/lexin/user/{uid}/{id}/feedcomment", Feed::comment);
        StubServer.route("GET", "services/lexin/{uid}/praise/{module}/{id}/users", Feed::likers);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The items of the request's page (1 first, 10 items unless it says). */
    static <T> List<T> page(List<T> items, StubServer.Request request) {
        return Tabs.page(items, Tabs.intParam(request, "page", 1), Tabs.intParam(request, "limit", 10));
    }

    static State.Tweet tweet(State state, String id) {
        for (State.Tweet t : state.tweets) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    static boolean isNotice(State.Tweet t) {
        return "notice".equals(t.type);
    }

    /** The members of the classes (teachers, students, parents), the author left out. */
    static Set<String> members(State state, List<String> classIds, String author) {
        Set<String> uids = new LinkedHashSet<>();
        for (State.User u : state.users) {
            for (String classId : state.classesOf(u)) {
                if (classIds.contains(classId) && !u.id.equals(author)) {
                    uids.add(u.id);
                }
            }
        }
        return uids;
    }

    /** Who receives the item: a group's members, or the members of its classes. */
    static Set<String> receivers(State state, State.Tweet t) {
        if (t.forumId != 0) {
            Set<String> uids = new LinkedHashSet<>(Groups.forum(state, t.forumId).members);
            uids.remove(t.uid);
            return uids;
        }
        return members(state, t.classIds, t.uid);
    }

    static boolean sees(State state, State.Tweet t, String uid) {
        return t.uid.equals(uid) || receivers(state, t).contains(uid);
    }

    static JsonObject user(State state, String uid) {
        State.User u = state.user(uid);
        JsonObject j = new JsonObject();
        j.addProperty("uid", uid);
        j.addProperty("name", u == null ? uid : u.name);
        j.addProperty("role", u == null ? null : u.role);
        return j;
    }

    static JsonObject voteJson(State.Vote vote) {
        JsonObject j = new JsonObject();
        j.addProperty("id", vote.id);
        j.addProperty("title", vote.title);
        JsonArray answers = new JsonArray();
        for (State.Answer a : vote.answers) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", a.id);
            answer.addProperty("content", a.content);
            answer.addProperty("count", a.voters.size());
            answers.add(answer);
        }
        j.add("answers", answers);
        return j;
    }

    /** The item as the app reads it (a Tweet), seen by uid. */
    static JsonObject tweetJson(State state, State.Tweet t, String uid) {
        State.User owner = state.user(t.uid);
        JsonObject j = new JsonObject();
        j.addProperty("id", t.id);
        j.addProperty("uid", t.uid);
        j.addProperty("owenerName", owner.name);
        j.addProperty("role", owner.role);
        j.addProperty("type", t.type);
        j.addProperty("module", t.module);
        j.addProperty("title", t.title);
        j.addProperty("words", t.words);
        j.addProperty("createDate", t.createDate);
        j.addProperty("emotionId", t.emotionId);
        List<String> names = new ArrayList<>();
        for (String classId : t.classIds) {
            names.add(state.clazz(classId).name);
        }
        j.addProperty("className", String.join("、", names));
        JsonArray likeUsers = new JsonArray();
        for (String liker : t.likers) {
            likeUsers.add(user(state, liker));
        }
        j.add("likeUsers", likeUsers);
        j.addProperty("praiseCount", t.likers.size());
        j.addProperty("love", t.likers.contains(uid));
        int comments = 0;
        for (State.Comment c : state.comments) {
            comments += c.tweetId.equals(t.id) ? 1 : 0;
        }
        j.addProperty("commentsCount", comments);
        if (!t.pictures.isEmpty()) {
            JsonArray pictures = new JsonArray();
            for (String id : t.pictures) {
                JsonObject picture = new JsonObject();
                picture.addProperty("id", id);
                pictures.add(picture);
            }
            j.addProperty("picturesJson", pictures.toString());
        }
        Set<String> receivers = receivers(state, t);
        int read = 0;
        for (String reader : t.readers) {
            read += receivers.contains(reader) ? 1 : 0;
        }
        j.addProperty("readCount", read);
        j.addProperty("notReadCount", receivers.size() - read);
        j.addProperty("readStatus", t.uid.equals(uid) || t.readers.contains(uid) ? 1 : 0);
        j.addProperty("receipt", t.receipt);
        if (t.vote != null) {
            j.addProperty("voteJson", voteJson(t.vote).toString());
        }
        return j;
    }

    /** The feed items (or notices) that uid sees, newest first, a page of them. */
    static JsonArray tweets(StubServer.Request request, boolean notices, long forumId) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            List<State.Tweet> seen = new ArrayList<>();
            for (State.Tweet t : state.tweets) {
                if (isNotice(t) == notices && t.forumId == forumId && sees(state, t, uid)) {
                    seen.add(t);
                }
            }
            seen.sort(Comparator.comparing((State.Tweet t) -> t.createDate).thenComparing(t -> Long.parseLong(t.id))
                    .reversed());
            JsonArray list = new JsonArray();
            for (State.Tweet t : page(seen, request)) {
                list.add(tweetJson(state, t, uid));
            }
            return list;
        }
    }

    static Object list(StubServer.Request request) {
        return tweets(request, false, 0);
    }

    /** Stores the posted pictures, which the server then serves (Files); other files are left. */
    static List<String> storePictures(State state, StubServer.Request request) {
        List<String> ids = new ArrayList<>();
        for (StubServer.Upload upload : request.files) {
            if (!upload.name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
                continue;
            }
            ids.add(state.store(upload));
        }
        return ids;
    }

    /**
     * Publishes a note, or a notice to the classes in visual (with its vote); answers the new id,
     * "0" when the user may not publish it (a notice: teachers only; a note: where the school's
     * configs allow notes, publishEssay), "-1" for a second mood on one day.
     */
    static Object publish(StubServer.Request request) {
        State state = StubServer.state();
        State.User author = state.user(request.path.get("uid"));
        if (author == null) {
            return "0";
        }
        State.Tweet t = new State.Tweet();
        t.uid = author.id;
        t.type = request.param("type");
        t.module = request.param("module");
        t.title = request.param("title");
        t.words = request.param("words");
        t.emotionId = Tabs.intParam(request, "emotionId", 0);
        t.receipt = Tabs.intParam(request, "receipt", 0);
        t.createDate = now();
        synchronized (state) {
            if (isNotice(t)) {
                if (!"teacher".equals(author.role)) {
                    return "0";
                }
                for (String classId : request.param("visual").split(",")) {
                    if (state.classesOf(author).contains(classId)) {
                        t.classIds.add(classId);
                    }
                }
                if (t.classIds.isEmpty()) {
                    return "0";
                }
                if (request.param("vote") != null) {
                    t.vote = Notices.newVote(state, request.param("vote"));
                }
            } else {
                JsonObject configs = Preload.schoolOf(state, author).configs;
                if (!configs.has("publishEssay") || !configs.get("publishEssay").getAsBoolean()) {
                    return "0";
                }
                t.classIds.addAll(state.classesOf(author));
                if (t.emotionId > 1) {
                    for (State.Tweet other : state.tweets) {
                        if (other.uid.equals(author.id) && other.emotionId > 1
                                && other.createDate.substring(0, 10).equals(t.createDate.substring(0, 10))) {
                            return "-1";
                        }
                    }
                }
            }
            t.id = state.newId();
            t.pictures.addAll(storePictures(state, request));
            state.tweets.add(t);
            // the class's box tells all its members, the author too, who follows it there
            Set<String> members = new LinkedHashSet<>(receivers(state, t));
            members.add(author.id);
            if (isNotice(t)) {
                Push.send(members, "new_notice", author.name + ": " + t.title, null);
            } else {
                Push.send(members, "new_feed", author.name + " wrote in the class circle", null);
            }
        }
        return t.id;
    }

    static Object detail(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Tweet t = tweet(state, request.path.get("id"));
            return t == null || !sees(state, t, uid) ? null : tweetJson(state, t, uid);
        }
    }

    /** Likes the item, or takes the like back; the author hears of a new like. */
    static Object praise(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Tweet t = tweet(state, request.path.get("id"));
            if (t == null || !sees(state, t, uid)) {
                return Notices.msg(false, "The note no longer exists");
            }
            if (!t.likers.remove(uid)) {
                t.likers.add(0, uid);
                if (!t.uid.equals(uid)) {
                    JsonObject extras = user(state, uid);
                    extras.addProperty("tweetId", t.id);
                    Push.send(java.util.Collections.singleton(t.uid), "new_like",
                            state.user(uid).name + " liked your note", extras);
                }
            }
            return Notices.msg(true, null);
        }
    }

    static JsonObject commentJson(State state, State.Comment c) {
        JsonObject j = new JsonObject();
        j.addProperty("id", c.id);
        j.addProperty("tweetId", c.tweetId);
        j.addProperty("module", "feed");
        j.addProperty("content", c.content);
        j.addProperty("createDate", c.createDate);
        j.addProperty("publisherName", state.user(c.uid).name);
        j.addProperty("photoId", c.uid);
        if (c.replyId != null) {
            for (State.Comment parent : state.comments) {
                if (parent.id.equals(c.replyId)) {
                    j.addProperty("parentId", parent.id);
                    j.addProperty("replyName", state.user(parent.uid).name);
                    j.addProperty("replyUid", parent.uid);
                }
            }
        }
        return j;
    }

    /** The item's comments, newest first (as the app adds a new one), a page of them. */
    static Object comments(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = tweet(state, request.path.get("id"));
            if (t == null || !sees(state, t, request.path.get("uid"))) {
                return null;
            }
            List<State.Comment> mine = new ArrayList<>();
            for (State.Comment c : state.comments) {
                if (c.tweetId.equals(t.id)) {
                    mine.add(0, c);
                }
            }
            JsonArray list = new JsonArray();
            for (State.Comment c : page(mine, request)) {
                list.add(commentJson(state, c));
            }
            return list;
        }
    }

    /**
     * A comment on a feed item (module feed; other modules are other areas'), or a reply to one of
     * its comments (replyId); the item's author and the one answered hear of it.
     */
    static Object comment(StubServer.Request request) {
        if (!"feed".equals(request.param("module"))) {
            return null;
        }
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Tweet t = tweet(state, request.path.get("id"));
            String text = request.param("msg");
            if (t == null || !sees(state, t, uid)) {
                return Accounts.result(false, "The note no longer exists");
            }
            if (text == null || text.trim().isEmpty()) {
                return Accounts.result(false, "Write something first");
            }
            State.Comment c = new State.Comment();
            c.id = state.newId();
            c.tweetId = t.id;
            c.uid = uid;
            c.replyId = request.param("replyId");
            c.content = text;
            c.createDate = now();
            state.comments.add(c);
            Set<String> told = new LinkedHashSet<>();
            told.add(t.uid);
            for (State.Comment parent : state.comments) {
                if (parent.id.equals(c.replyId)) {
                    told.add(parent.uid);
                }
            }
            told.remove(uid);
            JsonObject extras = new JsonObject();
            extras.addProperty("tweetId", t.id);
            extras.addProperty("id", c.id);
            extras.addProperty("content", c.content);
            extras.addProperty("name", state.user(uid).name);
            Push.send(told, c.replyId == null ? "new_comment" : "new_reply",
                    state.user(uid).name + ": " + c.content, extras);
            JsonObject comment = new JsonObject();
            comment.addProperty("id", Long.parseLong(c.id));
            comment.addProperty("uid", Long.parseLong(uid));
            comment.addProperty("name", state.user(uid).name);
            comment.addProperty("content", c.content);
            comment.addProperty("createDate", System.currentTimeMillis() / 1000);
            JsonObject reply = Accounts.result(true, null);
            reply.add("comment", comment);
            return reply;
        }
    }

    /** Who liked a feed item or notice, newest first, a page of them. */
    static Object likers(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = tweet(state, request.path.get("id"));
            if (t == null || !sees(state, t, request.path.get("uid"))) {
                return null;
            }
            JsonArray list = new JsonArray();
            for (String liker : page(t.likers, request)) {
                list.add(user(state, liker));
            }
            return list;
        }
    }
}
