// Stub backend (not the real server): class albums, group albums and the files of groups and classes, with the pictures and files posted to them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A manager of an album or a file is its creator, or the creator of the group it is in. */
class Albums {

    static void register() {
        StubServer.route("GET", "services/lexin/class/{uid}/album/list", Albums::classAlbums);
        StubServer.route("GET", "services/lexin/{uid}/class/album/power/list/new", Albums::uploadableAlbums);
        StubServer.route("POST", "services/lexin/class/{classId}/{uid}/album/add", Albums::createAlbum);
        StubServer.route("POST", "services/lexin/class/{albumId}/{uid}/album/edit", Albums::editAlbum);
        StubServer.route("POST", "services/lexin/class/{uid}/albumId/{albumId}/remove", Albums::removeAlbum);
        StubServer.route("GET", "services/lexin/class/album/{albumId}/photo/list", Albums::classPhotos);
        StubServer.route("POST", "services/lexin/class/{uid}/album/{albumId}/photo/delete", Albums::deleteClassPhotos);
        StubServer.route("POST", "services/lexin/class/{uid}/album/{albumId}/upload/photo", Albums::uploadPhotos);
        String group = "services/lexin/forum/{uid}/{forumId}/{fieldId}";
        StubServer.route("GET", group + "/album/list", Albums::groupAlbums);
        StubServer.route("GET", group + "/album/{albumId}/photo/list", Albums::groupPhotos);
        StubServer.route("POST", group + "/album/{albumId}/upload/photo", Albums::uploadPhotos);
        StubServer.route("POST", group + "/album/{albumId}/photo/delete", Albums::deleteGroupPhotos);
        StubServer.route("POST", group + "/album/{albumId}/remove", Albums::removeAlbum);
        StubServer.route("GET", group + "/lib/list", Albums::files);
        StubServer.route("POST", group + "/lib/save", Albums::saveGroupFiles);
        StubServer.route("POST", group + "/lib/remove", Albums::removeFiles);
        StubServer.route("POST", "services/lexin/user/{uid}/class/lib/save", Albums::saveClassFiles);
        StubServer.route("GET", "resource/view/img_thumb/{id}", Albums::picture);
        StubServer.route("GET", "resource/view/img_src/{id}", Albums::picture);
    }

    private static JsonObject success(boolean success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    private static State.Album album(State state, String id) {
        for (State.Album a : state.albums) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static State.Forum forum(State state, long id) {
        for (State.Forum f : state.forums) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private static boolean manages(State state, String uid, String owner, long forumId) {
        State.Forum forum = forum(state, forumId);
        return uid.equals(owner) || forum != null && uid.equals(forum.creator);
    }

    /** The items of the page (1 first) of the given size. */
    private static <T> List<T> page(List<T> all, StubServer.Request request) {
        int limit = Integer.parseInt(request.param("limit"));
        int from = (Integer.parseInt(request.param("page")) - 1) * limit;
        return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
    }

    private static JsonObject albumJson(State state, State.Album a, String uid) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", a.id);
        dto.addProperty("uid", a.uid);
        dto.addProperty("name", a.name);
        dto.addProperty("description", a.description);
        dto.addProperty("ismanager", manages(state, uid, a.uid, a.forumId) ? 1 : 0);
        dto.addProperty("power", a.power);
        dto.addProperty("fieldId", a.fieldId);
        dto.addProperty("dateline", a.dateline);
        int count = 0;
        for (State.Photo p : state.photos) {
            if (p.albumId == a.id) {
                count++;
            }
        }
        dto.addProperty("count", count);
        return dto;
    }

    /** The albums of the user's classes, newest first, a page at a time. */
    static Object classAlbums(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<String> classIds = state.classesOf(state.user(uid));
            List<State.Album> albums = new ArrayList<>();
            for (int i = state.albums.size() - 1; i >= 0; i--) {
                State.Album a = state.albums.get(i);
                if (a.classId != null && classIds.contains(a.classId)) {
                    albums.add(a);
                }
            }
            for (State.Album a : page(albums, request)) {
                list.add(albumJson(state, a, uid));
            }
        }
        return list;
    }

    /** The class albums the user may upload to: the class may, or the user created it. */
    static Object uploadableAlbums(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<String> classIds = state.classesOf(state.user(uid));
            for (State.Album a : state.albums) {
                if (a.classId != null && classIds.contains(a.classId) && ("1".equals(a.power) || uid.equals(a.uid))) {
                    list.add(albumJson(state, a, uid));
                }
            }
        }
        return list;
    }

    static Object createAlbum(StubServer.Request request) {
        State state = StubServer.state();
        String name = request.param("name");
        synchronized (state) {
            State.User user = state.user(request.path.get("uid"));
            String classId = request.path.get("classId");
            if (user == null || name == null || name.trim().isEmpty() || !state.classesOf(user).contains(classId)) {
                return success(false);
            }
            State.Album album = new State.Album();
            album.id = Long.parseLong(state.newId());
            album.classId = classId;
            album.uid = user.id;
            album.name = name;
            album.description = request.param("description");
            album.power = request.param("power");
            album.dateline = System.currentTimeMillis() / 1000;
            state.albums.add(album);
        }
        return success(true);
    }

    /** The app sends name and description URL-encoded inside the form. */
    static Object editAlbum(StubServer.Request request) throws IOException {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        String name = URLDecoder.decode(request.param("name"), "UTF-8");
        synchronized (state) {
            State.Album album = album(state, request.path.get("albumId"));
            if (album == null || !manages(state, uid, album.uid, album.forumId) || name.trim().isEmpty()) {
                return success(false);
            }
            album.name = name;
            album.description = URLDecoder.decode(request.param("description"), "UTF-8");
            album.power = request.param("power");
        }
        return success(true);
    }

    /** Removes the album and its pictures. */
    static Object removeAlbum(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            State.Album album = album(state, request.path.get("albumId"));
            if (album == null || !manages(state, request.path.get("uid"), album.uid, album.forumId)) {
                return success(false);
            }
            state.albums.remove(album);
            state.photos.removeIf(p -> p.albumId == album.id);
        }
        return success(true);
    }

    private static List<JsonObject> photos(State state, String albumId) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = state.photos.size() - 1; i >= 0; i--) {
            State.Photo p = state.photos.get(i);
            if (String.valueOf(p.albumId).equals(albumId)) {
                JsonObject dto = new JsonObject();
                dto.addProperty("id", p.id);
                dto.addProperty("uid", p.uid);
                dto.addProperty("resourceModuleId", p.resourceId);
                dto.addProperty("dateline", p.dateline);
                list.add(dto);
            }
        }
        return list;
    }

    /** A class album's pictures, newest first, as a bare array. */
    static Object classPhotos(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        synchronized (state) {
            page(photos(state, request.path.get("albumId")), request).forEach(list::add);
        }
        return list;
    }

    static Object groupPhotos(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        synchronized (state) {
            page(photos(state, request.path.get("albumId")), request).forEach(list::add);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Stores the posted pictures in the album where the user may upload to it. */
    static Object uploadPhotos(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        synchronized (state) {
            State.Album album = album(state, request.path.get("albumId"));
            boolean member = album != null && (album.classId != null
                    ? state.classesOf(state.user(uid)).contains(album.classId) && ("1".equals(album.power) || uid.equals(album.uid))
                    : forum(state, album.forumId) != null && forum(state, album.forumId).members.contains(uid));
            if (!member || request.files.isEmpty()) {
                return success(false);
            }
            for (StubServer.Upload upload : request.files) {
                State.Photo photo = new State.Photo();
                photo.resourceId = state.store(upload);
                photo.id = Long.parseLong(state.newId());
                photo.albumId = album.id;
                photo.uid = uid;
                photo.dateline = System.currentTimeMillis() / 1000;
                state.photos.add(photo);
            }
            if (album.classId == null) {
                JsonObject extras = new JsonObject();
                extras.addProperty("id", String.valueOf(album.id));
                extras.addProperty("albumName", album.name);
                extras.addProperty("uid", album.uid);
                tellGroup(forum(state, album.forumId), uid, "new_group_album", state.user(uid).name + " added "
                        + request.files.size() + " picture(s) to the album " + album.name, extras);
            }
        }
        return success(true);
    }

    /** Tells the group's other members, in the group's chat, what the user added. */
    private static void tellGroup(State.Forum forum, String uid, String sysType, String text, JsonObject extras) {
        List<String> others = new ArrayList<>(forum.members);
        others.remove(uid);
        Push.sendToGroup(forum, others, sysType, text, extras);
    }

    /** Deletes the album's pictures (comma-separated ids) that the user uploaded or manages. */
    private static Object deletePhotos(StubServer.Request request, String ids) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        List<String> wanted = Arrays.asList(ids.split(","));
        synchronized (state) {
            State.Album album = album(state, request.path.get("albumId"));
            if (album == null) {
                return success(false);
            }
            boolean manager = manages(state, uid, album.uid, album.forumId);
            return success(state.photos.removeIf(p -> p.albumId == album.id
                    && wanted.contains(String.valueOf(p.id)) && (manager || uid.equals(p.uid))));
        }
    }

    static Object deleteClassPhotos(StubServer.Request request) {
        return deletePhotos(request, request.param("moduleTypeIds"));
    }

    static Object deleteGroupPhotos(StubServer.Request request) {
        return deletePhotos(request, request.param("ids"));
    }

    static Object groupAlbums(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        long forumId = Long.parseLong(request.path.get("forumId"));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<State.Album> albums = new ArrayList<>();
            for (State.Album a : state.albums) {
                if (a.classId == null && a.forumId == forumId) {
                    albums.add(a);
                }
            }
            for (State.Album a : page(albums, request)) {
                list.add(albumJson(state, a, uid));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The group's files, newest first. */
    static Object files(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        long forumId = Long.parseLong(request.path.get("forumId"));
        long fieldId = Long.parseLong(request.path.get("fieldId"));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<State.LibFile> files = new ArrayList<>();
            for (int i = state.libFiles.size() - 1; i >= 0; i--) {
                State.LibFile f = state.libFiles.get(i);
                if (f.forumId == forumId && f.fieldId == fieldId) {
                    files.add(f);
                }
            }
            for (State.LibFile f : page(files, request)) {
                JsonObject dto = new JsonObject();
                dto.addProperty("id", f.id);
                dto.addProperty("uid", f.uid);
                dto.addProperty("name", f.name);
                dto.addProperty("size", f.size);
                dto.addProperty("resourceModuleId", f.resourceId);
                dto.addProperty("dateline", f.dateline);
                dto.addProperty("ismanager", manages(state, uid, f.uid, forumId) ? 1 : 0);
                list.add(dto);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    private static void saveFiles(State state, StubServer.Request request, long forumId, long fieldId) {
        for (StubServer.Upload upload : request.files) {
            State.LibFile file = new State.LibFile();
            file.resourceId = state.store(upload);
            file.id = Long.parseLong(state.newId());
            file.forumId = forumId;
            file.fieldId = fieldId;
            file.uid = request.path.get("uid");
            file.name = upload.name;
            file.size = upload.bytes.length;
            file.dateline = System.currentTimeMillis() / 1000;
            state.libFiles.add(file);
        }
    }

    /** Stores the posted files in the group's library where the user is a member. */
    static Object saveGroupFiles(StubServer.Request request) {
        State state = StubServer.state();
        long forumId = Long.parseLong(request.path.get("forumId"));
        synchronized (state) {
            State.Forum forum = forum(state, forumId);
            if (forum == null || !forum.members.contains(request.path.get("uid")) || request.files.isEmpty()) {
                return success(false);
            }
            saveFiles(state, request, forumId, Long.parseLong(request.path.get("fieldId")));
            String uid = request.path.get("uid");
            tellGroup(forum, uid, "new_group_file", state.user(uid).name + " added "
                    + request.files.size() + " file(s) to the group files", null);
        }
        return success(true);
    }

    /** Stores the posted files in the files of each given class (classIds, comma-separated) of the user. */
    static Object saveClassFiles(StubServer.Request request) {
        State state = StubServer.state();
        synchronized (state) {
            List<String> classIds = state.classesOf(state.user(request.path.get("uid")));
            List<String> wanted = Arrays.asList(String.valueOf(request.param("classIds")).split(","));
            if (!classIds.containsAll(wanted) || request.files.isEmpty()) {
                return success(false);
            }
            for (String classId : wanted) {
                saveFiles(state, request, Long.parseLong(classId), 1);
            }
        }
        return success(true);
    }

    /** Removes the files (comma-separated ids) that the user uploaded or manages. */
    static Object removeFiles(StubServer.Request request) {
        State state = StubServer.state();
        String uid = request.path.get("uid");
        List<String> wanted = Arrays.asList(request.param("ids").split(","));
        synchronized (state) {
            return success(state.libFiles.removeIf(f -> wanted.contains(String.valueOf(f.id))
                    && manages(state, uid, f.uid, f.forumId)));
        }
    }

    /** A stored picture as it was posted; a seed picture without one is drawn. */
    static Object picture(StubServer.Request request) throws IOException {
        String id = request.path.get("id");
        State state = StubServer.state();
        synchronized (state) {
            StubServer.Upload upload = state.uploads.get(id);
            if (upload != null) {
                return new StubServer.Binary(upload.bytes, "image/*");
            }
            for (State.Photo p : state.photos) {
                if (id.equals(p.resourceId)) {
                    return Files.png(320, 240, id);
                }
            }
        }
        return null;
    }

    /** A seed file of a library, by its resource id, or null. */
    static StubServer.Binary seedFile(String id) {
        State state = StubServer.state();
        synchronized (state) {
            for (State.LibFile f : state.libFiles) {
                if (id.equals(f.resourceId) && f.text != null) {
                    return new StubServer.Binary(f.text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                }
            }
        }
        return null;
    }
}
