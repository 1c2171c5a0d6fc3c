// Stub backend (not the real server): the online disk of the school's and the district's leXue servers: each user's folders and files, files shared between users (received, saved, deleted, forwarded) and their downloads.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Each server (cloud: the district's) keeps its own entries; a user sees his own and those shared
 * with him. Calls carry the user's leXue token (Announcements.route); the download carries none.
 */
class Disk {

    /** The top folder of every user's disk. */
    static final String TOP = "document";

    interface DiskHandler {
        Object handle(StubServer.Request request, State state, State.User user, boolean cloud) throws Exception;
    }

    static void register() {
        for (String root : new String[] {"lexueserver", "cloudlexueserver"}) {
            boolean cloud = root.startsWith("cloud");
            route(root + "/resource/personal/folder/content.do", cloud, Disk::folder);
            route(root + "/resource/rcvd/list.do", cloud, Disk::received);
            route(root + "/resource/share.do", cloud, Disk::share);
            route(root + "/resource/shift.do", cloud, Disk::save);
            route(root + "/resource/rcvd/delete.do", cloud, Disk::delete);
            route(root + "/desktop/resource/getDesktopShareDetail.do", cloud, Disk::detail);
            StubServer.route("GET", root + "/resource/file/download.do", request -> download(request, cloud));
        }
    }

    private static void route(String path, boolean cloud, DiskHandler handler) {
        Announcements.route(path, (request, state, user) -> handler.handle(request, state, user, cloud));
    }

    static State.DiskEntry entry(State state, String id, boolean cloud) {
        for (State.DiskEntry e : state.diskEntries) {
            if (e.id.equals(id) && e.cloud == cloud) {
                return e;
            }
        }
        return null;
    }

    /** The ids that the parameters (file ids and folder ids, each comma separated) name. */
    private static List<String> ids(StubServer.Request request, String... names) {
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            String value = request.param(name);
            if (value != null && !value.isEmpty()) {
                for (String id : value.split(",")) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static JsonObject status(boolean done, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", done ? "1" : "0");
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject dto(State.DiskEntry e) {
        JsonObject item = new JsonObject();
        item.addProperty("id", e.id);
        if (e.folder) {
            item.addProperty("folderName", e.name);
        } else {
            item.addProperty("fileName", e.name);
            item.addProperty("fileType", e.name.substring(e.name.lastIndexOf('.') + 1).toLowerCase());
            item.addProperty("fileSize", e.text.getBytes(StandardCharsets.UTF_8).length);
        }
        item.addProperty("scrq", e.scrq);
        return item;
    }

    private static JsonObject list(List<JsonObject> folders, List<JsonObject> files) {
        JsonObject reply = new JsonObject();
        JsonArray folderArray = new JsonArray();
        folders.forEach(folderArray::add);
        JsonArray fileArray = new JsonArray();
        files.forEach(fileArray::add);
        reply.add("folders", folderArray);
        reply.add("files", fileArray);
        return reply;
    }

    /** A page of the user's folder ("" or document: the top), folders first, each newest changed first. */
    static Object folder(StubServer.Request request, State state, State.User user, boolean cloud) {
        String folderId = request.param("folderId");
        folderId = folderId == null || folderId.isEmpty() ? TOP : folderId;
        List<State.DiskEntry> items = new ArrayList<>();
        synchronized (state) {
            for (State.DiskEntry e : state.diskEntries) {
                if (e.cloud == cloud && e.uid.equals(user.id) && folderId.equals(e.parentId)) {
                    items.add(e);
                }
            }
        }
        items.sort(Comparator.comparing((State.DiskEntry e) -> !e.folder)
                .thenComparing((State.DiskEntry e) -> e.xgrq, Comparator.reverseOrder()));
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (State.DiskEntry e : Tabs.page(items, Tabs.intParam(request, "page", 1), Tabs.intParam(request, "limit", 15))) {
            (e.folder ? folders : files).add(dto(e));
        }
        return list(folders, files);
    }

    /** The shares of this server that the user received and has not deleted, newest first. */
    private static List<State.DiskShare> inbox(State state, State.User user, boolean cloud) {
        List<State.DiskShare> shares = new ArrayList<>();
        synchronized (state) {
            for (State.DiskShare share : state.diskShares) {
                if (share.receivers.contains(user.id) && !share.deleted.contains(user.id)
                        && entry(state, share.entryId, cloud) != null) {
                    shares.add(0, share);
                }
            }
        }
        return shares;
    }

    /** A page of the user's received files: when, by whom, and whether he saved it (shift 1). */
    static Object received(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (State.DiskShare share : Tabs.page(inbox(state, user, cloud),
                Tabs.intParam(request, "page", 1), Tabs.intParam(request, "limit", 15))) {
            State.DiskEntry e = entry(state, share.entryId, cloud);
            JsonObject item = dto(e);
            item.addProperty("scrq", share.scrq);
            item.addProperty("shift", share.saved.contains(user.id) ? 1 : 0);
            item.addProperty("username", state.user(share.uid).name);
            (e.folder ? folders : files).add(item);
        }
        return list(folders, files);
    }

    /** Shares the user's own or received entries with the users of uids ([{"uid": ...}]), with the remark. */
    static Object share(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<String> receivers = new ArrayList<>();
        for (JsonElement person : JsonParser.parseString(String.valueOf(request.param("uids"))).getAsJsonArray()) {
            String uid = person.getAsJsonObject().get("uid").getAsString();
            if (state.user(uid) != null && !uid.equals(user.id) && !receivers.contains(uid)) {
                receivers.add(uid);
            }
        }
        List<State.DiskEntry> entries = new ArrayList<>();
        for (String id : ids(request, "fileIds", "folderIds")) {
            State.DiskEntry e = entry(state, id, cloud);
            if (e == null || !e.uid.equals(user.id) && receipt(state, user, e, cloud) == null) {
                return status(false, "No such file");
            }
            entries.add(e);
        }
        if (receivers.isEmpty() || entries.isEmpty()) {
            return status(false, "Nothing to share");
        }
        synchronized (state) {
            for (State.DiskEntry e : entries) {
                State.DiskShare share = new State.DiskShare();
                share.id = state.newId();
                share.entryId = e.id;
                share.uid = user.id;
                String remark = request.param("remark");
                share.remark = remark == null ? "" : remark;
                share.scrq = Feed.now();
                share.receivers.addAll(receivers);
                state.diskShares.add(share);
            }
        }
        return status(true, "Shared");
    }

    /** The newest share of the entry that the user received and has not deleted, or none. */
    private static State.DiskShare receipt(State state, State.User user, State.DiskEntry e, boolean cloud) {
        for (State.DiskShare share : inbox(state, user, cloud)) {
            if (share.entryId.equals(e.id)) {
                return share;
            }
        }
        return null;
    }

    /** A copy of the entry (a folder with what it holds) in the user's folder. */
    private static void copy(State state, State.DiskEntry e, String uid, String folderId) {
        State.DiskEntry copy = new State.DiskEntry();
        copy.id = state.newId();
        copy.uid = uid;
        copy.cloud = e.cloud;
        copy.parentId = folderId;
        copy.folder = e.folder;
        copy.name = e.name;
        copy.text = e.text;
        copy.scrq = Feed.now();
        copy.xgrq = copy.scrq;
        for (State.DiskEntry child : new ArrayList<>(state.diskEntries)) {
            if (e.id.equals(child.parentId)) {
                copy(state, child, uid, copy.id);
            }
        }
        state.diskEntries.add(copy);
    }

    /** Saves received entries into the user's folder folderId. */
    static Object save(StubServer.Request request, State state, State.User user, boolean cloud) {
        String folderId = request.param("folderId");
        synchronized (state) {
            for (String id : ids(request, "fileIds", "folderIds")) {
                State.DiskEntry e = entry(state, id, cloud);
                State.DiskShare share = e == null ? null : receipt(state, user, e, cloud);
                if (share == null) {
                    return status(false, "No such file");
                }
                copy(state, e, user.id, folderId == null || folderId.isEmpty() ? TOP : folderId);
                share.saved.add(user.id);
            }
        }
        return status(true, "Saved to my disk");
    }

    /** Takes entries out of the user's received files. */
    static Object delete(StubServer.Request request, State state, State.User user, boolean cloud) {
        synchronized (state) {
            for (String id : ids(request, "fileIds", "folderIds")) {
                for (State.DiskShare share : inbox(state, user, cloud)) {
                    if (share.entryId.equals(id)) {
                        share.deleted.add(user.id);
                    }
                }
            }
        }
        return status(true, "Deleted");
    }

    /** The remark and the receivers of the share of the entry that the user received. */
    static Object detail(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<String> ids = ids(request, "fileId", "folderId");
        State.DiskEntry e = ids.isEmpty() ? null : entry(state, ids.get(0), cloud);
        State.DiskShare share = e == null ? null : receipt(state, user, e, cloud);
        if (share == null) {
            return null;
        }
        JsonArray persons = new JsonArray();
        for (String uid : share.receivers) {
            JsonObject person = new JsonObject();
            person.addProperty("name", state.user(uid).name);
            persons.add(person);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("remark", share.remark);
        reply.add("receivePersonList", persons);
        return reply;
    }

    /** A file's content. */
    static Object download(StubServer.Request request, boolean cloud) {
        State state = StubServer.state();
        State.DiskEntry e;
        synchronized (state) {
            e = entry(state, String.valueOf(request.param("fileId")), cloud);
        }
        return e == null || e.folder ? null
                : new StubServer.Binary(e.text.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
    }
}
