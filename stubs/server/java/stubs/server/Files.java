// Stub backend (not the real server): pictures (avatars, ad pictures, app icons) drawn here as plain PNGs, and the web pages of ads and apps.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Each picture is one solid colour that its owner's id picks, so different owners look different. */
class Files {

    private static final int[][] COLOURS = {
            {39, 174, 96}, {30, 136, 229}, {251, 140, 0}, {142, 68, 173}, {229, 57, 53}, {0, 150, 136}};

    static void register() {
        StubServer.route("GET", "account/{uid}/avatar", Files::avatar);
        StubServer.route("GET", "forum/{forumId}/avatar", Files::forumAvatar);
        StubServer.route("GET", "resource/{id}/download", Files::download);
        StubServer.route("GET", "pages/app/{id}/icon", Files::appIcon);
        StubServer.route("GET", "pages/ad/{id}", Files::adPage);
        StubServer.route("GET", "pages/app/{id}", Files::appPage);
    }

    static Object avatar(StubServer.Request request) throws IOException {
        String uid = request.path.get("uid");
        return StubServer.state().user(uid) == null ? null : png(96, 96, uid);
    }

    static Object forumAvatar(StubServer.Request request) throws IOException {
        String id = request.path.get("forumId");
        for (State.Forum forum : StubServer.state().forums) {
            if (String.valueOf(forum.id).equals(id)) {
                StubServer.Upload avatar = forum.avatar == null ? null : StubServer.state().uploads.get(forum.avatar);
                return avatar != null ? new StubServer.Binary(avatar.bytes, "image/*") : png(96, 96, id);
            }
        }
        return null;
    }

    static State.Ad ad(String id) {
        for (State.Ad ad : StubServer.state().ads) {
            if (String.valueOf(ad.resourceModuleId).equals(id)) {
                return ad;
            }
        }
        return null;
    }

    /** A file posted to the server, a seed file of a library or a course resource, else an ad's picture. */
    static Object download(StubServer.Request request) throws IOException {
        StubServer.Upload upload = StubServer.state().uploads.get(request.path.get("id"));
        StubServer.Binary seed = Albums.seedFile(request.path.get("id"));
        for (State.Resource r : StubServer.state().resources) {
            if (seed == null && r.id.equals(request.path.get("id")) && r.text != null) {
                seed = new StubServer.Binary(r.text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
            }
        }
        return upload != null ? new StubServer.Binary(upload.bytes, "application/octet-stream")
                : seed != null ? seed : adPicture(request);
    }

    /** An ad's picture: a wide banner for the normal size, else a full-screen page. */
    static Object adPicture(StubServer.Request request) throws IOException {
        String id = request.path.get("id");
        State.Ad ad = ad(id);
        if (ad == null) {
            return null;
        }
        return ad.picSize == 1 ? png(720, 240, id) : png(600, 900, id);
    }

    static Object appIcon(StubServer.Request request) throws IOException {
        String id = request.path.get("id");
        return Tabs.app(StubServer.state(), id) == null ? null : png(96, 96, id);
    }

    /** A page with the title and a paragraph per text. */
    static StubServer.Binary html(String title, String... texts) {
        StringBuilder body = new StringBuilder();
        for (String text : texts) {
            body.append("<p>").append(escape(text)).append("</p>");
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
        return new StubServer.Binary(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Object adPage(StubServer.Request request) {
        State.Ad ad = ad(request.path.get("id"));
        return ad == null ? null : html(ad.title, ad.content);
    }

    static Object appPage(StubServer.Request request) {
        State.App app = Tabs.app(StubServer.state(), request.path.get("id"));
        return app == null ? null : html(app.name, app.description);
    }

    /** A PNG of the given size in the colour the key picks. */
    static StubServer.Binary png(int width, int height, String key) throws IOException {
        int[] rgb = COLOURS[Math.floorMod(key.hashCode(), COLOURS.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) rgb[0];
                row[2 + 3 * x] = (byte) rgb[1];
                row[3 + 3 * x] = (byte) rgb[2];
            }
            for (int y = 0; y < height; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(file, "IHDR", header.toByteArray());
        chunk(file, "IDAT", raw.toByteArray());
        chunk(file, "IEND", new byte[0]);
        return new StubServer.Binary(file.toByteArray(), "image/png");
    }

    private static void chunk(ByteArrayOutputStream file, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(file);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
