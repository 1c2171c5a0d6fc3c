/*
 * Runs the app's activities and services under Robolectric by keeping its own stack of Screen
 * records and reconciling it, after each action, with what the app asked Android to do. Every
 * action (tap, type, back, ...) ends in settle, which idles the main looper in 200 ms steps,
 * follows activity starts and finishes, starts the listed services, and stops once nothing has
 * changed for 600 ms. Intents for other apps are recorded in outside, and gallery picks and camera
 * captures are answered from the camera folder. Views are found across the current activity's
 * windows, top first, by id name or exact text, and read back as "[id] text" lines.
 */
package cn.com.belterix.clover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

/**
 * Drives the app the way Android would: launches the launcher activity, follows every activity the
 * app starts (delivering results back to the caller), runs the main looper and lets background
 * work finish, and acts on the screen (tap, type, back). Used by the start command (LaunchApp) and
 * by the job tests.
 */
public class AppDriver {

    /** One started activity and who asked for its result. */
    private static class Screen {
        /**
         * Robolectric's controller for the activity; get() gives the instance whose shadow holds
         * its starts and its result.
         */
        ActivityController<? extends Activity> controller;
        /**
         * The intent it was started with, handed back together with the result to the caller.
         */
        Intent intent;
        /**
         * Set only for starts that ask for a result (request code 0 or above); -1 in requestCode
         * means nobody waits for this screen.
         */
        Screen caller;
        int requestCode = -1;
    }

    /** Services the driver runs when the app starts them (Robolectric runs none by itself). */
    private static final List<String> SERVICES = Arrays.asList(
            "cn.com.belterix.clover.service.ChatService",
            "cn.com.belterix.clover.service.ClassFileTaskService",
            "cn.com.belterix.clover.service.PlayerService",
            "cn.com.belterix.clover.service.DaemonService",
            "cn.com.belterix.clover.service.xmpp.XmppChatService");

    /**
     * Bottom to top; the last entry is what current() returns.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * One live controller per service class name, reused for later start commands until the
     * service stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Index into the application's list of started services; runServices handles only entries past
     * it, so each start runs once.
     */
    private int servicesSeen;
    /**
     * Increases with every start command, as Android numbers the starts of a service.
     */
    private int lastStartId;
    /**
     * Intent strings in the order they were handed out; nothing here clears the list.
     */
    private final List<String> outside = new ArrayList<>();
    /**
     * Used up by the next start of the zxing capture activity.
     */
    private String pendingScan;
    /** Any activity: its shadow reads the list of activities the app started. */
    private Activity lastBuilt;
    /**
     * How many shown toasts newToasts has already returned.
     */
    private int toastsSeen;

    /** Starts the stub backend in this JVM unless one already listens on its port. */
    public static void startServer() throws IOException {
        // Binding the port is the probe: if it fails, something already listens and nothing is
        // started. The probe closes before start so the stub can bind the port.
        try (ServerSocket probe = new ServerSocket(StubServer.PORT)) {
            probe.close();
        } catch (IOException inUse) {
            return;
        }
        StubServer.start(StubServer.PORT);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public AppDriver() {
        // the simulated device has a storage card, as the app expects
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers DeviceMediaStore under the media store's authority, so the app's queries of
        // MediaStore URIs reach it.
        Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
        // it is on a network, which Android tells each receiver of the change as it registers
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The device's media store (a stand-in for Android's media scanner): the pictures (or the
     * videos, .mp4) in the camera folder of the storage card, newest first, with the columns asked for.
     */
    public static class DeviceMediaStore extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every row has exactly the projection's columns, so the projection must not be null.
            // URIs other than the external image and video ones get the cursor empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (!video && !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            // Files ending in .mp4 count as videos and all others as pictures; a missing folder
            // makes listFiles return null, which is answered with an empty cursor.
            File[] pictures = cameraFolder().listFiles((dir, name) -> name.endsWith(".mp4") == video);
            if (pictures == null) {
                return cursor;
            }
            // _ID is the 1-based position in this newest-first order, so the ids shift whenever a
            // newer file is added.
            Arrays.sort(pictures, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (int i = 0; i < pictures.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Every value is a string, and any column other than _ID, DATA and SIZE gets
                    // the modification time in whole seconds; for example, 5,999 ms reads "5".
                    row[c] = column.equals(MediaStore.MediaColumns._ID) ? String.valueOf(i + 1)
                            : column.equals(MediaStore.MediaColumns.DATA) ? pictures[i].getAbsolutePath()
                            : column.equals(MediaStore.MediaColumns.SIZE) ? String.valueOf(pictures[i].length())
                            : String.valueOf(pictures[i].lastModified() / 1000);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File cameraFolder() {
        // DCIM/Camera under the external storage directory, which the constructor marks as
        // mounted.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
    }

    /** Puts a picture (one colour, which the name picks) in the device's camera folder, as a photo taken. */
    public File putPicture(String name) throws IOException {
        File file = new File(cameraFolder(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The hue is the name's hash taken with floorMod 360, which keeps negative hashes in
        // 0..359, so a name always gives the same colour and different names usually give
        // different bytes.
        bitmap.eraseColor(Color.HSVToColor(new float[] {Math.floorMod(name.hashCode(), 360), 0.7f, 0.9f}));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only names ending in ".png" are written as PNG; everything else is written as JPEG
            // at quality 90, whatever its extension.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is dated now plus one second per file in the folder, itself included, so a
        // later put is newer than earlier ones even within the same millisecond. With two files
        // already there, a third gets now + 3000 ms.
        file.setLastModified(System.currentTimeMillis() + cameraFolder().list().length * 1000L);
        return file;
    }

    /** Puts a video in the device's camera folder, as one recorded: a silent clip of the microphone stand-in's form. */
    public File putVideo(String name, int seconds) throws IOException {
        File file = new File(cameraFolder(), name);
        file.getParentFile().mkdirs();
        // The body grows by 50 bytes per second of the given length after the text header; 40
        // seconds give 2000 bytes.
        byte[] frames = new byte[seconds * 50];
        Arrays.fill(frames, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        }
        return file;
    }

    /** Launches the launcher activity, as the home screen does, and settles. */
    public AppDriver launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        // Pushed with no caller and request code -1 on top of any screens still open; restart
        // destroys them first.
        push(launch, null, -1);
        settle();
        return this;
    }

    /** First start: launches the app, pages through the intro and declines the shortcut. */
    public AppDriver passIntro() {
        // Only for a first start: pageIntro taps intro views and fails when the intro does not
        // show.
        launch();
        return pageIntro();
    }

    /**
     * Launches the app and logs in, passing the intro when it shows, and closes the start's popups.
     * A later test of the same class starts where the earlier left the stored settings: past the
     * intro, and logged in as the account saved then, which logs out for another.
     */
    public AppDriver start(String username, String password) {
        launch();
        if (current() instanceof cn.com.belterix.clover.view.IntroduceView) {
            pageIntro();
        }
        // When someone is already logged in (no login field shows) but the stored key_username is
        // another account, the driver logs out first so the login below can switch user; the same
        // account simply stays logged in.
        if (find("login_username") == null
                && !username.equals(AppContext.getInstance().getSettingManager().getString("key_username"))) {
            logOut();
        }
        if (find("login_username") != null) {
            logIn(username, password);
        }
        return closePopups();
    }

    /** Closes what shows over the home screen after a login, when it shows: the weekly rank, the update offer. */
    public AppDriver closePopups() {
        for (String popup : new String[] {"activeness_rank_close", string(R.string.sys_update_later)}) {
            if (find(popup) != null) {
                tap(popup);
            }
        }
        return this;
    }

    private AppDriver pageIntro() {
        // With n welcome pages the pager is swiped n - 1 times to reach the last page, whose image
        // leads on; the dialog that follows is cancelled.
        for (int i = 1; i < cn.com.belterix.clover.view.IntroduceView.welcome.length; i++) {
            swipe("view_introduce_viewpage");
        }
        tap("item_introduce_iv");
        return tap(string(R.string.sys_delete_cancel));
    }

    /** Logs in on the login screen. */
    public AppDriver logIn(String username, String password) {
        type("login_username", username);
        type("login_password", password);
        return tap("login_submit");
    }

    /** Logs out from the home screen as a user does (Me, settings, log out), back at the login screen. */
    public AppDriver logOut() {
        // Assumes the home screen with its footer is current; from another screen the first tap
        // fails.
        return tap("widget_footer_me").tap("widget_header_plus").tap("view_settings_offline");
    }

    public static String string(int resId, Object... args) {
        // Formats the resource with the arguments as getString does; without arguments it returns
        // the plain text.
        return app().getString(resId, args);
    }

    /** Closes every screen and launches the app again; stored data stays. */
    public AppDriver restart() {
        // Destroys from the top down so each activity is torn down before the one below it; the
        // outside list and the running services stay.
        while (!stack.isEmpty()) {
            Screen s = stack.remove(stack.size() - 1);
            destroy(s);
        }
        return launch();
    }

    public Activity current() {
        // Null before launch or after every screen has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The text the (stand-in) scanner reads the next time the app opens it. */
    public void scanNext(String text) {
        pendingScan = text;
    }

    /** Activities and intents the app handed to other apps (installer, home, camera, ...). */
    public List<String> outsideIntents() {
        return outside;
    }

    // ---------------------------------------------------------------- following the app

    private void push(Intent intent, Screen caller, int requestCode) {
        // An intent whose component is absent, in another package or not loadable is treated as
        // leaving the app: it is recorded, and only a pick or an image capture from a known caller
        // is answered, straight to the caller's shadow without a Screen.
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            outside.add(intent.toString());
            if (Intent.ACTION_PICK.equals(intent.getAction()) && caller != null) {
                pickPicture(intent, caller);
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null) {
                takePicture(intent, caller);
            }
            return;
        }
        // The stored text goes into the scanner's "result" extra and is cleared, so it serves one
        // scan only.
        if (pendingScan != null && cls.getName().equals("com.google.zxing.CaptureActivity")) {
            intent = new Intent(intent).putExtra("result", pendingScan);
            pendingScan = null;
        }
        // The covered activity leaves the foreground before the new one is built and set up.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Screen s = new Screen();
        s.intent = intent;
        s.caller = caller;
        s.requestCode = requestCode;
        stack.add(s);
        s.controller = Robolectric.buildActivity(cls, intent);
        // Replaced on every push, so later starts are read through the newest activity's shadow.
        lastBuilt = s.controller.get();
        if (caller != null) {
            // Lets the new activity's getCallingActivity name the caller; followActivities passes
            // a caller only for request codes of 0 or more.
            shadowOf(lastBuilt).setCallingActivity(caller.controller.get().getComponentName());
        }
        // setup takes the activity through create, start, resume and being visible.
        s.controller.setup();
    }

    /** The device's gallery app: hands back its newest picture, or nothing when there is none. */
    private void pickPicture(Intent intent, Screen caller) {
        // Videos are excluded and the newest file by modification time wins, with ties keeping the
        // first listed. With no pictures or no folder the caller gets RESULT_CANCELED and null
        // data.
        File[] pictures = cameraFolder().listFiles((dir, name) -> !name.endsWith(".mp4"));
        File newest = null;
        for (File f : pictures == null ? new File[0] : pictures) {
            if (newest == null || f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        // receiveResult looks up the request code the caller used for this intent and calls its
        // onActivityResult.
        shadowOf(caller.controller.get()).receiveResult(intent,
                newest == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                newest == null ? null : new Intent().setData(Uri.fromFile(newest)));
    }

    /** The device's camera app: the photo it takes is written where the caller asked (EXTRA_OUTPUT). */
    private void takePicture(Intent intent, Screen caller) {
        // EXTRA_OUTPUT must be present: without it output is null and getPath throws.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(251, 140, 0));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The result carries no data, since the caller named the file where the photo is written.
        shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /** Runs the services of SERVICES that the app started since the last call; true if any. */
    private boolean runServices() {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        boolean any = false;
        // Handles only the starts since the last call; servicesSeen moves past skipped intents as
        // well.
        for (; servicesSeen < started.size(); servicesSeen++) {
            Intent intent = started.get(servicesSeen);
            if (intent.getComponent() == null || !SERVICES.contains(intent.getComponent().getClassName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A service that stopped itself is destroyed and built again with this intent, as
            // Android would create it anew; a live one just receives another start command.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            // Start flags are 0, and the start id is the next in sequence.
            service.withIntent(intent).startCommand(0, ++lastStartId);
            any = true;
        }
        return any;
    }

    /**
     * True while an IntentService's worker handles an intent, ChatService's send thread uploads and
     * sends a message, or an image loader's worker loads a picture (each waits untimed when idle;
     * the loader's dispatch threads, which wait timed, only hand work on).
     */
    private static boolean servicesBusy() {
        // Walks every JVM thread by name. Only an untimed WAITING state counts as idle, so
        // RUNNABLE, BLOCKED and TIMED_WAITING count as busy; because && binds tighter than ||, the
        // "uil-pool-d-" exclusion applies only to the loader's threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ((name.startsWith("IntentService[") || name.equals("SendMessageTask")
                    || name.startsWith("uil-pool-") && !name.startsWith("uil-pool-d-"))
                    && t.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        // Only this package's components are followed; another app's activity gives null and is
        // recorded as outside.
        if (!intent.getComponent().getPackageName().equals(app().getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Handles activities the app started and finished since the last call; true if any. */
    private boolean followActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Captured once at entry, so every start for a result handled in this call names the
        // screen that was on top then, even after pushes in the same loop.
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Drains the starts recorded since the last call. Each start either goes to an already
        // open single-top screen or is pushed, after the whole stack has been cleared when
        // FLAG_ACTIVITY_CLEAR_TASK is set.
        while (lastBuilt != null && (started = shadowOf(lastBuilt).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            Screen target = singleTop(intent);
            if (target != null) {
                // the activity is brought back to the top with the new intent: those above it close
                for (int i = stack.indexOf(target) + 1; i < stack.size(); i++) {
                    // Screens above the target are only finished here; the loop below removes them
                    // and delivers their results in this same call.
                    stack.get(i).controller.get().finish();
                }
                target.controller.newIntent(intent);
                changed = true;
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    destroy(stack.remove(stack.size() - 1));
                }
                // After clearing, the new screen has no caller, so no result goes back.
                top = null;
            }
            // A request code below 0 means a plain start, so the new screen gets no caller and its
            // result is dropped.
            push(intent, started.requestCode >= 0 ? top : null, started.requestCode);
            changed = true;
        }
        // Walks top-down so that removing an entry by index does not shift the ones still to
        // visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (a.isFinishing() || a.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                ShadowActivity sa = shadowOf(a);
                // Result code and data are read from the shadow before destroy tears the activity
                // down.
                int code = sa.getResultCode();
                Intent data = sa.getResultIntent();
                destroy(s);
                // The result goes back only if the caller is still on the stack; a caller cleared
                // in the meantime gets nothing.
                if (s.caller != null && stack.contains(s.caller) && s.requestCode >= 0) {
                    shadowOf(s.caller.controller.get()).receiveResult(s.intent, code, data);
                }
                if (wasTop && !stack.isEmpty()) {
                    // Only when the removed screen was the top one is the new top restarted and
                    // resumed; a finished screen lower down leaves the top as it is.
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** With CLEAR_TOP and SINGLE_TOP, the screen of the intent's activity already open, if any. */
    private Screen singleTop(Intent intent) {
        int both = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        Class<? extends Activity> cls = activityClass(intent);
        // Both flags are needed; either flag alone leads to a normal push. The search runs from
        // the top, so the nearest open instance is chosen.
        if ((intent.getFlags() & both) != both || cls == null) {
            return null;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().getClass() == cls) {
                return stack.get(i);
            }
        }
        return null;
    }

    private static void destroy(Screen s) {
        try {
            Activity a = s.controller.get();
            // Skips activities that are already destroyed; a failure while tearing one down is
            // printed and swallowed, so the remaining screens still close.
            if (!a.isDestroyed()) {
                s.controller.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            System.out.println("  (destroying " + s.controller.get().getClass().getSimpleName() + ": " + e + ")");
        }
    }

    /**
     * Runs the main looper (advancing its clock so the app's timers fire) and waits for background
     * work, until nothing has changed for a while.
     */
    public AppDriver settle() {
        // quiet adds up the 30 ms sleeps of consecutive rounds where nothing happened: 20 such
        // rounds, 600 ms, end the loop, and any change resets the count. The 30 s wall-clock
        // deadline bounds work that never stops.
        long quiet = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Each round moves the looper clock 200 ms, so the 20 quiet rounds also advance the
            // app's timers by at least 4 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getActiveCount counts AsyncTask tasks that are running, not ones still queued.
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || servicesBusy();
            // The non-short-circuit | makes runServices run even when followActivities already
            // reported a change.
            if (followActivities() | runServices() || busy) {
                quiet = 0;
            } else {
                quiet += 30;
                if (quiet >= 600) {
                    break;
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                break;
            }
        }
        return this;
    }

    // ---------------------------------------------------------------- acting on the screen

    /** The current activity's window and its dialogs and popups, the top one last. */
    public List<View> screen() {
        List<View> out = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return out;
        }
        View decor = activity.getWindow().getDecorView();
        out.add(decor);
        // Windows owned by another activity, such as a dialog of a screen below, are left out by
        // comparing owners.
        for (View w : windows()) {
            if (w != decor && owner(w) == activity) {
                out.add(w);
            }
        }
        return out;
    }

    /** The activity a window belongs to, from its own or its first child's context. */
    private static Activity owner(View window) {
        View probe = window;
        // Checks the window and up to two levels of first children, unwrapping ContextWrappers
        // until an Activity appears; a window whose views hold only the application's context
        // returns null and is left out.
        for (int depth = 0; depth < 3 && probe != null; depth++) {
            Context c = probe.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity) {
                return (Activity) c;
            }
            probe = probe instanceof ViewGroup && ((ViewGroup) probe).getChildCount() > 0
                    ? ((ViewGroup) probe).getChildAt(0) : null;
        }
        return null;
    }

    /** All windows (activity, dialogs, popups), the top one last. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            // Reads WindowManagerGlobal's private mViews by reflection; the list keeps the order
            // in which windows were added, so the latest dialog comes last. Reflection failures
            // are rethrown as IllegalStateException.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> list = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                // Hidden windows are dropped, so a dismissed dialog no longer counts.
                if (v.isShown()) {
                    list.add(v);
                }
            }
            return list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int id(String name) {
        // 0 when the name is not an id resource of the app; find then searches by text only.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    /**
     * A shown view with the id name or the exact text, searched from the top window down; "name#n"
     * is the n-th shown view with that id (a cell of a grid), "name/n" the n-th child (from 0) of
     * the view with that id (a picture with neither id nor text).
     */
    public View find(String idOrText) {
        int slash = idOrText.lastIndexOf('/');
        // The "/n" form applies only when the part before the slash is a known id name and n is
        // all digits, so a text such as "1/2" is still matched as text. An index past the last
        // child gives null.
        if (slash > 0 && idOrText.substring(slash + 1).matches("\\d+") && id(idOrText.substring(0, slash)) != 0) {
            View parent = find(idOrText.substring(0, slash));
            int index = Integer.parseInt(idOrText.substring(slash + 1));
            return parent instanceof ViewGroup && index < ((ViewGroup) parent).getChildCount()
                    ? ((ViewGroup) parent).getChildAt(index) : null;
        }
        // An array, so one countdown is shared by the whole recursive search and by all windows:
        // "name#2" skips the first on-screen match and returns the second, while "#1" skips none.
        int[] skip = {0};
        int hash = idOrText.lastIndexOf('#');
        if (hash > 0 && idOrText.substring(hash + 1).matches("\\d+") && id(idOrText.substring(0, hash)) != 0) {
            skip[0] = Integer.parseInt(idOrText.substring(hash + 1)) - 1;
            idOrText = idOrText.substring(0, hash);
        }
        int id = id(idOrText);
        List<View> windows = screen();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // In each window an id match is tried first and text only when none is found; the top
            // window is searched fully before the one below.
            View found = id != 0 ? findShownById(windows.get(i), id, skip) : null;
            if (found == null) {
                found = findByText(windows.get(i), idOrText);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findShownById(View v, int id, int[] skip) {
        if (!v.isShown()) {
            return null;
        }
        // skip[0] is decremented only for views that match the id and are on screen, so hidden or
        // off-window matches do not use up the count. onScreen may scroll as a side effect.
        if (v.getId() == id && onScreen(v) && skip[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShownById(g.getChildAt(i), id, skip);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * False for views laid out off the window, such as a pager's neighbouring pages; one below the
     * fold of a scrolling view is scrolled to first, as a finger would.
     */
    private static boolean onScreen(View v) {
        // First asks the parents to bring the whole view into view at once, before any list is
        // scrolled.
        if (!v.getGlobalVisibleRect(new Rect())) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
        // For each enclosing AbsListView, while the view is still not visible, the list scrolls by
        // how far the view lies above its top (negative) or below its bottom. A row at 700..800 in
        // a list 640 high scrolls by 160.
        for (ViewParent p = v.getParent(); p instanceof View && !v.getGlobalVisibleRect(new Rect()); p = p.getParent()) {
            if (p instanceof AbsListView) {
                AbsListView list = (AbsListView) p;
                Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
                list.offsetDescendantRectToMyCoords(v, r);
                list.scrollListBy(r.top < 0 ? r.top : Math.max(0, r.bottom - list.getHeight()));
            }
        }
        return v.getGlobalVisibleRect(new Rect());
    }

    private static View findByText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // Exact match on any TextView, buttons and fields included; contentEquals compares the
        // characters, so spans in the text do not matter. The search is depth-first in child
        // order, so the first match in layout order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && onScreen(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findByText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the view: a list row is clicked as an item, anything else on its clickable self or parent. */
    public AppDriver tap(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            // The failure message lists the current activity and all shown text to show what was
            // on screen.
            throw new AssertionError("nothing shown matches '" + idOrText + "' on " + current() + ":\n" + allText());
        }
        View target = v;
        while (target != null) {
            ViewParent parent = target.getParent();
            // Walks up from the found view: a non-clickable direct child of an AdapterView is a
            // row and gets an item click at its position; otherwise the nearest clickable view
            // gets performClick. When nothing up the chain qualifies, the found view itself is
            // clicked.
            if (parent instanceof AdapterView && !target.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                return settle();
            }
            if (target.isClickable()) {
                target.performClick();
                return settle();
            }
            target = parent instanceof View ? (View) parent : null;
        }
        v.performClick();
        return settle();
    }

    /** Presses and holds the view: a list row as an item long click, anything else on its long-clickable self or parent. */
    public AppDriver hold(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new AssertionError("nothing shown matches '" + idOrText + "'");
        }
        // Unlike tap, long-clickability is checked before the row case, and a row whose list has
        // no item long-click listener gets only a settle.
        for (View target = v; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.isLongClickable()) {
                target.performLongClick();
                return settle();
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, target, pos, list.getItemIdAtPosition(pos));
                }
                return settle();
            }
        }
        v.performLongClick();
        return settle();
    }

    /** Sends a broadcast inside the app, as the system or a service of the app would. */
    public AppDriver broadcast(String action) {
        // Limited to the app's package, so only the app's own receivers get it.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()));
        return settle();
    }

    /** Holds a finger down on the view for the time given, then lifts it, as press-and-hold recording wants. */
    public AppDriver press(String idOrText, long millis) throws InterruptedException {
        View v = find(idOrText);
        if (v == null) {
            throw new AssertionError("nothing shown matches '" + idOrText + "'");
        }
        long down = SystemClock.uptimeMillis();
        // The press starts at (1, 1), just inside the view's top-left corner.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both the looper clock and the wall clock advance by millis, so timers and background
        // threads both see the hold; the up event carries the uptime after idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        return settle();
    }

    /** Swipes the pager with this id name one page on, or the list one screen on, as a finger does. */
    public AppDriver swipe(String idName) {
        View v = find(idName);
        // For a list, selecting the last visible position moves it to the top, about one screen
        // on. For a pager, the next page is set without animation.
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            list.setSelection(list.getLastVisiblePosition());
            return settle();
        }
        if (!(v instanceof ViewPager)) {
            throw new AssertionError("no shown pager or list '" + idName + "'");
        }
        ViewPager pager = (ViewPager) v;
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        return settle();
    }

    /** Pulls the list with this id name down from its top, as a finger does to refresh it. */
    public AppDriver pull(String idName) {
        View v = find(idName);
        if (!(v instanceof AbsListView)) {
            throw new AssertionError("no shown list '" + idName + "'");
        }
        AbsListView list = (AbsListView) v;
        // The list is moved to its top first; then come a down, ten moves each a tenth of the
        // height further, 10 ms apart, and an up. For a list 600 high the moves reach y 61, 121,
        // ... 601.
        list.setSelection(0);
        settle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 1 + i * list.getHeight() / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 1 + list.getHeight(), 0));
        return settle();
    }

    /** Presses the keyboard's action key (search, done, ...) in the field. */
    public AppDriver enter(String idName) {
        // The action passed is the action bits of the field's imeOptions, such as
        // IME_ACTION_SEARCH, which the field hands to its editor action listener.
        View v = find(idName);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no shown text field '" + idName + "'");
        }
        ((EditText) v).onEditorAction(((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return settle();
    }

    public AppDriver type(String idName, String text) {
        // setText replaces the whole content at once; no key events are sent.
        View v = find(idName);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no shown text field '" + idName + "'");
        }
        ((EditText) v).setText(text);
        return settle();
    }

    /** Presses Back on the top window, as the device key does. */
    public AppDriver back() {
        List<View> windows = screen();
        View top = windows.isEmpty() ? current().getWindow().getDecorView() : windows.get(windows.size() - 1);
        // The key goes to the top window first, so an open dialog or popup takes it.
        boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // onBackPressed is called directly only when nothing handled the key and the top window is
        // the activity's own.
        if (!handled && top == current().getWindow().getDecorView()) {
            current().onBackPressed();
        }
        return settle();
    }

    // ---------------------------------------------------------------- reading the screen

    /** The texts shown in every window, each line "[id] text" (a web view's "(page) url"), the top window last. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View w : screen()) {
            collect(w, out);
        }
        return out;
    }

    public String allText() {
        return String.join("\n", texts());
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        // A web view adds its URL line, and its children are still walked below.
        if (v instanceof WebView) {
            out.add("(page) " + ((WebView) v).getUrl());
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            // Empty text falls back to an EditText's hint marked "(hint)"; other empty views add
            // nothing. Newlines inside a text become spaces, so one view always gives one line.
            String shown = s != null && s.length() > 0 ? s.toString()
                    : (t instanceof EditText && t.getHint() != null ? "(hint) " + t.getHint() : null);
            if (shown != null) {
                // Views without an id, or whose id has no resource entry name, give the bare text.
                String name = v.getId() > 0 ? safeName(v.getId()) : "";
                out.add((name.isEmpty() ? "" : "[" + name + "] ") + shown.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static String safeName(int id) {
        try {
            return app().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Toast texts shown since the last call. */
    public List<String> newToasts() {
        List<String> out = new ArrayList<>();
        List<Toast> shown = shadowOf(app()).getShownToasts();
        // Gives one entry per toast shown since the last call. A toast with a view gives the texts
        // in its view joined by spaces; a plain toast gives the latest toast's text only if it is
        // the last one, and "(toast)" otherwise. Three new plain toasts give "(toast)", "(toast)"
        // and the third's text.
        for (int i = toastsSeen; i < shown.size(); i++) {
            Toast toast = shown.get(i);
            String text = ShadowToast.getTextOfLatestToast();
            if (toast.getView() != null) {
                List<String> inView = new ArrayList<>();
                collectAll(toast.getView(), inView);
                text = String.join(" ", inView);
            } else if (i != shown.size() - 1) {
                text = "(toast)";
            }
            out.add(text);
        }
        // Recorded so that the next call returns only newer toasts.
        toastsSeen = shown.size();
        return out;
    }

    private static void collectAll(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectAll(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity and the windows above it into a PNG. */
    public void screenshot(File png) throws IOException {
        View decor = current().getWindow().getDecorView();
        // At least 1 × 1, so createBitmap does not fail for a window that has not been laid out.
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View window : screen()) {
            if (window == decor || window.getWidth() == 0) {
                continue;
            }
            // Every extra window first dims everything drawn so far with translucent black, then
            // is drawn centred over it; windows with no width are skipped.
            canvas.drawColor(0x66000000);
            int save = canvas.save();
            canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
