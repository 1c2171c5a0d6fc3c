// Stub backend (not the real server): class notices (receivers, reading, who read class by class, reminders), their votes, and the notices of a group chat.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Notices are feed items of type "notice" (Feed publishes the class notices). */
class Notices {

    static void register() {
        StubServer.route("GET", "services/lexin/user/{uid}/class/user/receivers", Notices::receivers);
        StubServer.route("GET", "services/lexin/clazz/{uid}/notice/list", Notices::list);
        StubServer.route("GET", "services/lexin/clazz/{uid}/notice/simple/{id}/detail", Notices::detail);
        StubServer.route("GET", "services/lexin/clazz/{uid}/notice/{id}/read/class/list", Notices::readClasses);
        StubServer.route("GET", "services/lexin/clazz/notice/{id}/leak/pm", Notices::remind);
        StubServer.route("POST", "services/lexin/clazz/{uid}/save/{id}/{voteId}/answer", Notices::vote);
        StubServer.route("GET", "services/lexin/user/{uid}/refresh/{id}/vote", Notices::refreshVote);
        StubServer.route("GET", "services/lexin/clazz/{uid}/notice/{id}/vote/{answerId}/users", Notices::voters);
        StubServer.route("GET", "services/lexin/forum/{uid}/{forumId}/notice/list", Notices::groupList);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/notice/publish", Notices::groupPublish);
    }

    static JsonObject msg(boolean success, String msg) {
        JsonObject result = Accounts.result(success, msg);
        result.addProperty("msg", msg);
        return result;
    }

    /** A vote from the publish form's JSON (title, answers' content). */
    static State.Vote newVote(State state, String json) {
        JsonObject form = JsonParser.parseString(json).getAsJsonObject();
        State.Vote vote = new State.Vote();
        vote.id = state.newId();
        vote.title = form.get("title").getAsString();
        for (JsonElement element : form.getAsJsonArray("answers")) {
            State.Answer answer = new State.Answer();
            answer.id = state.newId();
            answer.content = element.getAsJsonObject().get("content").getAsString();
            vote.answers.add(answer);
        }
        return vote;
    }

    /** A notice that uid sees, or null. */
    static State.Tweet notice(State state, String id, String uid) {
        State.Tweet t = Feed.tweet(state, id);
        return t != null && Feed.isNotice(t) && (uid == null || Feed.sees(state, t, uid)) ? t : null;
    }

    static JsonObject receiver(State state, String uid, boolean checked) {
        JsonObject r = new JsonObject();
        r.addProperty("id", uid);
        r.addProperty("name", state.user(uid).name);
        r.addProperty("isChecked", checked);
        return r;
    }

    /** The user's classes, each with its other members, to send a notice to. */
    static Object receivers(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.User user = state.user(request.path.get("uid"));
            if (user == null) {
                return null;
            }
            JsonArray groups = new JsonArray();
            for (String classId : state.classesOf(user)) {
                JsonArray list = new JsonArray();
                for (String uid : Feed.members(state, Arrays.asList(classId), user.id)) {
                    list.add(receiver(state, uid, false));
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", classId);
                group.addProperty("name", state.clazz(classId).name);
                group.add("list", list);
                groups.add(group);
            }
            return groups;
        }
    }

    static Object list(StubServer.Request request) {
        return Feed.tweets(request, true, 0);
    }

    /** The notice, read now by its receiver. */
    static Object detail(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), uid);
            if (t == null) {
                return null;
            }
            if (!t.uid.equals(uid) && !t.readers.contains(uid)) {
                t.readers.add(uid);
            }
            return Feed.tweetJson(state, t, uid);
        }
    }

    /** Class by class, who received the notice and whether each has read it. */
    static Object readClasses(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), request.path.get("uid"));
            if (t == null) {
                return null;
            }
            JsonArray groups = new JsonArray();
            for (String classId : t.classIds) {
                JsonArray list = new JsonArray();
                int read = 0;
                for (String uid : Feed.members(state, Arrays.asList(classId), t.uid)) {
                    boolean checked = t.readers.contains(uid);
                    read += checked ? 1 : 0;
                    list.add(receiver(state, uid, checked));
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", classId);
                group.addProperty("name", state.clazz(classId).name);
                group.addProperty("checkedCount", read);
                group.add("list", list);
                groups.add(group);
            }
            return groups;
        }
    }

    /** Reminds those who have not read the notice yet. */
    static Object remind(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), null);
            if (t == null) {
                return msg(false, "The notice no longer exists");
            }
            List<String> unread = new ArrayList<>(Feed.receivers(state, t));
            unread.removeAll(t.readers);
            if (unread.isEmpty()) {
                return msg(false, "Everyone has read the notice");
            }
            Push.send(unread, "new_pm", "Please read the notice: " + t.title, null);
            return msg(true, "Reminded " + unread.size());
        }
    }

    static JsonObject voteReply(State.Tweet t) {
        JsonObject reply = Accounts.result(true, null);
        reply.add("vote", Feed.voteJson(t.vote));
        return reply;
    }

    /** A receiver's vote: the answers chosen, once; the reply holds the new counts. */
    static Object vote(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), uid);
            if (t == null || t.vote == null || !t.vote.id.equals(request.path.get("voteId"))) {
                return Accounts.result(false, "The vote no longer exists");
            }
            String answerIds = request.param("answerIds");
            if (answerIds == null || answerIds.isEmpty()) {
                return Accounts.result(false, "Choose an answer first");
            }
            for (State.Answer answer : t.vote.answers) {
                if (answer.voters.contains(uid)) {
                    return Accounts.result(false, "You have voted already");
                }
            }
            List<String> chosen = Arrays.asList(answerIds.split(","));
            for (State.Answer answer : t.vote.answers) {
                if (chosen.contains(answer.id)) {
                    answer.voters.add(uid);
                }
            }
            return voteReply(t);
        }
    }

    static Object refreshVote(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), request.path.get("uid"));
            return t == null || t.vote == null ? Accounts.result(false, "The vote no longer exists") : voteReply(t);
        }
    }

    /** Who chose the answer. */
    static Object voters(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Tweet t = notice(state, request.path.get("id"), request.path.get("uid"));
            if (t == null || t.vote == null) {
                return Accounts.result(false, "The vote no longer exists");
            }
            JsonArray users = new JsonArray();
            for (State.Answer answer : t.vote.answers) {
                if (answer.id.equals(request.path.get("answerId"))) {
                    for (String voter : answer.voters) {
                        JsonObject user = Feed.user(state, voter);
                        user.addProperty("uid", Long.parseLong(voter));
                        users.add(user);
                    }
                }
            }
            JsonObject reply = Accounts.result(true, null);
            reply.add("users", users);
            return reply;
        }
    }

    static Object groupList(StubServer.Request request) {
        return Feed.tweets(request, true, Long.parseLong(request.path.get("forumId")));
    }

    /** A group's creator publishes a notice (title, words, pictures and files) to its members. */
    static Object groupPublish(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Forum forum = Groups.forum(state, Long.parseLong(request.path.get("forumId")));
            if (forum == null || !uid.equals(forum.creator)) {
                return Accounts.result(false, "Only the group's creator publishes notices");
            }
            State.Tweet t = new State.Tweet();
            t.id = state.newId();
            t.uid = uid;
            t.type = "notice";
            t.module = "notice";
            t.forumId = forum.id;
            t.title = request.param("title");
            t.words = request.param("words");
            t.createDate = Feed.now();
            t.pictures.addAll(Feed.storePictures(state, request));
            state.tweets.add(t);
            Set<String> members = Feed.receivers(state, t);
            Push.sendToGroup(forum, members, "notice", state.user(uid).name + " published a notice: " + t.title, null);
            return Accounts.result(true, null);
        }
    }
}
