// Stub backend (not the real server): the server's system messages (a new note or notice, a comment, a like, a reminder, a group's new pictures or files) sent to users over XMPP through prosody, from the system account.
package stubs.server;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A system message is a chat message whose body is the app's message JSON with sys 1 and its
 * sysType; a user who is offline gets it from prosody when logging in. The system account is the
 * seed user "10" (the id the app gives the system). Sent in the background, in order; without an
 * XMPP server the messages are only logged.
 */
class Push {

    static final String SYSTEM_ID = "10";

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push");
        thread.setDaemon(true);
        return thread;
    });
    private static XMPPConnection connection;

    /** Sends the system message of the type, with its text and extras, to each of the users. */
    static void send(Collection<String> uids, String sysType, String text, JsonObject extras) {
        send(uids, sysType, text, extras, "");
    }

    /** Sends the system message, with its extras (or none), into the group's chat of each of the members. */
    static void sendToGroup(State.Forum forum, Collection<String> uids, String sysType, String text, JsonObject extras) {
        send(uids, sysType, text, extras, "[$#" + forum.id + "[#$#]" + forum.name + "#$]true");
    }

    /** groupMark: the group marker that follows the JSON of a group's message, or "". */
    private static void send(Collection<String> uids, String sysType, String text, JsonObject extras, String groupMark) {
        JsonObject body = new JsonObject();
        body.addProperty("t", 0);
        body.addProperty("msg", text);
        body.addProperty("sys", 1);
        body.addProperty("sysType", sysType);
        if (extras != null) {
            body.add("extras", extras);
        }
        final String json = body + groupMark;
        final Collection<String> to = new ArrayList<>(uids);
        to.remove(SYSTEM_ID);
        System.out.println("push " + sysType + " to " + to + ": " + text);
        // the copies of a group's message are one message (one id), the others one each
        final String groupId = groupMark.isEmpty() ? null : UUID.randomUUID().toString();
        SENDER.execute(() -> {
            try {
                XMPPConnection conn = connection();
                for (String uid : to) {
                    Message message = new Message(uid + "@" + Xmpp.DOMAIN, Message.Type.chat);
                    message.setBody(json);
                    message.setProperty("id", groupId != null ? groupId : UUID.randomUUID().toString());
                    conn.sendPacket(message);
                }
            } catch (XMPPException | RuntimeException e) {
                System.out.println("push not sent: " + e);
                connection = null;
            }
        });
    }

    private static XMPPConnection connection() throws XMPPException {
        if (connection == null || !connection.isAuthenticated()) {
            State.User system = StubServer.state().user(SYSTEM_ID);
            ConnectionConfiguration config = new ConnectionConfiguration("localhost", Xmpp.PORT, Xmpp.DOMAIN);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setReconnectionAllowed(false);
            XMPPConnection conn = new XMPPConnection(config);
            conn.connect();
            conn.login(system.id, system.password, "server");
            connection = conn;
        }
        return connection;
    }
}
