// Stub backend (not the real server): the chat server's side of chat, the records of the messages sent (kept by prosody's chat_records module) that the app's history calls read.
package stubs.server;

class Chat {

    static void register() {
        StubServer.route("POST", "im/record", Chat::record);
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
