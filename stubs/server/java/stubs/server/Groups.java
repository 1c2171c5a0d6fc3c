// Stub backend (not the real server): group chats (forums): create, members, avatar, rename, settings, leave; activity check-in, a class's course resources.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Groups {

    static void register() {
        StubServer.route("GET", "services/lexin/forum/{uid}/{forumId}/{fieldId}/info", Groups::info);
        StubServer.route("GET", "services/lexin/forum/{uid}/{forumId}/{fieldId}/members", Groups::members);
        StubServer.route("GET", "services/lexin/forum/{uid}/{forumId}/member/ids", Groups::memberIds);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/members", Groups::changeMembers);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/avatar/upload", Groups::changeAvatar);
        StubServer.route("POST", "services/lexin/forum/{uid}/create", Groups::create);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/leave", Groups::leave);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/rename", Groups::rename);
        StubServer.route("POST", "services/lexin/forum/{uid}/{forumId}/{fieldId}/setting", Groups::setting);
        StubServer.route("GET", "services/lexin/career/{uid}/qiandao/{activityId}", Groups::signIn);
        StubServer.route("POST", "services/lexin/course/user/{uid}/resource", Groups::resources);
    }

    private static State.Forum forum(StubServer.Request request) {
        return forum(StubServer.state(), Long.parseLong(request.path.get("forumId")));
    }

    static State.Forum forum(State state, long id) {
        for (State.Forum forum : state.forums) {
            if (forum.id == id) {
                return forum;
            }
        }
        return null;
    }

    private static JsonArray memberList(State.Forum forum, boolean withRole) {
        JsonArray list = new JsonArray();
        for (String id : forum.members) {
            State.User u = StubServer.state().user(id);
            JsonObject m = new JsonObject();
            m.addProperty("uid", id);
            m.addProperty("name", u == null ? id : u.name);
            if (withRole && u != null) {
                m.addProperty("role", u.role);
            }
            list.add(m);
        }
        return list;
    }

    /** A group's name, size and members; memberType 2 for its creator. */
    static Object info(StubServer.Request request) {
        State.Forum forum = forum(request);
        if (forum == null) {
            return null;
        }
        synchronized (StubServer.state()) {
            JsonObject reply = new JsonObject();
            reply.addProperty("name", forum.name);
            reply.addProperty("memberType", request.path.get("uid").equals(forum.creator) ? "2" : "0");
            reply.addProperty("set", forum.settings.getOrDefault(request.path.get("uid"), 0));
            reply.addProperty("total", forum.members.size());
            reply.add("members", memberList(forum, false));
            return reply;
        }
    }

    static Object members(StubServer.Request request) {
        State.Forum forum = forum(request);
        if (forum == null) {
            return null;
        }
        synchronized (StubServer.state()) {
            return memberList(forum, true);
        }
    }

    static Object memberIds(StubServer.Request request) {
        State.Forum forum = forum(request);
        if (forum == null) {
            return null;
        }
        synchronized (StubServer.state()) {
            JsonArray ids = new JsonArray();
            for (String id : forum.members) {
                ids.add(Long.parseLong(id));
            }
            return ids;
        }
    }

    /** Adds the given users to the group, or removes them with remove=true. */
    static Object changeMembers(StubServer.Request request) {
        State.Forum forum = forum(request);
        if (forum == null) {
            return null;
        }
        boolean remove = "true".equals(request.param("remove"));
        synchronized (StubServer.state()) {
            for (String uid : Arrays.asList(request.param("uids").split(","))) {
                if (uid.isEmpty() || StubServer.state().user(uid) == null) {
                    continue;
                }
                if (remove) {
                    forum.members.remove(uid);
                } else if (!forum.members.contains(uid)) {
                    forum.members.add(uid);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("dateline", System.currentTimeMillis() / 1000);
        return reply;
    }

    /** The group's creator sets its avatar to the posted picture. */
    static Object changeAvatar(StubServer.Request request) {
        State.Forum forum = forum(request);
        JsonObject reply = new JsonObject();
        synchronized (StubServer.state()) {
            boolean allowed = forum != null && request.path.get("uid").equals(forum.creator) && !request.files.isEmpty();
            if (allowed) {
                forum.avatar = StubServer.state().store(request.files.get(0));
            }
            reply.addProperty("success", allowed);
        }
        return reply;
    }

    /** A group chat (field 3) of the user and the given users, named after its members. */
    static Object create(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        if (state.user(uid) == null) {
            return Accounts.result(false, "No such user");
        }
        State.Forum forum = new State.Forum();
        forum.fieldId = 3;
        forum.creator = uid;
        forum.members.add(uid);
        List<String> names = new ArrayList<>();
        synchronized (state) {
            for (String id : (uid + "," + request.param("uids")).split(",")) {
                State.User u = state.user(id);
                if (u != null && !forum.members.contains(id)) {
                    forum.members.add(id);
                }
            }
            if (forum.members.size() < 2) {
                return Accounts.result(false, "Pick the people to chat with");
            }
            for (String id : forum.members) {
                names.add(state.user(id).name);
            }
            forum.id = Long.parseLong(state.newId());
            forum.name = String.join(", ", names);
            state.forums.add(forum);
        }
        JsonObject reply = Tabs.forumDto(forum, uid);
        reply.addProperty("success", true);
        return reply;
    }

    /** A member leaves the group; when its creator leaves, the group is disbanded. The reply is "true". */
    static Object leave(StubServer.Request request) {
        State.Forum forum = forum(request);
        String uid = request.path.get("uid");
        if (forum == null || !forum.members.contains(uid)) {
            return "false";
        }
        synchronized (StubServer.state()) {
            if (uid.equals(forum.creator)) {
                StubServer.state().forums.remove(forum);
            } else {
                forum.members.remove(uid);
            }
        }
        return "true";
    }

    /** Its creator renames the group. */
    static Object rename(StubServer.Request request) {
        State.Forum forum = forum(request);
        String name = request.param("name");
        JsonObject reply = new JsonObject();
        boolean done = forum != null && request.path.get("uid").equals(forum.creator) && name != null && !name.isEmpty();
        if (done) {
            forum.name = name;
        }
        reply.addProperty("success", done);
        reply.addProperty("msg", done ? null : "Only the group's creator renames it");
        return reply;
    }

    /** How the member receives the group's messages. */
    static Object setting(StubServer.Request request) {
        State.Forum forum = forum(request);
        String uid = request.path.get("uid");
        JsonObject reply = new JsonObject();
        boolean done = forum != null && forum.members.contains(uid);
        if (done) {
            forum.settings.put(uid, Integer.parseInt(request.param("set")));
        }
        reply.addProperty("success", String.valueOf(done));
        return reply;
    }

    /** Records the user's check-in at an activity (the code of its QR poster). */
    static Object signIn(StubServer.Request request) {
        String uid = request.path.get("uid");
        JsonObject reply = new JsonObject();
        synchronized (StubServer.state()) {
            State.Activity activity = null;
            for (State.Activity a : StubServer.state().activities) {
                if (a.id.equals(request.path.get("activityId"))) {
                    activity = a;
                }
            }
            reply.addProperty("success", activity != null);
            if (activity == null) {
                reply.addProperty("msg", "No such activity");
            } else {
                if (!activity.signedIn.contains(uid)) {
                    activity.signedIn.add(uid);
                }
                reply.addProperty("msg", "Checked in at " + activity.title);
            }
        }
        return reply;
    }

    /** The course resources of the user's class, a page at a time. */
    static Object resources(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        synchronized (state) {
            String classId = state.classOf(state.user(request.path.get("uid")));
            String search = request.param("search");
            for (State.Resource r : state.resources) {
                if (classId != null && classId.equals(r.classId) && (search == null || r.resName.contains(search))) {
                    list.add(Courses.fileDto(r, request.host));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }
}
