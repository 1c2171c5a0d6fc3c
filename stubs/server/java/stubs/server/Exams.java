// Stub backend (not the real server): the exams of a class, each pupil's score report and answered questions (a teacher reads the class's averages).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Exams {

    static void register() {
        StubServer.route("GET", "services/lexin/clazz/{uid}/exam/list", Exams::list);
        StubServer.route("GET", "services/lexin/clazz/{uid}/exam/{classId}/view/{id}", Exams::score);
        StubServer.route("GET", "services/lexin/course/{uid}/examStds/{examId}/class", Exams::questions);
    }

    private static State.Exam exam(State state, String id) {
        for (State.Exam exam : state.exams) {
            if (exam.id.equals(id)) {
                return exam;
            }
        }
        return null;
    }

    /** The pupil whose papers the user reads: the one asked, a parent's child, else the user. */
    private static String pupil(State state, State.User user, String studentUid) {
        return studentUid != null ? studentUid : Homework.student(state, user);
    }

    private static State.ExamPaper paper(State.Exam exam, String uid) {
        for (State.ExamPaper paper : exam.papers) {
            if (paper.uid.equals(uid)) {
                return paper;
            }
        }
        return null;
    }

    /** The exams of the class asked, else of the user's classes, newest first, a page of limit. */
    static Object list(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        if (user == null) {
            return null;
        }
        String classId = request.param("classId");
        List<String> classes = state.classesOf(user);
        List<State.Exam> exams = new ArrayList<>();
        for (State.Exam exam : state.exams) {
            if (classId != null && !classId.isEmpty() ? exam.classId.equals(classId) && classes.contains(classId)
                    : classes.contains(exam.classId)) {
                exams.add(exam);
            }
        }
        exams.sort(Comparator.comparingLong((State.Exam e) -> e.dateline).reversed());
        JsonArray list = new JsonArray();
        for (State.Exam exam : Feed.page(exams, request)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", exam.id);
            item.addProperty("name", exam.name);
            item.addProperty("classId", exam.classId);
            State.Clazz clazz = state.clazz(exam.classId);
            item.addProperty("className", clazz == null ? null : clazz.name);
            item.addProperty("dateline", exam.dateline);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The pupil's score of each subject and the total; a teacher of the class reads the class's averages. */
    static Object score(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.Exam exam = exam(state, request.path.get("id"));
        if (user == null || exam == null) {
            return null;
        }
        List<State.ExamPaper> papers = new ArrayList<>();
        boolean teacher = "teacher".equals(user.role) && request.param("studentUid") == null;
        if (teacher && user.classIds.contains(exam.classId)) {
            papers.addAll(exam.papers);
        } else if (!teacher && paper(exam, pupil(state, user, request.param("studentUid"))) != null) {
            papers.add(paper(exam, pupil(state, user, request.param("studentUid"))));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", !papers.isEmpty());
        if (papers.isEmpty()) {
            reply.addProperty("msg", "No scores for this exam");
            return reply;
        }
        reply.addProperty("name", exam.name);
        JsonArray list = new JsonArray();
        double total = 0;
        for (int i = 0; i < exam.subjects.size(); i++) {
            double sum = 0;
            for (State.ExamPaper paper : papers) {
                sum += Double.parseDouble(paper.scores.get(i));
            }
            total += sum / papers.size();
            JsonObject item = new JsonObject();
            item.addProperty("name", exam.subjects.get(i));
            item.addProperty("score", number(sum / papers.size()));
            item.addProperty("fullScore", exam.fullScores.get(i));
            list.add(item);
        }
        reply.addProperty("total", number(total));
        reply.add("list", list);
        return reply;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    /**
     * The questions with the pupil's answers: success "1" right, "0" wrong, "2" where the
     * question has no standard answer (marked by hand), "" unanswered.
     */
    static Object questions(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.path.get("uid"));
        State.Exam exam = exam(state, request.path.get("examId"));
        if (user == null || exam == null) {
            return null;
        }
        State.ExamPaper paper = paper(exam, pupil(state, user, null));
        JsonArray list = new JsonArray();
        for (int i = 0; paper != null && i < exam.questions.size(); i++) {
            State.ExamQuestion question = exam.questions.get(i);
            String answer = paper.answers.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("content", question.content);
            item.addProperty("answer", answer);
            item.addProperty("success", answer.isEmpty() ? "" : question.stdAnswer.isEmpty() ? "2"
                    : question.stdAnswer.equalsIgnoreCase(answer.trim()) ? "1" : "0");
            item.addProperty("stdAnswer", question.stdAnswer);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }
}
