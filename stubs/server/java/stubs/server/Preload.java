// Stub backend (not the real server): what the home screen loads at start: preload config, update check, statistics footer.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Preload {

    static void register() {
        StubServer.route("POST", "services/lexin/preload/{uid}", Preload::preload);
        StubServer.route("GET", "services/lexin/app/android/{tag}/version", Preload::version);
        StubServer.route("GET", "services/lexin/app/android/{tag}/download", Preload::download);
        StubServer.route("GET", "services/lexin/config/xx-footer-html", Preload::footer);
    }

    /** The leXue token of each user, made at the first preload. */
    private static final java.util.Map<String, String> tokens = new java.util.HashMap<>();

    static String token(String uid) {
        synchronized (tokens) {
            return tokens.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", ""));
        }
    }

    /** The user whose leXue token the request carries ("Bearer {token}"), or null. */
    static State.User leXueUser(StubServer.Request request) {
        synchronized (tokens) {
            for (java.util.Map.Entry<String, String> entry : tokens.entrySet()) {
                if (("Bearer " + entry.getValue()).equals(request.authorization)) {
                    return StubServer.state().user(entry.getKey());
                }
            }
        }
        return null;
    }

    /** The school whose leXue servers a user reaches: the user's, else the first. */
    static State.School schoolOf(State state, State.User user) {
        State.School school = user.schoolId == null ? null : state.school(user.schoolId);
        return school != null ? school : state.schools.get(0);
    }

    /** The parts named in paramArr (ad, forum, notice_config, notice_center) for the user. */
    static Object preload(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("success", user != null);
        if (user == null) {
            return reply;
        }
        String parts = "," + request.param("paramArr") + ",";
        if (parts.contains(",notice_config,")) {
            reply.add("noticeConfig", state.noticeConfig);
        }
        if (parts.contains(",forum,")) {
            JsonArray forums = new JsonArray();
            for (State.Forum forum : state.forums) {
                if (forum.members.contains(user.id)) {
                    forums.add(Tabs.forumDto(forum, user.id));
                }
            }
            reply.add("forumList", forums);
        }
        if (parts.contains(",notice_center,")) {
            State.School school = schoolOf(state, user);
            JsonObject center = new JsonObject();
            center.addProperty("token", token(user.id));
            center.addProperty("schoolhost", school.schoolhost);
            center.addProperty("districthost", school.districthost);
            State.AppMessage latest = null;
            int unread = 0;
            for (State.AppMessage message : state.appMessages) {
                if (message.uid.equals(user.id)) {
                    latest = latest == null || message.sendTime.compareTo(latest.sendTime) > 0 ? message : latest;
                    unread += message.read ? 0 : 1;
                }
            }
            if (latest != null) {
                center.add("message", Tabs.appMsg(state, latest, request.host));
            }
            center.addProperty("count", unread);
            center.addProperty("tipFlag", unread > 0);
            reply.add("noticeCenterMap", center);
        }
        if (parts.contains(",ad,")) {
            JsonArray ads = new JsonArray();
            for (State.Ad ad : state.ads) {
                JsonObject bean = new JsonObject();
                bean.addProperty("resourceModuleId", ad.resourceModuleId);
                bean.addProperty("title", ad.title);
                bean.addProperty("url", "http://" + request.host + "/pages/ad/" + ad.resourceModuleId);
                bean.addProperty("role", ad.role);
                bean.addProperty("picSize", ad.picSize);
                bean.addProperty("isMobileClient", ad.isMobileClient);
                ads.add(bean);
            }
            reply.add("adsList", ads);
        }
        return reply;
    }

    /** The newest version, downloaded from this server. */
    static Object version(StubServer.Request request) {
        State.AppVersion version = StubServer.state().appVersion;
        JsonObject reply = new JsonObject();
        reply.addProperty("version", version.version);
        reply.addProperty("url", "http://" + request.host + "/services/lexin/app/android/" + request.path.get("tag") + "/download");
        reply.addProperty("info", version.info);
        reply.addProperty("force", version.force);
        return reply;
    }

    /** The update package: an archive that names the version (the stand-in of the real APK). */
    static Object download(StubServer.Request request) throws Exception {
        return apk("Clover " + StubServer.state().appVersion.version);
    }

    /** The stand-in of an app's package: an archive whose version.txt names the app. */
    static StubServer.Binary apk(String app) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((app + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new StubServer.Binary(bytes.toByteArray(), "application/vnd.android.package-archive");
    }

    /** The school's statistics footer; empty when it has none. */
    static Object footer(StubServer.Request request) {
        String schoolId = request.param("schoolId");
        State.School school = schoolId == null ? null : StubServer.state().school(schoolId);
        return school == null || school.footerHtml == null ? "" : school.footerHtml;
    }
}
