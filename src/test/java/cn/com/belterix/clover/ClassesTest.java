/*
 * Covers joining and creating classes through the class-code page and then through a scanned code,
 * checked against stub server state. The teacher, with her classes cleared, joins a class by
 * level, grade and class, gets Essay at once, creates a class in another grade, and is refused a
 * code she already holds. The contacts tab then lists both classes. A student with no class joins
 * by scan and can post at once. The server state is mutated directly before login so that the app
 * sees accounts with no class.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.ClassesCodeActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NotePubView;
import cn.com.belterix.clover.view.QRClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Joining a class and the class codes: teacher2, without a class, joins a class picked by level, grade and
 * class (which counts at once: Essay opens), creates one in another grade, is refused a class
 * already joined; the classes show with their codes and in the contacts tab. Then student2, without
 * a class, joins one by its scanned code and may post at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    @Test
    public void joinByGradeCreateAndJoinByScannedCode() throws Exception {
        AppDriver.startServer();
        State state = StubServer.state();
        // a school that does not let every account post, and a teacher without a class
        state.school("1001").configs.addProperty("authStatus", 0);
        state.user("106").classIds.clear();
        AppDriver app = new AppDriver().passIntro().logIn("teacher2", "teacher123");
        app.closePopups().tap("widget_header_plus").tap(string(R.string.widget_menu_eassy)).tap(string(R.string.join_class_now));
        assertTrue(app.current() instanceof ClassesCodeActivity);
        // With no class yet, no class code is shown.
        assertFalse(app.allText().contains("[class_code_value]"));

        // Picking the class joins it directly, and the server adds its id to user 106's classIds.
        app.tap("classes_code_find").tap("Primary school").tap("Grade 3").tap("Grade 3 Class 2");
        assertEquals("You joined Grade 3 Class 2", last(app));
        assertTrue(app.allText().contains("[class_code_value] G3C2"));
        assertTrue(state.user("106").classIds.contains("2002"));
        // the class joined counts at once: Essay opens without a new login
        app.back().tap("widget_header_plus").tap(string(R.string.widget_menu_eassy));
        assertTrue(app.current() instanceof NotePubView);
        app.back().tap("widget_footer_me").tap(string(R.string.s1_class_codes));

        // Create without a name is refused with the empty-name toast.
        app.tap("classes_code_find").tap("Primary school").tap("Grade 4").tap("classes_code_create");
        assertEquals(string(R.string.s1_class_name_empty), last(app));
        app.type("classes_code_new_name", "Grade 4 Class 1").tap("classes_code_create");
        // The new class is appended last to state.classes, and its gradeId is the one the picked
        // grade maps to.
        State.Clazz created = state.classes.get(state.classes.size() - 1);
        assertEquals("Grade 4 Class 1", created.name);
        assertEquals("6000202", created.gradeId);
        assertTrue(app.allText().contains("[class_code_value] " + created.code));

        // A code for a class already joined is refused with a toast naming that class.
        app.type("classes_code_input", "G3C2").tap("classes_code_join");
        assertEquals("You are already in Grade 3 Class 2", last(app));
        app.back().tap("widget_footer_discover").tap("My students");
        assertTrue(app.allText().contains("[view_item_contact_group_tv] Grade 4 Class 1"));
        assertTrue(app.allText().contains("[view_item_contact_group_tv] Grade 3 Class 2"));
        app.back();

        // User 104's classes are cleared on the server before login, so this student starts
        // without a class.
        state.user("104").classIds.clear();
        app.logOut().logIn("student2", "student123");
        // scanNext presets the next scan result. After the header back tap, the app is on the
        // class-join page for that code.
        app.scanNext("http://rest.example:10030/join?param=G3C1");
        app.tap("widget_header_back");
        assertTrue(app.current() instanceof QRClassActivity);
        app.tap("qr_join_submit");
        assertTrue(app.current() instanceof Main);
        assertEquals("You joined Grade 3 Class 1", last(app));
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_eassy));
        assertTrue(app.current() instanceof NotePubView);
        app.back();
        assertTrue(app.tap("widget_footer_discover").tap("My classmates").allText().contains("Li Ming"));
    }

    /**
     * Returns the latest toast newToasts reports, or null when there is none, so the assertEquals
     * call fails with a readable message instead of throwing.
     */
    private static String last(AppDriver app) {
        List<String> toasts = app.newToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
