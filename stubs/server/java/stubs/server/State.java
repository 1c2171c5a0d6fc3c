// Stub backend (not the real server): its in-memory state, loaded from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class State {

    public static class School {
        public String id;
        public String name;
        /** the school's settings, sent as the login reply's "configs" */
        public JsonObject configs;
    }

    public static class Clazz {
        public String id;
        public String schoolId;
        public String name;
    }

    public static class User {
        public String id;
        public String username;
        public String password;
        public String name;
        /** teacher, parent or student */
        public String role;
        public String schoolId;
        public List<String> classIds = new ArrayList<>();
        /** a parent's children (user ids) */
        public List<String> children = new ArrayList<>();
        public String relation;
        public boolean director;
        public String mobile;
        public String email;
    }

    public List<School> schools = new ArrayList<>();
    public List<Clazz> classes = new ArrayList<>();
    public List<User> users = new ArrayList<>();

    public static State load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, State.class);
        }
    }

    public synchronized User userByName(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized School school(String id) {
        for (School s : schools) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The class a user belongs to: a parent's is the first child's. */
    public synchronized String classOf(User u) {
        if (!u.classIds.isEmpty()) {
            return u.classIds.get(0);
        }
        for (String child : u.children) {
            User c = user(child);
            if (c != null && !c.classIds.isEmpty()) {
                return c.classIds.get(0);
            }
        }
        return null;
    }
}
