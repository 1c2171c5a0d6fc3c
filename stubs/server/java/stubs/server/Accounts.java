// Stub backend (not the real server): registration, profile, school and class joining, and password recovery.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The SMS and mail that these calls send are written to the server's log: the captcha or the new
 * password of a mobile number or e-mail address.
 */
class Accounts {

    private static final Random random = new Random();

    static void register() {
        StubServer.route("GET", "services/lexin/register/phone/{phone}/captcha", Accounts::registerCaptcha);
        StubServer.route("POST", "services/lexin/registerValidate", Accounts::validate);
        StubServer.route("POST", "services/lexin/register/{type}", Accounts::registerUser);
        StubServer.route("POST", "services/lexin/user/{uid}/update/baseinfo", Accounts::baseInfo);
        StubServer.route("POST", "services/lexin/user/{uid}/update", Accounts::relation);
        StubServer.route("POST", "services/lexin/school/search", Accounts::searchSchool);
        StubServer.route("GET", "services/lexin/{uid}/join/school/{schoolId}", Accounts::joinSchool);
        StubServer.route("POST", "services/lexin/user/password", Accounts::retrieveInfo);
        StubServer.route("POST", "services/lexin/user/password/captcha", Accounts::passwordCaptcha);
        StubServer.route("POST", "services/lexin/user/password/mobile", Accounts::resetBySms);
        StubServer.route("POST", "services/lexin/user/password/email", Accounts::resetByMail);
        StubServer.route("GET", "services/lexin/{uid}/json/join/classcode/{code}", Accounts::joinClass);
        StubServer.route("GET", "services/lexin/{uid}/classcode/{code}/info", Accounts::classInfo);
        StubServer.route("GET", "services/lexin/{uid}/json/join/classid/{classId}", Accounts::joinClassById);
        StubServer.route("GET", "services/lexin/{schoolId}/level/list", Accounts::levels);
        StubServer.route("GET", "services/lexin/{schoolId}/{levelId}/grade/list", Accounts::grades);
        StubServer.route("GET", "services/lexin/{schoolId}/{gradeId}/class/list", Accounts::gradeClasses);
        StubServer.route("POST", "services/lexin/clazz/{uid}/create", Accounts::createClass);
        StubServer.route("GET", "services/lexin/teacher/{uid}/classes", Accounts::teacherClasses);
        StubServer.route("GET", "services/lexin/register/parent/{uid}/{relation}/{mobile}/captcha", Accounts::parentCaptcha);
        StubServer.route("GET", "services/lexin/register/parent/{uid}/{relation}/{mobile}/{captcha}/regist", Accounts::registParent);
        StubServer.route("POST", "services/lexin/register/parent/{uid}/{relation}/{mobile}/{captcha}/regist/withName",
                Accounts::registParent);
    }

    static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    /** Sends (logs) a new six-digit captcha to the mobile number. */
    private static void sendCaptcha(State state, String mobile) {
        String captcha = String.format("%06d", random.nextInt(1000000));
        state.captchas.put(mobile, captcha);
        System.out.println("SMS to " + mobile + ": captcha " + captcha);
    }

    private static State.User userByMobile(State state, String mobile) {
        for (State.User u : state.users) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean captchaFits(State state, String mobile, String captcha) {
        return captcha != null && captcha.equals(state.captchas.get(mobile));
    }

    static Object registerCaptcha(StubServer.Request request) {
        State state = StubServer.state();
        String mobile = request.path.get("phone");
        if (userByMobile(state, mobile) != null) {
            return result(false, "This mobile number is already registered");
        }
        sendCaptcha(state, mobile);
        return result(true, "The captcha was sent");
    }

    /** A free user name, or a free mobile number whose captcha (when given) fits. */
    static Object validate(StubServer.Request request) {
        State state = StubServer.state();
        String username = request.param("username");
        if (username != null) {
            return state.userByName(username) == null ? result(true, null)
                    : result(false, "This user name is taken");
        }
        String mobile = request.param("mobile");
        if (userByMobile(state, mobile) != null || state.userByName(mobile) != null) {
            return result(false, "This mobile number is already registered");
        }
        String captcha = request.param("captcha");
        if (captcha != null && !captchaFits(state, mobile, captcha)) {
            return result(false, "Wrong captcha");
        }
        return result(true, null);
    }

    /** A new user of the role in the path; an invite code (a class code) puts the user in that class. */
    static Object registerUser(StubServer.Request request) {
        State state = StubServer.state();
        String role = request.path.get("type");
        State.User user = new State.User();
        user.role = role;
        user.password = request.param("password");
        if ("student".equals(role)) {
            user.username = request.param("username");
        } else {
            user.mobile = request.param("mobile");
            user.username = user.mobile;
            if (!captchaFits(state, user.mobile, request.param("captcha"))) {
                return result(false, "Wrong captcha");
            }
        }
        if (user.username == null || user.password == null || state.userByName(user.username) != null) {
            return result(false, "This account is already registered");
        }
        String inviteCode = request.param("inviteCode");
        if (inviteCode != null) {
            State.Clazz clazz = classByCode(state, inviteCode);
            if (clazz == null) {
                return result(false, "No class has this invite code");
            }
            user.classIds.add(clazz.id);
            user.schoolId = clazz.schoolId;
        }
        user.id = state.newId();
        state.users.add(user);
        Xmpp.account(user);
        state.captchas.remove(user.mobile);
        return Login.reply(state, user);
    }

    static Object baseInfo(StubServer.Request request) {
        State.User user = StubServer.state().user(request.path.get("uid"));
        String name = request.param("name");
        if (user == null || name == null || name.trim().isEmpty()) {
            return result(false, "Please enter the real name");
        }
        user.name = name.trim();
        String userno = request.param("userno");
        if (userno != null && !userno.isEmpty()) {
            user.userno = userno;
        }
        return result(true, null);
    }

    /** A parent says how they relate to the child: relation 1 dad, else mum. */
    static Object relation(StubServer.Request request) {
        State.User user = StubServer.state().user(request.path.get("uid"));
        if (user == null || !"parent".equals(user.role) || request.param("relation") == null) {
            return result(false, "Only a parent has a relation to a child");
        }
        user.relation = "1".equals(request.param("relation")) ? "爸爸" : "妈妈";
        return result(true, null);
    }

    private static boolean openReg(State.School school) {
        return !school.configs.has("openReg") || school.configs.get("openReg").getAsBoolean();
    }

    /** Schools whose name holds the query, a page (pageNum from 1) of limit. */
    static Object searchSchool(StubServer.Request request) {
        State state = StubServer.state();
        String query = request.param("query") == null ? "" : request.param("query").toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(request.param("pageNum"));
        int limit = Integer.parseInt(request.param("limit"));
        List<State.School> found = new ArrayList<>();
        for (State.School school : state.schools) {
            if (school.name.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(school);
            }
        }
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            State.School school = found.get(i);
            JsonObject bean = new JsonObject();
            bean.addProperty("id", Long.parseLong(school.id));
            bean.addProperty("name", school.name);
            bean.addProperty("open_reg", openReg(school) ? "1" : "0");
            array.add(bean);
        }
        return array.toString();
    }

    /** Joins the school, or asks to when the school reviews its new members. */
    static Object joinSchool(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.School school = state.school(request.path.get("schoolId"));
        if (user == null || school == null || !openReg(school)) {
            return result(false, "This school takes no new members");
        }
        JsonObject reply = result(true, null);
        reply.addProperty("approve", school.approve);
        if (school.approve) {
            if (!user.pendingSchools.contains(school.id)) {
                user.pendingSchools.add(school.id);
            }
        } else {
            user.schoolId = school.id;
            reply.add("configs", school.configs);
        }
        return reply;
    }

    /** The user named by user name, mobile or e-mail (of the role, where one is given). */
    static State.User userByAccount(State state, String account, String role) {
        for (State.User u : state.users) {
            if ((account.equals(u.username) || account.equals(u.mobile) || account.equals(u.email))
                    && (role == null || role.equals(u.role))) {
                return u;
            }
        }
        return null;
    }

    /** How the account can reset its password: by the mobile or e-mail it was named by, else either. */
    static Object retrieveInfo(StubServer.Request request) {
        State state = StubServer.state();
        String account = request.param("account");
        State.User user = account == null ? null : userByAccount(state, account, request.param("role"));
        if (user == null) {
            return result(false, "No such account");
        }
        JsonObject reply = result(true, null);
        reply.addProperty("type", account.equals(user.mobile) ? "mobile" : account.equals(user.email) ? "email" : "username");
        reply.addProperty("mobile", user.mobile);
        reply.addProperty("email", user.email);
        return reply;
    }

    static Object passwordCaptcha(StubServer.Request request) {
        State state = StubServer.state();
        String mobile = request.param("mobile");
        if (userByMobile(state, mobile) == null) {
            return result(false, "No account has this mobile number");
        }
        sendCaptcha(state, mobile);
        return result(true, "The captcha was sent");
    }

    private static String newPassword(State.User user) {
        user.password = String.format("%06d", random.nextInt(1000000));
        Xmpp.account(user);
        return user.password;
    }

    /** With a fitting captcha the password is reset and the new one sent by SMS. */
    static Object resetBySms(StubServer.Request request) {
        State state = StubServer.state();
        String mobile = request.param("mobile");
        State.User user = userByMobile(state, mobile);
        if (user == null || !captchaFits(state, mobile, request.param("captcha"))) {
            return result(false, "Wrong captcha");
        }
        state.captchas.remove(mobile);
        System.out.println("SMS to " + mobile + ": new password " + newPassword(user));
        return result(true, "The new password was sent by SMS");
    }

    static Object resetByMail(StubServer.Request request) {
        State state = StubServer.state();
        String email = request.param("email");
        for (State.User user : state.users) {
            if (email != null && email.equals(user.email)) {
                System.out.println("Mail to " + email + ": new password " + newPassword(user));
                return result(true, "The new password was sent by e-mail");
            }
        }
        return result(false, "No account has this e-mail address");
    }

    static State.Clazz classByCode(State state, String code) {
        for (State.Clazz clazz : state.classes) {
            if (clazz.code != null && clazz.code.equalsIgnoreCase(code)) {
                return clazz;
            }
        }
        return null;
    }

    static Object joinClass(StubServer.Request request) {
        State state = StubServer.state();
        State.Clazz clazz = classByCode(state, request.path.get("code"));
        if (clazz == null) {
            return result(false, "No class has this code");
        }
        return join(state, state.user(request.path.get("uid")), clazz);
    }

    static Object joinClassById(StubServer.Request request) {
        State state = StubServer.state();
        State.Clazz clazz = state.clazz(request.path.get("classId"));
        if (clazz == null) {
            return result(false, "No such class");
        }
        return join(state, state.user(request.path.get("uid")), clazz);
    }

    private static Object join(State state, State.User user, State.Clazz clazz) {
        if (user == null) {
            return result(false, "No such user");
        }
        if (user.classIds.contains(clazz.id)) {
            return result(false, "You are already in " + clazz.name);
        }
        user.classIds.add(clazz.id);
        if (user.schoolId == null) {
            user.schoolId = clazz.schoolId;
        }
        JsonObject reply = result(true, "You joined " + clazz.name);
        reply.addProperty("classId", clazz.id);
        return reply;
    }

    static Object levels(StubServer.Request request) {
        State.School school = StubServer.state().school(request.path.get("schoolId"));
        if (school == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (State.Level level : school.levels) {
            JsonObject model = new JsonObject();
            model.addProperty("id", level.id);
            model.addProperty("name", level.name);
            array.add(model);
        }
        return array.toString();
    }

    private static State.Level level(State.School school, String levelId) {
        for (State.Level level : school.levels) {
            if (level.id.equals(levelId)) {
                return level;
            }
        }
        return null;
    }

    static Object grades(StubServer.Request request) {
        State.School school = StubServer.state().school(request.path.get("schoolId"));
        State.Level level = school == null ? null : level(school, request.path.get("levelId"));
        return level == null ? null : level.grades;
    }

    /** The school's classes in the grade. */
    static Object gradeClasses(StubServer.Request request) {
        JsonArray array = new JsonArray();
        for (State.Clazz clazz : StubServer.state().classes) {
            if (clazz.schoolId.equals(request.path.get("schoolId")) && request.path.get("gradeId").equals(clazz.gradeId)) {
                JsonObject model = new JsonObject();
                model.addProperty("id", clazz.id);
                model.addProperty("name", clazz.name);
                array.add(model);
            }
        }
        return array.toString();
    }

    /** A teacher creates a class in the grade of the level whose pupils started in rxnd, and is in it. */
    static Object createClass(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        String name = request.param("name");
        if (user == null || !"teacher".equals(user.role) || user.schoolId == null) {
            return result(false, "Only a teacher of a school creates classes");
        }
        State.Level level = level(state.school(user.schoolId), request.param("levelId"));
        State.Grade grade = null;
        for (int i = 0; level != null && i < level.grades.size(); i++) {
            grade = request.param("rxnd") != null && request.param("rxnd").equals(level.grades.get(i).rxnd) ? level.grades.get(i) : grade;
        }
        if (grade == null || name == null || name.trim().isEmpty()) {
            return result(false, "Please pick the grade and name the class");
        }
        for (State.Clazz c : state.classes) {
            if (grade.id.equals(c.gradeId) && c.name.equals(name.trim())) {
                return result(false, "The grade already has " + c.name);
            }
        }
        State.Clazz clazz = new State.Clazz();
        clazz.id = state.newId();
        clazz.schoolId = user.schoolId;
        clazz.name = name.trim();
        clazz.code = "C" + clazz.id;
        clazz.level = grade.name;
        clazz.gradeId = grade.id;
        state.classes.add(clazz);
        user.classIds.add(clazz.id);
        JsonObject reply = result(true, "You created " + clazz.name + ", class code " + clazz.code);
        reply.addProperty("classId", clazz.id);
        return reply;
    }

    /** The name of the class with the code. */
    static Object classInfo(StubServer.Request request) {
        State.Clazz clazz = classByCode(StubServer.state(), request.path.get("code"));
        return clazz == null ? result(false, "No class has this code") : result(true, clazz.name);
    }

    static int memberCount(State state, String classId) {
        int count = 0;
        for (State.User u : state.users) {
            if (u.classIds.contains(classId)) {
                count++;
            }
        }
        return count;
    }

    /** A teacher's classes with their codes. */
    static Object teacherClasses(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (String id : user.classIds) {
            State.Clazz clazz = state.clazz(id);
            JsonObject model = new JsonObject();
            model.addProperty("id", Long.parseLong(clazz.id));
            model.addProperty("name", clazz.name);
            model.addProperty("level", clazz.level);
            model.addProperty("classCode", clazz.code);
            model.addProperty("approve", true);
            model.addProperty("memberCount", String.valueOf(memberCount(state, clazz.id)));
            model.addProperty("director", user.director ? user.id : null);
            array.add(model);
        }
        return array.toString();
    }

    /** A student asks for the captcha that registers a parent with the mobile number. */
    static Object parentCaptcha(StubServer.Request request) {
        State state = StubServer.state();
        if (state.user(request.path.get("uid")) == null) {
            return result(false, "No such user");
        }
        sendCaptcha(state, request.path.get("mobile"));
        return result(true, "The captcha was sent");
    }

    /**
     * With a fitting captcha, the parent with the mobile number (registered now when new; the
     * password goes by SMS) becomes the student's parent in the relation (1 father, 2 mother).
     */
    static Object registParent(StubServer.Request request) {
        State state = StubServer.state();
        State.User child = state.user(request.path.get("uid"));
        String mobile = request.path.get("mobile");
        if (child == null || !captchaFits(state, mobile, request.path.get("captcha"))) {
            return result(false, "Wrong captcha");
        }
        state.captchas.remove(mobile);
        State.User parent = userByMobile(state, mobile);
        if (parent == null) {
            parent = new State.User();
            parent.id = state.newId();
            parent.role = "parent";
            parent.username = mobile;
            parent.mobile = mobile;
            parent.schoolId = child.schoolId;
            // named after the child, when the app sends the child's name (relation 1 father, 2 mother)
            String childName = request.param("childName");
            parent.name = childName == null ? null : childName + ("1".equals(request.path.get("relation")) ? "'s dad" : "'s mum");
            System.out.println("SMS to " + mobile + ": new password " + newPassword(parent));
            state.users.add(parent);
        } else if (!"parent".equals(parent.role)) {
            return result(false, "This mobile number belongs to a teacher or student");
        }
        if (!parent.children.contains(child.id)) {
            parent.children.add(child.id);
        }
        parent.relation = request.path.get("relation");
        return result(true, null);
    }
}
