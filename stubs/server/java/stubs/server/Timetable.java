// Stub backend (not the real server): the timetable: a class's lessons on each school day, as the course-schedule page of the week of a date and in the school's calendar.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Timetable {

    static void register() {
        StubServer.route("GET", "app/courseSchedule", Timetable::page);
    }

    /** The lessons of the classes, in time order. */
    private static List<State.Lesson> lessonsOf(State state, List<String> classIds) {
        List<State.Lesson> lessons = new ArrayList<>();
        for (State.Lesson lesson : state.lessons) {
            if (classIds.contains(lesson.classId)) {
                lessons.add(lesson);
            }
        }
        lessons.sort(Comparator.comparing((State.Lesson l) -> l.startTime));
        return lessons;
    }

    /** The lessons of the classes on each school day (Monday to Friday) from first to last ("yyyy-MM-dd"), as calendar events. */
    static JsonArray lessons(State state, List<String> classIds, String first, String last) {
        JsonArray events = new JsonArray();
        for (LocalDate day = LocalDate.parse(first); !day.isAfter(LocalDate.parse(last)); day = day.plusDays(1)) {
            for (State.Lesson lesson : day.getDayOfWeek().getValue() > 5 ? new ArrayList<State.Lesson>() : lessonsOf(state, classIds)) {
                JsonObject item = new JsonObject();
                item.addProperty("title", lesson.courseName);
                item.addProperty("content", state.clazz(lesson.classId).name + ", lesson " + lesson.section);
                item.addProperty("startTime", day + " " + lesson.startTime);
                item.addProperty("endTime", day + " " + lesson.endTime);
                events.add(item);
            }
        }
        return events;
    }

    /** The week (Monday to Sunday) holding date, of the class asked or else the user's. */
    static Object page(StubServer.Request request) {
        State state = StubServer.state();
        State.User user = state.user(request.param("uid"));
        if (user == null) {
            return null;
        }
        String classId = request.param("classId") != null ? request.param("classId") : state.classOf(user);
        State.Clazz clazz = classId == null ? null : state.clazz(classId);
        if (clazz == null) {
            return Files.html("Timetable", "Not in a class: no timetable.");
        }
        LocalDate monday = LocalDate.parse(request.param("date")).with(DayOfWeek.MONDAY);
        JsonArray lessons = lessons(state, Collections.singletonList(classId), monday.toString(), monday.plusDays(6).toString());
        List<String> days = new ArrayList<>();
        for (LocalDate day = monday; day.isBefore(monday.plusDays(7)); day = day.plusDays(1)) {
            StringBuilder text = new StringBuilder();
            for (JsonElement lesson : lessons) {
                JsonObject l = lesson.getAsJsonObject();
                if (l.get("startTime").getAsString().startsWith(day.toString())) {
                    text.append(text.length() == 0 ? "" : ", ").append(l.get("title").getAsString()).append(" ")
                            .append(l.get("startTime").getAsString().substring(11)).append("-")
                            .append(l.get("endTime").getAsString().substring(11));
                }
            }
            days.add(day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day + ": "
                    + (text.length() == 0 ? "no lessons" : text));
        }
        return Files.html(clazz.name + ", week of " + monday, days.toArray(new String[0]));
    }
}
