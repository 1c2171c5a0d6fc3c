// Stub backend (not the real server): the apps of the apps tab: campus news (RSS) and the teachers' and parents' channels.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Apps {

    static void register() {
        StubServer.route("GET", "services/lexin/rss/{uid}/list", Apps::rssChannels);
        StubServer.route("GET", "services/lexin/rss/{id}/content/list", Apps::rssEntries);
        StubServer.route("GET", "news/{id}", Apps::newsPage);
        StubServer.route("GET", "forum/bbs/thread/{channel}/index", Apps::channelPage);
    }

    /** The news channels of the user's school. */
    static Object rssChannels(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (State.RssChannel channel : state.rssChannels) {
            if (channel.schoolId.equals(Preload.schoolOf(state, user).id)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", channel.id);
                item.addProperty("name", channel.name);
                list.add(item);
            }
        }
        return list;
    }

    /** A channel's entries, each linking to its page on this server. */
    static Object rssEntries(StubServer.Request request) {
        for (State.RssChannel channel : StubServer.state().rssChannels) {
            if (channel.id.equals(request.path.get("id"))) {
                JsonArray list = new JsonArray();
                for (State.RssEntry entry : channel.entries) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", entry.title);
                    item.addProperty("link", "http://" + request.host + "/news/" + entry.id);
                    item.addProperty("pubDate", entry.pubDate);
                    list.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("title", channel.name);
                reply.add("list", list);
                return reply;
            }
        }
        return null;
    }

    static Object newsPage(StubServer.Request request) {
        for (State.RssChannel channel : StubServer.state().rssChannels) {
            for (State.RssEntry entry : channel.entries) {
                if (entry.id.equals(request.path.get("id"))) {
                    return Files.html(entry.title, entry.pubDate, entry.content);
                }
            }
        }
        return null;
    }

    /** The channel's threads, each its title, author and text. */
    static Object channelPage(StubServer.Request request) {
        String channel = request.path.get("channel");
        if (!channel.equals("teacher") && !channel.equals("parent")) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (State.ChannelThread thread : StubServer.state().channelThreads) {
            if (thread.channel.equals(channel)) {
                lines.add(thread.title + " (" + thread.author + "): " + thread.content);
            }
        }
        return Files.html(channel.equals("teacher") ? "Teacher channel" : "Parent channel", lines.toArray(new String[0]));
    }
}
