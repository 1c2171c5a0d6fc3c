// Stub backend (not the real server): the login call, whose credentials come encrypted in the path.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Login {

    /** the key the app's ContactServiceImpl encrypts with */
    static final String CIPHER_KEY = "YOUR_CIPHER_KEY";

    static void register() {
        StubServer.route("GET", "services/lexin/login/{cipher}", Login::login);
    }

    /**
     * A user as the app's ContactDTO reads it; a refusal is an object without userId and
     * message, so the app shows its own text.
     */
    static JsonObject login(StubServer.Request request) throws Exception {
        JsonObject credentials;
        try {
            credentials = JsonParser.parseString(decrypt(request.path.get("cipher"))).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
        State state = StubServer.state();
        State.User user = Accounts.userByAccount(state, credentials.get("username").getAsString(), null);
        if (user == null || !user.password.equals(credentials.get("password").getAsString())) {
            return new JsonObject();
        }
        return reply(state, user);
    }

    /** A user as the app's ContactDTO reads it (login and register replies). */
    static JsonObject reply(State state, State.User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.id);
        reply.addProperty("username", user.username);
        reply.addProperty("name", user.name);
        reply.addProperty("role", user.role);
        reply.addProperty("director", user.director);
        reply.addProperty("classId", state.classOf(user));
        reply.addProperty("relation", user.relation);
        reply.addProperty("mobile", user.mobile);
        reply.addProperty("email", user.email);
        reply.addProperty("apps", "");
        reply.addProperty("currDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        State.School school = user.schoolId == null ? null : state.school(user.schoolId);
        if (school != null) {
            reply.addProperty("schoolId", school.id);
            reply.addProperty("schoolName", school.name);
            reply.add("configs", school.configs);
        }
        return reply;
    }

    /** The reverse of the app's CustomPrivateKeyCipher: hex, AES/ECB/PKCS5 under MD5(key). */
    static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] key = MessageDigest.getInstance("MD5").digest(CIPHER_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
