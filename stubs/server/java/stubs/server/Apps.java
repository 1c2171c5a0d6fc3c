// Stub backend (not the real server): the apps of the apps tab: the app store, the companion apps' packages, campus news (RSS) and the teachers' and parents' channels.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Apps {

    static void register() {
        StubServer.route("POST", "services/lexin/appstore/{uid}/list", Apps::storeList);
        StubServer.route("POST", "services/lexin/appstore/{uid}/{scope}/category/list", Apps::storeCategories);
        StubServer.route("POST", "services/lexin/appstore/{uid}/{appid}/details", Apps::details);
        StubServer.route("POST", "services/lexin/appstore/{uid}/{appid}/add", request -> addOrRemove(request, true));
        StubServer.route("POST", "services/lexin/appstore/{uid}/{appid}/remove", request -> addOrRemove(request, false));
        StubServer.route("GET", "pages/app/{id}/screenshot/{n}", Apps::screenshot);
        // the companion apps' packages (yun.changyan.com/ejx, d.changyan.com/jxt)
        StubServer.route("GET", "ejx/{file}", Apps::companion);
        StubServer.route("GET", "jxt/{file}", Apps::companion);
        StubServer.route("GET", "services/lexin/rss/{uid}/list", Apps::rssChannels);
        StubServer.route("GET", "services/lexin/rss/{id}/content/list", Apps::rssEntries);
        StubServer.route("GET", "news/{id}", Apps::newsPage);
        StubServer.route("GET", "forum/bbs/thread/{channel}/index", Apps::channelPage);
    }

    /** Whether the user's role may use the app. */
    static boolean authorised(State.App app, State.User user) {
        return app.roles.isEmpty() || app.roles.contains(user.role);
    }

    /** An app as the tab and the store show it; appStatus: "1" on the user's tab, "0" may be added, "-1" not for this user. */
    static JsonObject appDto(State state, State.App app, State.User user, String host) {
        String url = Tabs.appUrl(host, app);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", app.id);
        bean.addProperty("name", app.name);
        bean.addProperty("type", app.type);
        bean.addProperty("url", url);
        bean.addProperty("img", url + "/icon");
        bean.addProperty("appProperty", app.appProperty);
        bean.addProperty("appTerminalType", app.appTerminalType);
        bean.addProperty("description", app.description);
        bean.addProperty("appSize", app.appSize);
        bean.addProperty("appStatus", !authorised(app, user) ? "-1" : app.addedBy.contains(user.id) ? "1" : "0");
        for (State.AppCategory category : state.appCategories) {
            if (category.id.equals(app.category)) {
                bean.addProperty("contentClassify", category.name);
            }
        }
        return bean;
    }

    /** The store's apps of the family (appType), of one category (appScope) or named like appName, page by page. */
    static Object storeList(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        String name = request.param("appName");
        List<State.App> found = new ArrayList<>();
        for (State.App app : state.apps) {
            if (app.type.equals(request.param("appType"))
                    && (request.param("appScope") == null || request.param("appScope").equals(app.category))
                    && (name == null || app.name.toLowerCase().contains(name.toLowerCase()))) {
                found.add(app);
            }
        }
        JsonArray list = new JsonArray();
        for (State.App app : Tabs.page(found, Integer.parseInt(request.param("page")), Integer.parseInt(request.param("limit")))) {
            list.add(appDto(state, app, user, request.host));
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }

    /** The categories that hold apps of the family. */
    static Object storeCategories(StubServer.Request request) {
        State state = StubServer.state();
        JsonArray list = new JsonArray();
        for (State.AppCategory category : state.appCategories) {
            for (State.App app : state.apps) {
                if (category.id.equals(app.category) && app.type.equals(request.path.get("scope"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", category.id);
                    item.addProperty("name", category.name);
                    list.add(item);
                    break;
                }
            }
        }
        JsonObject reply = Accounts.result(true, null);
        reply.add("list", list);
        return reply;
    }

    private static JsonObject failure(String msg) {
        JsonObject reply = Accounts.result(false, msg);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** An app of the store with its developer, version, update date and screenshots. */
    static Object details(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.App app = Tabs.app(state, request.path.get("appid"));
        if (user == null || app == null) {
            return failure("No such app");
        }
        JsonObject data = appDto(state, app, user, request.host);
        data.addProperty("devName", app.devName);
        data.addProperty("appVersion", app.appVersion);
        data.addProperty("modifyDate", app.modifyDate);
        JsonArray screenshots = new JsonArray();
        for (int i = 1; i <= app.screenshots; i++) {
            JsonObject shot = new JsonObject();
            shot.addProperty("path", Tabs.appUrl(request.host, app) + "/screenshot/" + i);
            screenshots.add(shot);
        }
        data.add("screenshots", screenshots);
        JsonObject reply = Accounts.result(true, null);
        reply.add("data", data);
        return reply;
    }

    /** Puts a store app on the user's tab, or takes it off; an app not for the user's role is refused. */
    static Object addOrRemove(StubServer.Request request, boolean add) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.App app = Tabs.app(state, request.path.get("appid"));
        if (user == null || app == null || !"cloud".equals(app.type)) {
            return failure("No such app");
        }
        if (!authorised(app, user)) {
            return failure("This app is not available to you");
        }
        synchronized (state) {
            app.addedBy.remove(user.id);
            if (add) {
                app.addedBy.add(user.id);
            }
        }
        return Accounts.result(true, null);
    }

    static Object screenshot(StubServer.Request request) throws Exception {
        State.App app = Tabs.app(StubServer.state(), request.path.get("id"));
        int n = Integer.parseInt(request.path.get("n"));
        return app == null || n < 1 || n > app.screenshots ? null : Files.png(270, 480, app.id + n);
    }

    static Object companion(StubServer.Request request) throws Exception {
        String file = request.path.get("file");
        return file.endsWith(".apk") ? Preload.apk(file.substring(0, file.length() - 4)) : null;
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
