// Stub backend (not the real server): the leXue platform's directory: the user's school, its teacher tree, the district's schools and each school's departments.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Calls carry the user's leXue token, as the other leXue calls do (Announcements.route). A person node
 * has the user's id (type "0", or "member" in a department tree); a group node type "1".
 */
class Platform {

    static void register() {
        for (String root : new String[] {"lexueserver", "cloudlexueserver"}) {
            Announcements.route(root + "/authentication/who.do", Platform::who);
            Announcements.route(root + "/lexue/common/getGroupAndTeacherTree.do", Platform::schoolTree);
            Announcements.route(root + "/department/school.do", Platform::schools);
            Announcements.route(root + "/department/list.do", Platform::departments);
            StubServer.route("GET", root + "/open/userAvatar.do", request ->
                    StubServer.state().user(request.param("userId")) == null ? null : Files.png(96, 96, request.param("userId")));
        }
    }

    static Object who(StubServer.Request request, State state, State.User user) {
        State.School school = Preload.schoolOf(state, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.id);
        reply.addProperty("schoolId", school.id);
        reply.addProperty("schoolName", school.name);
        return reply;
    }

    private static JsonObject node(String id, String text, String type, String schoolId) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("text", text);
        node.addProperty("type", type);
        node.addProperty("leaf", "0".equals(type) || "member".equals(type) || "school".equals(type));
        JsonObject attributes = new JsonObject();
        attributes.addProperty("schoolid", schoolId);
        node.add("attributes", attributes);
        node.add("children", new JsonArray());
        return node;
    }

    /** One group per class of the school, holding the class's teachers. */
    private static JsonArray classGroups(State state, String schoolId, String groupType, String personType) {
        JsonArray groups = new JsonArray();
        for (State.Clazz clazz : state.classes) {
            if (schoolId.equals(clazz.schoolId)) {
                JsonObject group = node("class" + clazz.id, clazz.name, groupType, schoolId);
                for (State.User u : state.users) {
                    if ("teacher".equals(u.role) && u.classIds.contains(clazz.id)) {
                        group.getAsJsonArray("children").add(node(u.id, u.name, personType, schoolId));
                    }
                }
                groups.add(group);
            }
        }
        return groups;
    }

    /** The user's school as groups of teachers, and the user's friends who teach there. */
    static Object schoolTree(StubServer.Request request, State state, State.User user) {
        String schoolId = Preload.schoolOf(state, user).id;
        JsonObject friends = node("friends", "Friends", "1", schoolId);
        for (String id : user.friends) {
            State.User friend = state.user(id);
            if ("teacher".equals(friend.role) && schoolId.equals(friend.schoolId)) {
                friends.getAsJsonArray("children").add(node(friend.id, friend.name, "0", schoolId));
            }
        }
        JsonArray friend = new JsonArray();
        friend.add(friends);
        JsonObject reply = new JsonObject();
        reply.add("friend", friend);
        reply.add("treeList", classGroups(state, schoolId, "1", "0"));
        return reply;
    }

    /** The district's schools, as leaves under the district. */
    static Object schools(StubServer.Request request, State state, State.User user) {
        JsonObject district = node("district", "Clover District", "district", null);
        for (State.School school : state.schools) {
            district.getAsJsonArray("children").add(node(school.id, school.name, "school", school.id));
        }
        return district;
    }

    /** A school's departments (one per class) and their teachers; the user's school when none is given. */
    static Object departments(StubServer.Request request, State state, State.User user) {
        State.School school = state.school(String.valueOf(request.param("schoolId")));
        if (school == null) {
            school = Preload.schoolOf(state, user);
        }
        JsonObject root = node(school.id, school.name, "school", school.id);
        root.addProperty("leaf", false);
        root.add("children", classGroups(state, school.id, "department", "member"));
        return root;
    }
}
