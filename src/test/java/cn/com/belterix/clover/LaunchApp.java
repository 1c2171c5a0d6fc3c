/*
 * Runs the app as a scripted walk instead of an assertion test. walk launches through AppDriver,
 * reads newline-separated steps from the environment and dispatches each one by its prefix to a
 * driver call; after each step that can change the screen it calls show. show prints the current
 * activity's texts, then the toasts, notifications and outside intents that are new since its
 * previous call. It numbers the screenshots with a counter kept across calls, so the file order
 * follows the step order. read turns the placeholder text of type steps into a code taken from the
 * stub server's log or into a view's shown text.
 */
package cn.com.belterix.clover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (./run): launches the app from its launcher activity under Robolectric, with
 * the stub servers, and walks it. After the launch and after each step it prints the screen (the
 * activity and its visible texts, new toasts and notifications) and saves a PNG of it under target/screens/.
 * Steps come from the environment variable CLOVER_STEPS, one per line:
 * tap:&lt;id name or text&gt;, hold:&lt;id name or text&gt; (press and hold), press:&lt;id name or text&gt;=&lt;ms&gt; (finger down that long, then up), type:&lt;id name&gt;=&lt;text&gt; (&lt;sms:number&gt;, &lt;mail:address&gt;: the code or password last sent there; &lt;shown:id name&gt;: that view's text), swipe:&lt;pager or list id name&gt; (a page or a screen on), pull:&lt;list id name&gt; (pull down to refresh), enter:&lt;field id name&gt; (keyboard action key), back, broadcast:&lt;action&gt;, wait:&lt;ms&gt;, scan:&lt;text&gt;
 * (what the scanner reads next), picture:&lt;file name&gt; (a photo on the device for the pickers),
 * video:&lt;file name&gt;.mp4 (a 20 s video on the device),
 * restart (launch again, keeping stored data).
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Counts screenshots in the order they are taken; "%02d" pads to at least two digits, so shot
     * 0 of Main gives 00-Main.png and shot 100 gives 100-Main.png.
     */
    private int shot;
    /**
     * The notification manager returns every notification posted so far on each call, so this list
     * keeps show from printing the same one twice.
     */
    private final List<Notification> notified = new ArrayList<>();

    @Test
    public void walk() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        app.launch();
        show(app, "launch");
        // Without the variable the walk ends after the launch, whose screen has already been
        // printed and saved.
        String steps = System.getenv("CLOVER_STEPS");
        if (steps == null) {
            return;
        }
        for (String step : steps.split("\n")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // Everything after the first colon is the argument, so "tap:Note: read" taps "Note:
            // read"; steps without a colon, such as back and restart, get an empty argument.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) {
                app.tap(arg);
            } else if (step.startsWith("hold:")) {
                app.hold(arg);
            } else if (step.startsWith("type:")) {
                // The split is at the first '=', so the typed text may itself contain '='; a type
                // step without '=' throws at substring, because indexOf returns -1.
                app.type(arg.substring(0, arg.indexOf('=')), read(app, arg.substring(arg.indexOf('=') + 1)));
            } else if (step.startsWith("enter:")) {
                app.enter(arg);
            } else if (step.startsWith("press:")) {
                // Same split as type; the part after '=' must parse as a whole number of
                // milliseconds, or parseLong throws.
                app.press(arg.substring(0, arg.indexOf('=')), Long.parseLong(arg.substring(arg.indexOf('=') + 1)));
            } else if (step.startsWith("pull:")) {
                app.pull(arg);
            } else if (step.startsWith("swipe:")) {
                app.swipe(arg);
            } else if (step.startsWith("broadcast:")) {
                app.broadcast(arg);
            } else if (step.equals("back")) {
                app.back();
            } else if (step.startsWith("wait:")) {
                // Moves the main looper's clock forward by the given time so that delayed posts
                // run, and then lets the driver settle before the screen is shown.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                app.settle();
            } else if (step.startsWith("picture:")) {
                app.putPicture(arg);
                // picture, video and scan only prepare the device or the scanner for a later step,
                // so they print nothing and use no screenshot number.
                continue;
            } else if (step.startsWith("video:")) {
                app.putVideo(arg, 20);
                continue;
            } else if (step.startsWith("scan:")) {
                app.scanNext(arg);
                continue;
            } else if (step.equals("restart")) {
                app.restart();
            } else {
                // An unknown step ends the walk with an exception instead of being skipped, so a
                // mistyped step cannot quietly change the path that follows.
                throw new IllegalArgumentException("unknown step: " + step);
            }
            show(app, step);
        }
    }

    /**
     * The text to type: "&lt;sms:number&gt;" or "&lt;mail:address&gt;" is the code or password in the last
     * SMS or mail the stub server sent there (its log, stubs/run/server.log), "&lt;shown:id name&gt;"
     * the text that view shows, as a person reads them.
     */
    private static String read(AppDriver app, String text) throws Exception {
        // matches() needs the whole text to be a single placeholder; text that only contains one,
        // like "code <sms:N>", is typed as it stands. Group 2 is greedy and runs up to the final
        // '>'.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(sms|mail|shown):(.+)>").matcher(text);
        if (!m.matches()) {
            return text;
        }
        if (m.group(1).equals("shown")) {
            return ((android.widget.TextView) app.find(m.group(2))).getText().toString();
        }
        // Log lines are found by this prefix, so "<sms:N>" looks for lines that start with "SMS to
        // N:"; the value taken is the last space-separated word of the matching line.
        String prefix = (m.group(1).equals("sms") ? "SMS to " : "Mail to ") + m.group(2) + ":";
        String last = null;
        // Every line of the log is read and the last match wins, so a code sent again replaces the
        // earlier one; with no matching line the method returns null.
        for (String line : java.nio.file.Files.readAllLines(new File("stubs/run/server.log").toPath())) {
            last = line.startsWith(prefix) ? line.substring(line.lastIndexOf(' ') + 1) : last;
        }
        return last;
    }

    private void show(AppDriver app, String step) throws Exception {
        // With no current activity the heading says so and the screenshot below is skipped.
        String name = app.current() == null ? "(no screen)" : app.current().getClass().getSimpleName();
        System.out.println();
        System.out.println("=== " + step + " -> " + name);
        for (String line : app.texts()) {
            System.out.println("  " + line);
        }
        for (String toast : app.newToasts()) {
            System.out.println("  toast: " + toast);
        }
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (!notified.contains(n)) {
                notified.add(n);
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
        }
        for (String intent : app.outsideIntents()) {
            System.out.println("  handed to another app: " + intent);
        }
        // The list is cleared after printing, so later steps print only the intents added after
        // this point.
        app.outsideIntents().clear();
        if (app.current() != null) {
            // The file name puts the shot number before the activity name, for example
            // 03-LoginView.png, so the files sort in step order.
            File png = new File("target/screens", String.format("%02d-%s.png", shot++, name));
            app.screenshot(png);
            System.out.println("  screen: " + png.getPath());
        }
    }
}
