// Stub backend (not the real server): the school's and the district's leXue servers: announcements (categories, columns, read status, comments, attached files), the calendar and the asset lookup of scanned codes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Every call carries the user's leXue token; the school's server is under /lexueserver, the district's under /cloudlexueserver. */
class Announcements {

    static void register() {
        for (String root : new String[] {"lexueserver", "cloudlexueserver"}) {
            boolean cloud = root.startsWith("cloud");
            route(root + "/mobile/infomation/sorts.do", (request, state, user) -> categories(state, cloud));
            route(root + "/mobile/infomation/columnTree.do", Announcements::columns);
            route(root + "/mobile/infomation/news.do", Announcements::list);
            route(root + "/mobile/infomation/infomation.do", Announcements::detail);
            route(root + "/mobile/infomation/readStatus.do", Announcements::readStatus);
            route(root + "/mobile/infomation/comments.do", Announcements::comments);
            route(root + "/mobile/infomation/addComment.do", Announcements::addComment);
            route(root + "/mobile/infomation/supportComment.do", Announcements::support);
            StubServer.route("GET", root + "/ios/common/downloadFile.do", Announcements::download);
            route(root + "/zc/queryAssetInfo.do", Announcements::asset);
            route(root + "/schedule/list.do", (request, state, user) -> calendar(request, state, user, cloud));
        }
    }

    interface UserHandler {
        Object handle(StubServer.Request request, State state, State.User user) throws Exception;
    }

    /** A leXue call: refused (404) without a known token. */
    static void route(String path, UserHandler handler) {
        StubServer.route("POST", path, request -> {
            State.User user = Preload.leXueUser(request);
            return user == null ? null : handler.handle(request, StubServer.state(), user);
        });
    }

    /**
     * The district's categories on the district's server, the school's on the school's; appIds (a
     * cloud school, or the district's app) or menuIds only name the listing the app asks by.
     */
    static Object categories(State state, boolean cloud) {
        JsonArray list = new JsonArray();
        for (State.AnnouncementCategory category : state.announcementCategories) {
            if (category.cloud == cloud) {
                JsonObject item = new JsonObject();
                item.addProperty("id", category.code);
                item.addProperty("name", category.name);
                item.addProperty("code", category.code);
                list.add(item);
            }
        }
        return list;
    }

    /** The first of the items that passes the test, or null. */
    static <T> T find(List<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    static State.AnnouncementCategory category(State state, String code) {
        return find(state.announcementCategories, category -> category.code.equals(code));
    }

    /** The category's columns, each with the number of its announcements the user has not opened. */
    static Object columns(StubServer.Request request, State state, State.User user) {
        State.AnnouncementCategory category = category(state, request.param("code"));
        if (category == null) {
            return null;
        }
        JsonArray tree = new JsonArray();
        JsonObject unread = new JsonObject();
        for (State.Column column : category.columns) {
            JsonObject node = new JsonObject();
            node.addProperty("id", column.id);
            node.addProperty("name", column.name);
            tree.add(node);
            int count = 0;
            for (State.Announcement a : state.announcements) {
                count += a.columnId.equals(column.id) && !a.readBy.contains(user.id) ? 1 : 0;
            }
            unread.addProperty(column.id, String.valueOf(count));
        }
        JsonObject reply = new JsonObject();
        reply.add("treeNode", tree);
        reply.add("notReadMap", unread);
        return reply;
    }

    /** The announcements of a column, or of the whole category, newest first, from start on. */
    static Object list(StubServer.Request request, State state, State.User user) {
        State.AnnouncementCategory category = category(state, request.param("code"));
        String columnId = request.param("columnId");
        List<State.Announcement> found = new ArrayList<>();
        for (State.Announcement a : state.announcements) {
            boolean inCategory = false;
            for (State.Column column : category == null ? new ArrayList<State.Column>() : category.columns) {
                inCategory |= column.id.equals(a.columnId);
            }
            if (columnId != null ? columnId.equals(a.columnId) : inCategory) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((State.Announcement a) -> a.scrq).reversed());
        int start = Integer.parseInt(request.param("start"));
        int end = Math.min(found.size(), start + Integer.parseInt(request.param("pageSize")));
        JsonArray list = new JsonArray();
        for (State.Announcement a : found.subList(Math.min(start, end), end)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", a.id);
            item.addProperty("title", a.title);
            item.addProperty("username", state.user(a.uid).name);
            item.addProperty("scrq", a.scrq);
            list.add(item);
        }
        return list;
    }

    static State.Announcement announcement(State state, String id) {
        return find(state.announcements, a -> a.id.equals(id));
    }

    /** The whole announcement; opening it marks it read by the user. */
    static Object detail(StubServer.Request request, State state, State.User user) {
        State.Announcement a = announcement(state, request.param("infomationId"));
        if (a == null) {
            return null;
        }
        synchronized (state) {
            if (!a.readBy.contains(user.id)) {
                a.readBy.add(user.id);
            }
        }
        JsonArray files = new JsonArray();
        for (State.AnnouncementFile file : a.files) {
            JsonObject item = new JsonObject();
            item.addProperty("name", file.name);
            item.addProperty("path", file.path);
            item.addProperty("size", file.content.getBytes(StandardCharsets.UTF_8).length);
            files.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", a.id);
        reply.addProperty("title", a.title);
        reply.addProperty("content", a.content);
        reply.addProperty("username", state.user(a.uid).name);
        reply.addProperty("scrq", a.scrq);
        reply.add("files", files);
        return reply;
    }

    /** Of the author's school's members, how many have opened the announcement and how many not. */
    static Object readStatus(StubServer.Request request, State state, State.User user) {
        State.Announcement a = announcement(state, request.param("infomationId"));
        if (a == null) {
            return null;
        }
        String schoolId = state.user(a.uid).schoolId;
        int read = 0;
        int unread = 0;
        for (State.User member : state.users) {
            if (schoolId.equals(member.schoolId)) {
                read += a.readBy.contains(member.id) ? 1 : 0;
                unread += a.readBy.contains(member.id) ? 0 : 1;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("readNum", read);
        reply.addProperty("unreadNum", unread);
        return reply;
    }

    /** The comments: "parent" holds the first-level ones with their replies nested in "childlist", "all" every one. */
    static Object comments(StubServer.Request request, State state, State.User user) {
        String id = request.param("infomationId");
        JsonArray parents = new JsonArray();
        JsonArray all = new JsonArray();
        for (State.AnnouncementComment comment : state.announcementComments) {
            if (comment.announcementId.equals(id)) {
                all.add(comment(state, comment, user, false));
                if (comment.parentId == null) {
                    parents.add(comment(state, comment, user, true));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("lenght", String.valueOf(all.size()));
        reply.add("parent", parents);
        reply.add("all", all);
        return reply;
    }

    private static JsonObject comment(State state, State.AnnouncementComment comment, State.User user, boolean withReplies) {
        JsonObject item = new JsonObject();
        item.addProperty("id", comment.id);
        item.addProperty("parentId", comment.parentId);
        item.addProperty("userId", comment.uid);
        item.addProperty("username", state.user(comment.uid).name);
        item.addProperty("content", comment.content);
        item.addProperty("scrq", comment.scrq);
        item.addProperty("supportNum", comment.supporters.size());
        item.addProperty("supportCheck", comment.supporters.contains(user.id));
        if (withReplies) {
            JsonArray replies = new JsonArray();
            for (State.AnnouncementComment reply : state.announcementComments) {
                if (comment.id.equals(reply.parentId)) {
                    replies.add(comment(state, reply, user, true));
                }
            }
            item.add("childlist", replies);
        }
        return item;
    }

    /** A comment on the announcement, or a reply to the comment parentId. */
    static Object addComment(StubServer.Request request, State state, State.User user) {
        State.Announcement a = announcement(state, request.param("infomationId"));
        String content = request.param("content");
        if (a == null || content == null || content.trim().isEmpty()) {
            return Accounts.result(false, "Nothing to post");
        }
        State.AnnouncementComment comment = new State.AnnouncementComment();
        comment.id = state.newId();
        comment.announcementId = a.id;
        String parentId = request.param("parentId");
        comment.parentId = parentId == null || parentId.isEmpty() ? null : parentId;
        comment.uid = user.id;
        comment.content = content;
        comment.scrq = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        synchronized (state) {
            state.announcementComments.add(comment);
        }
        return Accounts.result(true, null);
    }

    /** Likes the comment, or takes the user's like back. */
    static Object support(StubServer.Request request, State state, State.User user) {
        for (State.AnnouncementComment comment : state.announcementComments) {
            if (comment.id.equals(request.param("commentId"))) {
                synchronized (state) {
                    if (!comment.supporters.remove(user.id)) {
                        comment.supporters.add(user.id);
                    }
                }
                return Accounts.result(true, null);
            }
        }
        return Accounts.result(false, "No such comment");
    }

    /**
     * The school's (or the district's) calendar events that start from startDate to endDate ("yyyy-MM-dd"); the
     * school's also holds the lessons of the user's classes on each school day.
     */
    static Object calendar(StubServer.Request request, State state, State.User user, boolean cloud) {
        JsonArray data = new JsonArray();
        for (State.CalendarEvent event : state.calendarEvents) {
            String day = event.startTime.substring(0, 10);
            if (event.cloud == cloud && day.compareTo(request.param("startDate")) >= 0
                    && day.compareTo(request.param("endDate")) <= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("id", event.id);
                item.addProperty("title", event.title);
                item.addProperty("content", event.content);
                item.addProperty("startTime", event.startTime);
                item.addProperty("endTime", event.endTime);
                data.add(item);
            }
        }
        if (!cloud) {
            data.addAll(Timetable.lessons(state, state.classesOf(user), request.param("startDate"), request.param("endDate")));
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("data", data);
        return reply;
    }

    static State.Asset asset(State state, String lsh) {
        return find(state.assets, asset -> asset.lsh.equals(lsh));
    }

    private static JsonObject assetDto(State state, State.Asset asset) {
        State.Asset room = asset.room == null ? null : asset(state, asset.room);
        JsonObject item = new JsonObject();
        item.addProperty("name", "zc");
        item.addProperty("lsh", asset.lsh);
        item.addProperty("zcmc", asset.name);
        item.addProperty("ggxh", asset.model);
        item.addProperty("cfdd", room == null ? null : room.name);
        item.addProperty("syr", asset.keeper);
        return item;
    }

    /** A scanned code: an asset ("zc"), a room ("fj", its assets page by page, 10 a page), a device (no name); else name "". */
    static Object asset(StubServer.Request request, State state, State.User user) {
        State.Asset asset = asset(state, request.param("lsh"));
        JsonObject reply = new JsonObject();
        if (asset == null) {
            reply.addProperty("name", "");
        } else if (asset.kind.equals("zc")) {
            reply = assetDto(state, asset);
        } else if (asset.kind.equals("fj")) {
            List<State.Asset> inRoom = new ArrayList<>();
            for (State.Asset a : state.assets) {
                if (asset.lsh.equals(a.room)) {
                    inRoom.add(a);
                }
            }
            JsonArray list = new JsonArray();
            String page = request.param("page");
            for (State.Asset a : Tabs.page(inRoom, page == null ? 1 : Integer.parseInt(page), 10)) {
                list.add(assetDto(state, a));
            }
            reply.addProperty("name", "fj");
            reply.addProperty("fjmc", asset.name);
            reply.addProperty("total", inRoom.size());
            reply.add("list", list);
        } else {
            reply.addProperty("sbmc", asset.name);
            reply.addProperty("sbzt", asset.status);
        }
        return reply;
    }

    /** An attached file by its path. */
    static Object download(StubServer.Request request) {
        for (State.Announcement a : StubServer.state().announcements) {
            for (State.AnnouncementFile file : a.files) {
                if (file.path.equals(request.param("path"))) {
                    return new StubServer.Binary(file.content.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
                }
            }
        }
        return null;
    }
}
