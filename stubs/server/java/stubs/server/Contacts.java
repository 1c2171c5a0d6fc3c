// Stub backend (not the real server): a user's contact groups (friends, colleagues, classes' students and parents), profiles and friend requests.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Contacts {

    static void register() {
        StubServer.route("GET", "services/lexin/pm/{uid}/receivers/group/classify", Contacts::contacts);
        StubServer.route("GET", "services/lexin/user/{uid}/space/{suid}/info", Contacts::profile);
        StubServer.route("GET", "services/lexin/user/{uid}/space/{suid}/feed/list", Contacts::feeds);
        StubServer.route("GET", "services/lexin/user/{uid}/space/{suid}/decoration", Contacts::honours);
        StubServer.route("POST", "services/lexin/user/{uid}/update/status", Contacts::updateStatus);
        StubServer.route("GET", "space/{uid}/frontcover", Contacts::cover);
        StubServer.route("POST", "services/lexin/user/{uid}/cover/upload", Contacts::uploadCover);
        StubServer.route("POST", "services/lexin/{uid}/search/users", Contacts::search);
        StubServer.route("POST", "services/lexin/{uid}/friend/{fuid}/apply", Contacts::apply);
        StubServer.route("GET", "services/lexin/friend/{uid}/apply/list", Contacts::applications);
        StubServer.route("GET", "services/lexin/friend/{uid}/apply/deel", Contacts::answer);
        StubServer.route("POST", "services/lexin/{uid}/friend/{fuid}/remove", Contacts::unfriend);
        StubServer.route("GET", "services/lexin/u/{uid}/parents", Contacts::parents);
    }

    /** A student's parents (the users who have the student as a child). */
    static Object parents(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (State.User u : state.users) {
                if (u.children.contains(uid)) {
                    JsonObject parent = new JsonObject();
                    parent.addProperty("id", u.id);
                    parent.addProperty("name", u.name);
                    parent.addProperty("relation", u.relation);
                    list.add(parent);
                }
            }
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("parentsList", list);
        return reply;
    }

    /** Users whose name or account holds the text. */
    static Object search(StubServer.Request request) {
        String text = request.param("search").toLowerCase();
        JsonArray list = new JsonArray();
        synchronized (StubServer.state()) {
            for (State.User u : StubServer.state().users) {
                if (u.name != null && !"system".equals(u.role)
                        && (u.name.toLowerCase().contains(text) || u.username.toLowerCase().contains(text))) {
                    JsonObject hit = member(u);
                    hit.addProperty("uid", u.id);
                    list.add(hit);
                }
            }
        }
        return list;
    }

    /** Asks another user to be friends; the request waits for that user's answer. */
    static Object apply(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.User other = state.user(request.path.get("fuid"));
        synchronized (state) {
            if (user == null || other == null || user == other) {
                return Accounts.result(false, "No such user");
            }
            if (user.friends.contains(other.id)) {
                return Accounts.result(false, other.name + " is your friend already");
            }
            if (application(state, user.id, other.id) == null) {
                State.FriendApply apply = new State.FriendApply();
                apply.id = state.newId();
                apply.from = user.id;
                apply.to = other.id;
                apply.script = request.param("script");
                state.friendApplies.add(apply);
                Push.send(java.util.Collections.singleton(other.id), "new_apply", user.name + " asks to be your friend", null);
            }
        }
        return Accounts.result(true, "Friend request sent to " + other.name);
    }

    /** The friend requests waiting for the user's answer. */
    static Object applications(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (State.FriendApply apply : state.friendApplies) {
                if (apply.to.equals(request.path.get("uid"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", apply.id);
                    item.addProperty("uid", apply.from);
                    item.addProperty("name", state.user(apply.from).name);
                    item.addProperty("script", apply.script);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** Accepts (agree=true) or refuses the user's friend requests with the given ids. */
    static Object answer(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        boolean agree = "true".equals(request.param("agree"));
        List<String> ids = java.util.Arrays.asList(request.param("ids").split(","));
        boolean found = false;
        synchronized (state) {
            for (State.FriendApply apply : new ArrayList<>(state.friendApplies)) {
                if (apply.to.equals(uid) && ids.contains(apply.id)) {
                    found = true;
                    state.friendApplies.remove(apply);
                    if (agree) {
                        befriend(state.user(apply.from), state.user(uid));
                        befriend(state.user(uid), state.user(apply.from));
                        Push.send(java.util.Collections.singleton(apply.from), "apply_success",
                                state.user(uid).name + " accepted your friend request", null);
                    }
                }
            }
        }
        return Accounts.result(found, found ? null : "No such request");
    }

    private static void befriend(State.User user, State.User friend) {
        if (!user.friends.contains(friend.id)) {
            user.friends.add(friend.id);
        }
    }

    /** Ends a friendship, on both sides. */
    static Object unfriend(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.User other = state.user(request.path.get("fuid"));
        synchronized (state) {
            if (user == null || other == null || !user.friends.contains(other.id)) {
                return Accounts.result(false, "Not your friend");
            }
            user.friends.remove(other.id);
            other.friends.remove(user.id);
        }
        return Accounts.result(true, null);
    }

    /** A user's space card, as the viewer (uid) sees it: friendStatus "1" for a friend, "0" asked, else none. */
    static Object profile(StubServer.Request request) {
        State state = StubServer.state();
        State.User viewer = state.user(request.path.get("uid"));
        State.User user = state.user(request.path.get("suid"));
        if (user == null || viewer == null) {
            return Accounts.result(false, "No such user");
        }
        JsonObject reply = Accounts.result(true, null);
        synchronized (state) {
            reply.addProperty("id", user.id);
            reply.addProperty("name", user.name);
            reply.addProperty("role", user.role);
            reply.addProperty("status", user.status);
            State.School school = user.schoolId == null ? null : state.school(user.schoolId);
            reply.addProperty("schoolName", school == null ? null : school.name);
            List<String> names = new ArrayList<>();
            for (String classId : state.classesOf(user)) {
                names.add(state.clazz(classId).name);
            }
            reply.addProperty("classNames", String.join(", ", names));
            reply.add("decoration", honourList(state, user.id, true));
            reply.addProperty("creditGet", String.valueOf(user.creditGet));
            if (viewer.friends.contains(user.id)) {
                reply.addProperty("friendStatus", "1");
            } else if (application(state, viewer.id, user.id) != null) {
                reply.addProperty("friendStatus", "0");
            }
        }
        return reply;
    }

    /**
     * The user's own posts (the notes and notices of the class feed, the class life stream's items),
     * newest first, a page at a time; dateline in seconds.
     */
    static Object feeds(StubServer.Request request) throws java.text.ParseException {
        State state = StubServer.state();
        String suid = request.path.get("suid");
        List<String[]> mine = new ArrayList<>();
        synchronized (state) {
            for (State.Tweet t : state.tweets) {
                if (t.uid.equals(suid)) {
                    mine.add(new String[] {t.createDate, t.id, t.title, t.words});
                }
            }
            for (State.Situation item : state.situations) {
                if (item.uid.equals(suid)) {
                    mine.add(new String[] {item.createDate, item.id, item.title, item.words});
                }
            }
        }
        mine.sort(java.util.Comparator.comparing((String[] item) -> item[0]).reversed());
        int limit = Integer.parseInt(request.param("limit"));
        int from = Math.min(mine.size(), (Integer.parseInt(request.param("page")) - 1) * limit);
        JsonArray list = new JsonArray();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String[] item : mine.subList(from, Math.min(mine.size(), from + limit))) {
            JsonObject feed = new JsonObject();
            feed.addProperty("id", item[1]);
            feed.addProperty("content", item[2] == null || item[2].isEmpty() ? item[3] : item[2] + ": " + item[3]);
            feed.addProperty("dateline", format.parse(item[0]).getTime() / 1000);
            list.add(feed);
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }

    private static JsonArray honourList(State state, String uid, boolean got) {
        JsonArray list = new JsonArray();
        for (State.Honour honour : state.honours) {
            if (honour.owners.contains(uid) == got) {
                JsonObject item = new JsonObject();
                item.addProperty("id", honour.id);
                item.addProperty("name", honour.name);
                item.addProperty("description", honour.description);
                list.add(item);
            }
        }
        return list;
    }

    /** The honour wall: the honours the user got and those not yet got. */
    static Object honours(StubServer.Request request) {
        State state = StubServer.state();
        if (state.user(request.path.get("suid")) == null) {
            return Accounts.result(false, "No such user");
        }
        JsonObject reply = Accounts.result(true, null);
        synchronized (state) {
            reply.add("get", honourList(state, request.path.get("suid"), true));
            reply.add("no", honourList(state, request.path.get("suid"), false));
        }
        return reply;
    }

    /** Sets the user's signature. */
    static Object updateStatus(StubServer.Request request) {
        State.User user = StubServer.state().user(request.path.get("uid"));
        if (user == null) {
            return Accounts.result(false, "No such user");
        }
        user.status = request.param("text");
        return Accounts.result(true, null);
    }

    /** The cover photo of a space: the one the user uploaded, else a plain one. */
    static Object cover(StubServer.Request request) throws java.io.IOException {
        String uid = request.path.get("uid");
        if (StubServer.state().user(uid) == null) {
            return null;
        }
        StubServer.Upload cover = StubServer.state().uploads.get(String.valueOf(StubServer.state().user(uid).cover));
        return cover != null ? new StubServer.Binary(cover.bytes, "image/*") : Files.png(720, 360, "cover" + uid);
    }

    /** The user sets the cover of his space to the posted picture. */
    static Object uploadCover(StubServer.Request request) {
        State.User user = StubServer.state().user(request.path.get("uid"));
        if (user == null || request.files.isEmpty()) {
            return Accounts.result(false, "No picture");
        }
        user.cover = StubServer.state().store(request.files.get(0));
        return Accounts.result(true, null);
    }

    private static JsonObject member(State.User u) {
        JsonObject member = new JsonObject();
        member.addProperty("userId", Long.parseLong(u.id));
        member.addProperty("name", u.name);
        member.addProperty("role", u.role);
        return member;
    }

    /** A group of people: fixed ids 2 to 6 for the top groups, a class's id for its subgroup. */
    private static JsonObject group(long id, String name, List<State.User> users) {
        JsonArray list = new JsonArray();
        for (State.User u : users) {
            list.add(member(u));
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.add("list", list);
        return group;
    }

    private static JsonObject tree(long id, String name, JsonArray childs) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.add("childs", childs);
        return group;
    }

    /** The users of a role in a class (a parent through a child there), but not the user himself. */
    private static List<State.User> inClass(State state, String classId, String role, State.User self) {
        List<State.User> users = new ArrayList<>();
        for (State.User u : state.users) {
            if (u != self && role.equals(u.role) && state.classesOf(u).contains(classId)) {
                users.add(u);
            }
        }
        return users;
    }

    private static List<State.User> users(State state, List<String> ids) {
        List<State.User> users = new ArrayList<>();
        for (String id : ids) {
            State.User u = state.user(id);
            if (u != null) {
                users.add(u);
            }
        }
        return users;
    }

    /**
     * The user's contact groups, as the role sees them: a teacher has friends, colleagues (the
     * school's teachers) and, per class, its students and its parents; a student friends, teachers,
     * parents and classmates; a parent the children's teachers, the children and the other parents.
     */
    static Object contacts(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        JsonArray groups = new JsonArray();
        synchronized (state) {
            List<String> classIds = state.classesOf(user);
            if (!"parent".equals(user.role)) {
                groups.add(group(5, "Friends", users(state, user.friends)));
            }
            if ("teacher".equals(user.role)) {
                List<State.User> colleagues = new ArrayList<>();
                for (State.User u : state.users) {
                    if (u != user && "teacher".equals(u.role) && u.schoolId != null && u.schoolId.equals(user.schoolId)) {
                        colleagues.add(u);
                    }
                }
                groups.add(group(6, "Colleagues", colleagues));
                JsonArray students = new JsonArray();
                JsonArray parents = new JsonArray();
                for (String classId : classIds) {
                    String name = state.clazz(classId).name;
                    students.add(group(Long.parseLong(classId), name, inClass(state, classId, "student", user)));
                    parents.add(group(Long.parseLong(classId + "3"), name, inClass(state, classId, "parent", user)));
                }
                groups.add(tree(4, "My students", students));
                groups.add(tree(3, "Parents", parents));
            } else {
                List<State.User> teachers = new ArrayList<>();
                List<State.User> classmates = new ArrayList<>();
                List<State.User> parents = new ArrayList<>();
                for (String classId : classIds) {
                    for (State.User u : inClass(state, classId, "teacher", user)) {
                        if (!teachers.contains(u)) {
                            teachers.add(u);
                        }
                    }
                    classmates.addAll(inClass(state, classId, "student", user));
                    parents.addAll(inClass(state, classId, "parent", user));
                }
                List<State.User> family = new ArrayList<>();
                for (State.User u : state.users) {
                    if (u.children.contains(user.id)) {
                        family.add(u);
                    }
                }
                if ("student".equals(user.role)) {
                    groups.add(group(2, "My teachers", teachers));
                    groups.add(group(3, "My parents", family));
                    groups.add(group(4, "My classmates", classmates));
                } else {
                    groups.add(group(2, "Class teachers", teachers));
                    groups.add(group(4, "My children", users(state, user.children)));
                    groups.add(group(3, "Parents", parents));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("exGroups", groups);
        return reply;
    }

    /** The waiting friend request from one user to another, or null. */
    static State.FriendApply application(State state, String from, String to) {
        for (State.FriendApply apply : state.friendApplies) {
            if (apply.from.equals(from) && apply.to.equals(to)) {
                return apply;
            }
        }
        return null;
    }
}
