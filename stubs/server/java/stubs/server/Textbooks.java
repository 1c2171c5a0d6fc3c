// Stub backend (not the real server): the textbooks' units and the texts that English-reading homework reads.
package stubs.server;

import java.nio.charset.StandardCharsets;

class Textbooks {

    static void register() {
        StubServer.route("GET", "textbook/unit/{code}/text", Textbooks::text);
    }

    static Object text(StubServer.Request request) {
        for (State.Book book : StubServer.state().books) {
            for (State.Unit unit : book.units) {
                if (unit.code.equals(request.path.get("code"))) {
                    return new StubServer.Binary(unit.text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
                }
            }
        }
        return null;
    }
}
