// Stub backend (not the real server): the chat server's side of chat: attachments uploaded, and the records of the messages sent (kept by prosody's chat_records module) that the app's history calls read.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Chat {

    static void register() {
        StubServer.route("POST", "im/record", Chat::record);
        StubServer.route("POST", "services/lexin/resource/user/{uid}/upload", Chat::upload);
        StubServer.route("POST", "services/lexin/im/{uid}/{type}/{toId}/seven/history", Chat::sevenDays);
    }

    /**
     * The records of one conversation (type friend: between the user and toId; group: of the group
     * toId, "{forum id}" or "{forum id}:{fieldId}") of the last seven days, oldest first; with
     * syncTime (the thisSyncTime of the last call) only those kept since.
     */
    static Object sevenDays(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        String toId = request.path.get("toId");
        long now = System.currentTimeMillis() / 1000;
        String since = request.param("syncTime");
        long from = since != null ? Long.parseLong(since) : now - 7 * 24 * 3600;
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (State.ChatRecord r : state.chatRecords) {
                boolean mine = "group".equals(request.path.get("type"))
                        ? toId.split(":")[0].equals(forumId(r.msg)) && inGroupOf(state, r, uid)
                        : forumId(r.msg) == null && (r.fid.equals(uid) && r.tid.equals(toId) || r.fid.equals(toId) && r.tid.equals(uid));
                if (mine && r.scrq >= from) {
                    State.User sender = state.user(r.fid);
                    JsonObject bean = new JsonObject();
                    bean.addProperty("msg_id", r.msgId);
                    bean.addProperty("msg", r.msg);
                    bean.addProperty("scrq", r.scrq);
                    bean.addProperty("fid", Long.parseLong(r.fid));
                    bean.addProperty("name", sender == null ? null : sender.name);
                    list.add(bean);
                }
            }
        }
        JsonObject reply = Accounts.result(true, null);
        reply.addProperty("thisSyncTime", now);
        reply.add("list", list);
        return reply;
    }

    /**
     * Keeps a chat attachment: the reply describes it as a message does (its download URL as source,
     * a picture's own URL as thumb with its size, the file name and length: a voice's or video's
     * duration as sent, else the bytes).
     */
    static Object upload(StubServer.Request request) throws IOException {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        for (StubServer.Upload file : request.files) {
            String id = state.store(file);
            JsonObject bean = new JsonObject();
            bean.addProperty("source", "http://" + request.host + "/resource/" + id + "/download");
            bean.addProperty("name", file.name.substring(file.name.lastIndexOf('/') + 1));
            String duration = request.param("duration");
            bean.addProperty("length", duration != null ? Long.parseLong(duration) : file.bytes.length);
            bean.addProperty("size", file.bytes.length);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (image != null) {
                bean.addProperty("thumb", "http://" + request.host + "/resource/view/img_thumb/" + id + "?size=m");
                bean.addProperty("w", image.getWidth());
                bean.addProperty("h", image.getHeight());
            }
            list.add(bean);
        }
        JsonObject reply = new JsonObject();
        reply.add("resourceList", list);
        return reply;
    }

    /**
     * Keeps a message a user sent over XMPP; read receipts and the relay's copies of a group message
     * (kept once, as sent to the group account) are not chat records.
     */
    static Object record(StubServer.Request request) {
        String msg = request.param("msg");
        if (Xmpp.GROUP.equals(request.param("fid")) || msg.replace(" ", "").contains("\"sys\":2")) {
            return "";
        }
        State.ChatRecord record = new State.ChatRecord();
        record.msgId = request.param("msgId");
        record.fid = request.param("fid");
        record.tid = request.param("tid");
        record.msg = msg;
        record.scrq = System.currentTimeMillis() / 1000;
        State state = StubServer.state();
        synchronized (state) {
            state.chatRecords.removeIf(r -> r.msgId.equals(record.msgId));
            state.chatRecords.add(record);
        }
        return "";
    }

    /** The group a group message went to (its marker's forum id), or null for a private one. */
    static String forumId(String msg) {
        int start = msg.lastIndexOf("[$#");
        int end = msg.indexOf("[#$#]", Math.max(start, 0));
        return msg.endsWith("#$]true") && start >= 0 && end >= 0 ? msg.substring(start + 3, end).split(":")[0] : null;
    }

    /** True if the record went to a group the user is a member of. */
    static boolean inGroupOf(State state, State.ChatRecord record, String uid) {
        String forumId = forumId(record.msg);
        for (State.Forum forum : state.forums) {
            if (String.valueOf(forum.id).equals(forumId) && forum.members.contains(uid)) {
                return true;
            }
        }
        return false;
    }
}
