// Stub backend (not the real server): the mail of the school's and the district's leXue servers: each user's folders and their unread counts, reading, stars, the deleted folder, read receipts, drafts, and sending with files.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The school's mailbox is under /lexueserver, the district's (cloud) under /cloudlexueserver, each
 * user's own (Announcements.route: the user of the leXue token). A mail sent is a copy in the sender's
 * sent folder and one in each receiver's inbox; the ids the app sends are those of the user's copies.
 */
class Mail {

    /** The folders as the lists and the unread counts name them. */
    private static final String[] FOLDERS = {"inbox", "groupbox", "star", "sendbox", "draftbox", "garbage"};
    private static final int PAGE = 15;

    interface MailHandler {
        Object handle(StubServer.Request request, State state, State.User user, boolean cloud);
    }

    static void register() {
        for (String root : new String[] {"lexueserver", "cloudlexueserver"}) {
            boolean cloud = root.startsWith("cloud");
            route(root, "statAllEmails.do", cloud, Mail::counts);
            for (String folder : FOLDERS) {
                route(root, folder + "/queryMailList.do", cloud, (request, state, user, c) -> list(request, state, user, c, folder));
            }
            route(root, "view.do", cloud, Mail::view);
            route(root, "star.do", cloud, Mail::star);
            route(root, "updateMailReadInfo.do", cloud, Mail::read);
            route(root, "updateMail2Delete.do", cloud, Mail::toDeleted);
            route(root, "delete.do", cloud, Mail::delete);
            route(root, "sendReceipt.do", cloud, Mail::receipt);
            route(root, "sendMail.do", cloud, Mail::send);
        }
    }

    private static void route(String root, String path, boolean cloud, MailHandler handler) {
        Announcements.route(root + "/mail/" + path, (request, state, user) -> {
            synchronized (state) {
                return handler.handle(request, state, user, cloud);
            }
        });
    }

    private static boolean in(State.Mail mail, String folder) {
        switch (folder) {
        case "star":
            return mail.star == 1 && !mail.deleted;
        case "garbage":
            return mail.deleted;
        default:
            return folder.equals(mail.folder) && !mail.deleted;
        }
    }

    /** The user's copies in the mailbox, newest first. */
    private static List<State.Mail> mine(State state, State.User user, boolean cloud) {
        List<State.Mail> mine = new ArrayList<>();
        for (State.Mail mail : state.mails) {
            if (mail.owner.equals(user.id) && mail.cloud == cloud) {
                mine.add(0, mail);
            }
        }
        mine.sort(Comparator.comparing((State.Mail m) -> m.sendDate).reversed());
        return mine;
    }

    /** The user's copies named in the comma-separated ids. */
    private static List<State.Mail> mine(State state, State.User user, boolean cloud, String ids) {
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        List<State.Mail> found = new ArrayList<>();
        for (State.Mail mail : mine(state, user, cloud)) {
            if (wanted.contains(mail.id)) {
                found.add(mail);
            }
        }
        return found;
    }

    private static JsonObject result(boolean success, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The number of unread mails in each folder. */
    static Object counts(StubServer.Request request, State state, State.User user, boolean cloud) {
        JsonArray counts = new JsonArray();
        for (String folder : FOLDERS) {
            int count = 0;
            for (State.Mail mail : mine(state, user, cloud)) {
                count += in(mail, folder) && mail.readed == 0 ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("folder", folder);
            item.addProperty("count", count);
            counts.add(item);
        }
        return counts;
    }

    private static JsonObject mailJson(State state, State.Mail mail, String host) {
        JsonObject item = new Gson().toJsonTree(mail).getAsJsonObject();
        item.addProperty("folder", mail.deleted ? "garbage" : mail.folder);
        State.User sender = state.user(mail.sender);
        item.addProperty("senderName", sender == null ? null : sender.name);
        item.add("receiverList", item.remove("receivers"));
        item.addProperty("attachmentCount", mail.files.size());
        JsonArray files = new JsonArray();
        for (String id : mail.files) {
            String name = state.uploads.get(id).name;
            JsonObject file = new JsonObject();
            file.addProperty("id", id);
            file.addProperty("fileName", name);
            file.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1));
            file.addProperty("absoluteFilePath", "http://" + host + "/resource/" + id + "/download");
            files.add(file);
        }
        item.remove("files");
        item.add("attachmentList", files);
        return item;
    }

    /** A page of a folder. */
    static Object list(StubServer.Request request, State state, State.User user, boolean cloud, String folder) {
        List<State.Mail> found = new ArrayList<>();
        for (State.Mail mail : mine(state, user, cloud)) {
            if (in(mail, folder)) {
                found.add(mail);
            }
        }
        JsonArray list = new JsonArray();
        for (State.Mail mail : Tabs.page(found, Tabs.intParam(request, "page", 1), PAGE)) {
            JsonObject item = mailJson(state, mail, request.host);
            item.remove("message");
            item.remove("attachmentList");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("mailList", list);
        return reply;
    }

    static Object view(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("id"));
        return found.isEmpty() ? null : mailJson(state, found.get(0), request.host);
    }

    static Object star(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("ids"));
        for (State.Mail mail : found) {
            mail.star = Boolean.parseBoolean(request.param("isCancel")) ? 0 : 1;
        }
        return result(!found.isEmpty(), null);
    }

    static Object read(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("ids"));
        for (State.Mail mail : found) {
            mail.readed = Boolean.parseBoolean(request.param("readed")) ? 1 : 0;
        }
        return result(!found.isEmpty(), null);
    }

    static Object toDeleted(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("ids"));
        for (State.Mail mail : found) {
            mail.deleted = true;
        }
        return result(!found.isEmpty(), null);
    }

    /** Deletes for good the named mails of the deleted folder. */
    static Object delete(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("ids"));
        found.removeIf(mail -> !mail.deleted);
        state.mails.removeAll(found);
        return result(!found.isEmpty(), null);
    }

    private static State.Mail copy(State.Mail mail, String owner, String folder) {
        State.Mail copy = new Gson().fromJson(new Gson().toJson(mail), State.Mail.class);
        copy.id = StubServer.state().newId();
        copy.owner = owner;
        copy.folder = folder;
        copy.deleted = false;
        copy.star = 0;
        copy.readed = 0;
        return copy;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The reader answers a mail that asks for a read receipt: with isSend, the sender gets one in the inbox. */
    static Object receipt(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.Mail> found = mine(state, user, cloud, request.param("mailFolderId"));
        if (found.isEmpty() || found.get(0).receipt != 1) {
            return result(false, "No read receipt was asked for");
        }
        State.Mail mail = found.get(0);
        mail.receipt = 0;
        if (Boolean.parseBoolean(request.param("isSend")) && state.user(mail.sender) != null) {
            State.Mail receipt = copy(mail, mail.sender, "inbox");
            receipt.sender = user.id;
            receipt.subject = "Read: " + mail.subject;
            receipt.message = user.name + " read your mail \"" + mail.subject + "\" on " + now() + ".";
            receipt.sendDate = now();
            receipt.files = new ArrayList<>();
            State.MailReceiver to = new State.MailReceiver();
            to.receiver = mail.sender;
            to.receiverName = state.user(mail.sender).name;
            to.receiverType = "normal";
            receipt.receivers = Collections.singletonList(to);
            state.mails.add(receipt);
        }
        return result(true, null);
    }

    /**
     * Sends a mail (status "send") or keeps it as a draft (status "draft"); id: the draft it comes
     * from, which goes. Files: those posted, and those of the draft named in attachment.
     */
    static Object send(StubServer.Request request, State state, State.User user, boolean cloud) {
        List<State.MailReceiver> receivers = request.param("receiver") == null ? new ArrayList<>()
                : new Gson().fromJson(request.param("receiver"), new TypeToken<List<State.MailReceiver>>() {}.getType());
        boolean draft = "draft".equals(request.param("status"));
        List<String> to = new ArrayList<>();
        for (State.MailReceiver receiver : receivers) {
            if (state.user(receiver.receiver) != null && !to.contains(receiver.receiver)) {
                to.add(receiver.receiver);
            }
        }
        if (!draft && to.isEmpty()) {
            return result(false, "Please choose recipients");
        }
        List<State.Mail> old = request.param("id") == null ? new ArrayList<>() : mine(state, user, cloud, request.param("id"));
        old.removeIf(mail -> !"draftbox".equals(mail.folder));
        State.Mail mail = new State.Mail();
        mail.id = state.newId();
        mail.owner = user.id;
        mail.folder = draft ? "draftbox" : "sendbox";
        mail.cloud = cloud;
        mail.readed = 1;
        mail.sender = user.id;
        mail.subject = request.param("subject");
        mail.message = request.param("message");
        mail.sendDate = now();
        mail.receivers = receivers;
        for (String id : String.valueOf(request.param("attachment")).split(",")) {
            if (!old.isEmpty() && old.get(0).files.contains(id)) {
                mail.files.add(id);
            }
        }
        for (StubServer.Upload file : request.files) {
            mail.files.add(state.store(file));
        }
        state.mails.removeAll(old);
        state.mails.add(mail);
        for (String uid : draft ? new ArrayList<String>() : to) {
            state.mails.add(copy(mail, uid, "inbox"));
        }
        return result(true, null);
    }
}
