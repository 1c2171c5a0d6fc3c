// Stub backend (not the real server): what the five home tabs load: letters, apps and their messages, the Me card, a child's class life, today's lessons, chat history.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Tabs {

    static void register() {
        StubServer.route("GET", "services/lexin/letter/{uid}/list", Tabs::letters);
        StubServer.route("GET", "services/lexin/app/{uid}/list", Tabs::apps);
        StubServer.route("GET", "services/lexin/app/{uid}/msg/list", Tabs::appMessages);
        StubServer.route("POST", "services/lexin/app/{uid}/msg/{msgId}/read", Tabs::readAppMessage);
        StubServer.route("GET", "services/lexin/app/{uid}/category/list", Tabs::categories);
        StubServer.route("GET", "services/lexin/app/{uid}/category/{categoryId}/list", Tabs::childCategories);
        StubServer.route("GET", "services/lexin/user/{uid}/signature", Tabs::signature);
        StubServer.route("GET", "services/lexin/course/user/{uid}/child/status/list", Tabs::situations);
        StubServer.route("GET", "services/lexin/u/{uid}/today/scheduler", Tabs::scheduler);
        StubServer.route("GET", "services/lexin/im/{uid}/synchronizationChatRecord", Tabs::chatRecords);
    }

    static int intParam(StubServer.Request request, String name, int def) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    /** The items of the 1-based page. */
    static <T> List<T> page(List<T> items, int page, int limit) {
        int from = Math.min(items.size(), (page - 1) * limit);
        return items.subList(from, Math.min(items.size(), from + limit));
    }

    static JsonObject forumDto(State.Forum forum, String uid) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", forum.id);
        dto.addProperty("forumId", forum.id);
        dto.addProperty("fieldId", forum.fieldId);
        dto.addProperty("groupId", String.valueOf(forum.id));
        dto.addProperty("name", forum.name);
        dto.addProperty("total", forum.members.size());
        dto.addProperty("memberType", uid.equals(forum.creator) ? "2" : "0");
        dto.addProperty("set", forum.settings.getOrDefault(uid, 0));
        return dto;
    }

    /** Letters to the user, newest first; flag -1 all, 0 unread, 1 read. */
    static Object letters(StubServer.Request request) {
        String uid = request.path.get("uid");
        int flag = intParam(request, "flag", -1);
        List<State.Letter> mine = new ArrayList<>();
        for (State.Letter letter : StubServer.state().letters) {
            if (letter.to.equals(uid) && (flag < 0 || letter.read == (flag == 1))) {
                mine.add(letter);
            }
        }
        mine.sort(Comparator.comparing((State.Letter l) -> l.sendTime).reversed());
        JsonArray list = new JsonArray();
        for (State.Letter letter : page(mine, intParam(request, "page", 1), intParam(request, "limit", 20))) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", letter.id);
            bean.addProperty("senderName", letter.senderName);
            bean.addProperty("content", letter.content);
            bean.addProperty("sendTime", letter.sendTime);
            bean.addProperty("isread", letter.read ? 0 : 1); // the app takes 1 for a new letter
            list.add(bean);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static State.App app(State state, String id) {
        for (State.App app : state.apps) {
            if (app.id.equals(id)) {
                return app;
            }
        }
        return null;
    }

    static String appUrl(String host, State.App app) {
        return "http://" + host + "/pages/app/" + app.id;
    }

    /** The apps on the user's tab (the school's and those added from the store), with the user's leXue token and servers. */
    static Object apps(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        State.School school = Preload.schoolOf(state, user);
        JsonArray list = new JsonArray();
        for (State.App app : state.apps) {
            if (!"cloud".equals(app.type) || app.addedBy.contains(user.id)) {
                list.add(Apps.appDto(state, app, user, request.host));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("token", Preload.token(user.id));
        reply.addProperty("schoolhost", school.schoolhost);
        reply.addProperty("districthost", school.districthost);
        reply.add("list", list);
        return reply;
    }

    static JsonObject appMsg(State state, State.AppMessage message, String host) {
        State.App app = app(state, message.appId);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", message.id);
        bean.addProperty("appId", message.appId);
        bean.addProperty("appName", app.name);
        bean.addProperty("appProperty", app.appProperty);
        bean.addProperty("appStatus", Apps.authorised(app, state.user(message.uid)) ? 0 : -1);
        bean.addProperty("icon", appUrl(host, app) + "/icon");
        bean.addProperty("url", appUrl(host, app));
        bean.addProperty("message", message.message);
        bean.addProperty("sendTime", message.sendTime);
        bean.addProperty("isRead", message.read ? 1 : 0);
        return bean;
    }

    /** The user's app messages (of one app when appId is given), newest first. */
    static Object appMessages(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        String appId = request.param("appId");
        List<State.AppMessage> mine = new ArrayList<>();
        int unread = 0;
        for (State.AppMessage message : state.appMessages) {
            if (message.uid.equals(uid) && (appId == null || appId.equals(message.appId))) {
                mine.add(message);
                unread += message.read ? 0 : 1;
            }
        }
        mine.sort(Comparator.comparing((State.AppMessage m) -> m.sendTime).reversed());
        JsonArray list = new JsonArray();
        for (State.AppMessage message : page(mine, intParam(request, "page", 1), intParam(request, "limit", 20))) {
            list.add(appMsg(state, message, request.host));
        }
        JsonObject reply = Accounts.result(true, null);
        reply.addProperty("count", unread);
        reply.add("list", list);
        return reply;
    }

    static Object readAppMessage(StubServer.Request request) {
        for (State.AppMessage message : StubServer.state().appMessages) {
            if (message.id.equals(request.path.get("msgId")) && message.uid.equals(request.path.get("uid"))) {
                message.read = true;
                return Accounts.result(true, null);
            }
        }
        return Accounts.result(false, "No such message");
    }

    /** One category per kind of app, counting the user's unread messages of its apps. */
    static Object categories(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        Set<String> types = new LinkedHashSet<>();
        for (State.App app : state.apps) {
            types.add(app.type);
        }
        JsonArray list = new JsonArray();
        int order = 0;
        for (String type : types) {
            int unread = 0;
            for (State.AppMessage message : state.appMessages) {
                State.App app = app(state, message.appId);
                if (message.uid.equals(uid) && !message.read && type.equals(app.type)) {
                    unread++;
                }
            }
            JsonObject category = new JsonObject();
            category.addProperty("id", type);
            category.addProperty("text", Character.toUpperCase(type.charAt(0)) + type.substring(1));
            category.addProperty("count", unread);
            category.addProperty("deletable", false);
            category.addProperty("loaded", false);
            category.addProperty("orderno", order++);
            category.addProperty("sys", true);
            list.add(category);
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }

    /** The apps of a category (a kind of app). */
    static Object childCategories(StubServer.Request request) {
        JsonArray list = new JsonArray();
        for (State.App app : StubServer.state().apps) {
            if (app.type.equals(request.path.get("categoryId"))) {
                JsonObject child = new JsonObject();
                child.addProperty("id", app.id);
                child.addProperty("NAME", app.name);
                child.addProperty("appType", app.type);
                list.add(child);
            }
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }

    /** The Me card: signature and credit (level per 100 points, points left to the next level). */
    static Object signature(StubServer.Request request) {
        State.User user = StubServer.state().user(request.path.get("uid"));
        if (user == null) {
            return Accounts.result(false, "No such user");
        }
        JsonObject reply = Accounts.result(true, null);
        reply.addProperty("status", user.status);
        reply.addProperty("creditGet", String.valueOf(user.creditGet));
        reply.addProperty("creditLast", String.valueOf(100 - user.creditGet % 100));
        reply.addProperty("creditLevel", String.valueOf(user.creditGet / 100 + 1));
        reply.addProperty("decorationCount", String.valueOf(
                StubServer.state().honours.stream().filter(honour -> honour.owners.contains(user.id)).count()));
        reply.addProperty("lbCount", user.lbCount);
        return reply;
    }

    /**
     * The life stream of the user's (children's) classes, newest first: after minIdNotIncludeSelf
     * (newer) or before maxIdNotIncludeSelf (older), limit items.
     */
    static Object situations(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        List<String> classIds = state.classesOf(user);
        String min = request.param("minIdNotIncludeSelf");
        String max = request.param("maxIdNotIncludeSelf");
        List<State.Situation> items = new ArrayList<>();
        for (State.Situation item : state.situations) {
            long id = Long.parseLong(item.id);
            if (classIds.contains(item.classId) && (min == null || id > Long.parseLong(min))
                    && (max == null || id < Long.parseLong(max))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((State.Situation s) -> Long.parseLong(s.id)).reversed());
        JsonArray list = new JsonArray();
        for (State.Situation item : page(items, 1, intParam(request, "limit", 10))) {
            State.User owner = state.user(item.uid);
            JsonObject tweet = new JsonObject();
            tweet.addProperty("id", item.id);
            tweet.addProperty("uid", item.uid);
            tweet.addProperty("owenerName", owner == null ? null : owner.name);
            tweet.addProperty("role", owner == null ? null : owner.role);
            tweet.addProperty("type", item.type);
            tweet.addProperty("title", item.title);
            tweet.addProperty("words", item.words);
            tweet.addProperty("createDate", item.createDate);
            tweet.addProperty("className", state.clazz(item.classId).name);
            JsonObject extras = new JsonObject();
            extras.addProperty("classId", item.classId);
            JsonArray pictures = new JsonArray();
            for (String id : item.pictures) {
                JsonObject picture = new JsonObject();
                picture.addProperty("id", id);
                pictures.add(picture);
            }
            tweet.add("pictures", pictures);
            if (item.typeId != null) {
                tweet.addProperty("typeId", item.typeId);
                extras.addProperty("needPay", String.valueOf(item.needPay));
            }
            tweet.add("extras", extras);
            list.add(tweet);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Today's lessons of the user's (children's) classes, in time order. */
    static Object scheduler(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        List<String> classIds = state.classesOf(user);
        List<State.Lesson> lessons = new ArrayList<>();
        for (State.Lesson lesson : state.lessons) {
            if (classIds.contains(lesson.classId)) {
                lessons.add(lesson);
            }
        }
        lessons.sort(Comparator.comparing((State.Lesson l) -> l.startTime));
        JsonArray list = new JsonArray();
        for (State.Lesson lesson : lessons) {
            JsonObject bean = new JsonObject();
            bean.addProperty("section", lesson.section);
            bean.addProperty("courseName", lesson.courseName);
            bean.addProperty("className", classIds.size() > 1 ? state.clazz(lesson.classId).name : null);
            bean.addProperty("startTime", lesson.startTime);
            bean.addProperty("endTime", lesson.endTime);
            list.add(bean);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * The user's chat messages kept here (own and group ones), oldest first, from minMesId (the oldest of the app's
     * latest messages) on; when the server does not know it, the last mesCount messages.
     */
    static Object chatRecords(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        List<State.ChatRecord> mine = new ArrayList<>();
        for (State.ChatRecord record : state.chatRecords) {
            if (record.fid.equals(uid) || record.tid.equals(uid) || Chat.inGroupOf(state, record, uid)) {
                mine.add(record);
            }
        }
        mine.sort(Comparator.comparingLong((State.ChatRecord r) -> r.scrq));
        int from = Math.max(0, mine.size() - intParam(request, "mesCount", 10));
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).msgId.equals(request.param("minMesId"))) {
                from = i;
            }
        }
        JsonArray list = new JsonArray();
        for (State.ChatRecord record : mine.subList(from, mine.size())) {
            // the name of the other party: the sender, or the receiver of the user's own private message
            State.User other = state.user(record.fid.equals(uid) && Chat.forumId(record.msg) == null ? record.tid : record.fid);
            JsonObject bean = new JsonObject();
            bean.addProperty("msg_id", record.msgId);
            bean.addProperty("msg", record.msg);
            bean.addProperty("scrq", record.scrq);
            bean.addProperty("fid", Long.parseLong(record.fid));
            bean.addProperty("tid", record.tid);
            bean.addProperty("name", other == null ? null : other.name);
            list.add(bean);
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }
}
