// Stub backend (not the real server): the textbook service (books by grade, volume and edition, their units) and the units' texts that English-reading homework reads.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The service answers "api?method=..."; a filter code is the grade's, volume's or edition's name. */
class Textbooks {

    static void register() {
        StubServer.route("GET", "api", Textbooks::api);
        StubServer.route("GET", "textbook/{code}/cover", Textbooks::cover);
        StubServer.route("GET", "textbook/unit/{code}/text", Textbooks::text);
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    /** The books the grade, volume and edition filters let through. */
    private static List<State.Book> books(StubServer.Request request) {
        List<State.Book> out = new ArrayList<>();
        for (State.Book book : StubServer.state().books) {
            if (matches(request.param("grade"), book.grade) && matches(request.param("volumn"), book.volumn)
                    && matches(request.param("edition"), book.edition)) {
                out.add(book);
            }
        }
        return out;
    }

    static Object api(StubServer.Request request) {
        String base = "http://" + request.host + "/textbook/";
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        switch (String.valueOf(request.param("method"))) {
            case "jx.category.list":
                List<String> seen = new ArrayList<>();
                for (State.Book book : books(request)) {
                    String value = "grade".equals(request.param("key")) ? book.grade
                            : "volumn".equals(request.param("key")) ? book.volumn : book.edition;
                    if (!seen.contains(value)) {
                        seen.add(value);
                        JsonObject item = new JsonObject();
                        item.addProperty("code", value);
                        item.addProperty("name", value);
                        data.add(item);
                    }
                }
                reply.add("data", data);
                return reply;
            case "jx.book.list":
                for (State.Book book : books(request)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("bookcode", book.bookcode);
                    item.addProperty("name", book.name);
                    item.addProperty("coverUrl", base + book.bookcode + "/cover");
                    data.add(item);
                }
                reply.add("data", data);
                reply.addProperty("total", data.size());
                return reply;
            case "jx.book.res.list":
                int total = 0;
                int learned = 0;
                for (State.Book book : StubServer.state().books) {
                    if (book.bookcode.equals(request.param("bookcode"))) {
                        List<String> done = book.learned.getOrDefault(request.param("userId"), new ArrayList<>());
                        for (State.Unit unit : book.units) {
                            JsonObject item = entry(base, unit);
                            JsonArray courses = new JsonArray();
                            for (State.Unit lesson : unit.courses) {
                                courses.add(entry(base, lesson));
                                total++;
                                learned += done.contains(lesson.code) ? 1 : 0;
                            }
                            item.add("courses", courses);
                            data.add(item);
                        }
                        reply.addProperty("hornContent", book.horn == null ? "" : book.horn);
                    }
                }
                reply.add("unitReturnList", data);
                reply.addProperty("totalCourse", total);
                reply.addProperty("learnedCourse", learned);
                return reply;
            default:
                return null;
        }
    }

    /** A unit or lesson: its name and the address of its text. */
    private static JsonObject entry(String base, State.Unit unit) {
        JsonObject item = new JsonObject();
        item.addProperty("code", unit.code);
        item.addProperty("name", unit.name);
        JsonArray txt = new JsonArray();
        txt.add(base + "unit/" + unit.code + "/text");
        item.add("txtDownPath", txt);
        return item;
    }

    static Object cover(StubServer.Request request) throws IOException {
        return Files.png(150, 200, request.path.get("code"));
    }

    static Object text(StubServer.Request request) {
        for (State.Book book : StubServer.state().books) {
            for (State.Unit unit : book.units) {
                List<State.Unit> entries = new ArrayList<>(unit.courses);
                entries.add(0, unit);
                for (State.Unit entry : entries) {
                    if (entry.code.equals(request.path.get("code")) && entry.text != null) {
                        return new StubServer.Binary(entry.text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                    }
                }
            }
        }
        return null;
    }
}
