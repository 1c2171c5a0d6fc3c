/*
 * Runs the transfer queue against the stub server across app restarts, and plays a recorded voice
 * clip as a second user. Downloads go through RemoteManager, which lists queued and completed
 * jobs. It reloads finished jobs from its database at the next start and cancels unfinished ones
 * there. The voice test records a clip through the microphone shadow and posts it. Another user
 * then plays it through the player service, driving its play, pause and end states with the main
 * looper's clock.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;

import com.tools.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * A course resource downloaded through the transfer queue, its job listed again at the next
 * start; the job list's rules across starts. A student's voice clip, fetched by another user's
 * player service, played, paused and played to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransfersTest {

    /**
     * Read on every call so that after restart() the test talks to whatever manager the app then
     * holds.
     */
    private static RemoteManager manager() {
        return AppContext.getInstance().getRemoteManager();
    }

    @Test
    public void downloadAResourceAndFindItAtTheNextStart() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        app.tap("widget_footer_classroom").swipe("viewpager");
        assertTrue(app.allText().contains("[tv_file_name] Maths unit 3 worksheet.txt"));
        // The tap downloads resource 9201 into the file folder under its id, then opens it with an
        // outside app as text/plain.
        app.tap("btn_load");
        File file = new File(Constants.buildFilePath(), "9201.txt");
        assertEquals(StubServer.state().resources.get(0).text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(app.outsideIntents().get(app.outsideIntents().size() - 1).contains("typ=text/plain"));
        // Once downloaded, the button offers to view instead of load.
        assertTrue(app.allText().contains("[btn_load] " + string(R.string.classfile_see)));
        List<RemoteJob> done = manager().getCompletedRemotes(RemoteJob.RESOURCES_MODE);
        assertEquals(1, done.size());

        // AppStart reloads the finished job from the database; the file opens without a download
        app.restart().closePopups().tap("widget_footer_classroom").swipe("viewpager");
        List<RemoteJob> reloaded = manager().getCompletedRemotes(RemoteJob.RESOURCES_MODE);
        assertEquals(1, reloaded.size());
        // A different object carrying the same data shows the job came back from storage, not from
        // memory.
        assertNotSame(done.get(0), reloaded.get(0));
        assertEquals("9201", reloaded.get(0).getClassFile().getId());
        assertEquals(100, reloaded.get(0).getProgress());
        int opened = app.outsideIntents().size();
        app.tap("btn_load");
        // One more outside intent and an empty queue mean the file opened at once, without a new
        // download.
        assertEquals(opened + 1, app.outsideIntents().size());
        assertTrue(manager().getQueuedRemotes().isEmpty());
    }

    /**
     * Builds a resources-mode download job that saves to dir/txt-<id>.txt from the server host
     * plus path. The id and path are given separately, so a job can point at a missing or an
     * existing resource.
     */
    private static ClassFileDTO download(String id, String path, File dir) {
        ClassFileDTO dto = new ClassFileDTO();
        dto.setId(id);
        dto.setUrl(((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost() + path);
        dto.setSuffix("txt");
        dto.setSavePath(dir.getPath() + "/");
        dto.setSaveName("txt-" + id + ".txt");
        dto.setAction(RemoteJob.ACTION_DOWNLOAD);
        dto.setModelId(RemoteJob.RESOURCES_MODE);
        return dto;
    }

    @Test
    public void theJobListAcrossStarts() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123");
        File dir = new File(Constants.buildFilePath(), "jobs");
        // a file the server lacks fails, and stays queued; the seed resource is fetched
        manager().remoteLoad(download("a", "resource/0/download", dir));
        manager().remoteLoad(download("b", "resource/9201/download", dir));
        app.settle();
        RemoteJob failed = manager().getQueuedRemotes().get(0);
        assertEquals("a", failed.getClassFile().getId());
        assertEquals(1, manager().getCompletedRemotes().size());
        assertTrue(new File(dir, "txt-b.txt").isFile());
        // the same file again (its id in another string) is not queued twice
        manager().remoteLoad(download(new String("b"), "resource/9201/download", dir));
        app.settle();
        assertEquals(2, manager().getAllRemotes().size());

        // the next start: the unfinished job is stopped and no longer listed, the finished one is
        app.restart();
        // The job object from before the restart was cancelled, so it cannot go on in the
        // background.
        assertTrue(failed.isCancel());
        assertTrue(manager().getQueuedRemotes().isEmpty());
        assertEquals("b", manager().getCompletedRemotes().get(0).getClassFile().getId());
        // started again, the unfinished job runs to its end
        manager().remoteLoad(download("a", "resource/9201/download", dir));
        app.settle();
        assertEquals(2, manager().getCompletedRemotes().size());
        assertTrue(new File(dir, "txt-a.txt").isFile());

        // a removed job leaves its unfinished file behind neither on disk nor in the list
        File unfinished = new File(dir, "txt-a.tmp");
        assertTrue(unfinished.createNewFile());
        // Completed jobs are listed in finish order, so index 1 is a. Deleting it also removes its
        // .tmp file, and the restart shows the removal was stored.
        manager().deleteRemote(manager().getCompletedRemotes().get(1));
        assertFalse(unfinished.exists());
        app.restart();
        assertEquals(1, manager().getAllRemotes().size());
        assertEquals("b", manager().getAllRemotes().get(0).getClassFile().getId());
    }

    @Test
    public void playPauseAndEndAVoiceClip() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("student", "student123");
        app.tap("widget_footer_applications").tap(string(R.string.view_action_title)).tap("Class 1 reading corner");
        app.tap("widget_header_plus").type("et_reply_main_content", "Listen to me");
        app.tap("rl_reply_main_record").tap("tv_reply_main_recorder_desc");
        // Advancing the main looper's clock by 60 s also advances SystemClock, so the microphone
        // shadow writes a clip of about 60 s, or about 3000 frame bytes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        app.tap("tv_reply_main_recorder_desc").tap("btn_reply_main_finish_record").tap("widget_header_tweet_text_operate");
        State.ActivityComment posted = null;
        // Keeps the last comment with this text, the one just posted.
        for (State.ActivityComment c : StubServer.state().activityComments) {
            posted = "Listen to me".equals(c.content) ? c : posted;
        }
        // Playback is checked as teacher2, who did not record the clip, so it must be fetched from
        // the server.
        app.back().back().logOut().logIn("teacher2", "teacher123").closePopups();
        app.tap("widget_footer_applications").tap(string(R.string.view_action_title)).tap("Class 1 reading corner");

        // the first play starts the player service, which fetches the clip the server keeps and plays it
        app.tap("ll_comment_voice");
        AppContext.IntentMediaPlayer player = AppContext.getInstance().getOpenMediaPlayer();
        boolean started = false;
        for (Intent service : shadowOf(AppDriver.app()).getAllStartedServices()) {
            // True if any started service carried the play action.
            started |= "play".equals(service.getAction());
        }
        assertTrue(started && player.isPlaying());
        TweetItem clip = player.getBindedAudioSource();
        assertEquals(posted.id, clip.getId());
        File fetched = new File(clip.getVoice().getUri());
        assertTrue(fetched.getName().startsWith(posted.voice + "."));
        // The fetched file holds exactly the bytes the student uploaded.
        assertArrayEquals(StubServer.state().uploads.get(posted.voice).bytes, Files.readAllBytes(fetched.toPath()));
        assertEquals(R.drawable.pause_icon, icon(app));

        // paused, it waits where it was; played again, it goes on to its end and stops
        app.tap("ll_comment_voice");
        // 90 s is longer than the clip, so still being paused afterwards shows the pause held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        app.settle();
        assertFalse(player.isPlaying());
        assertEquals(MediaState.PAUSED, clip.getVoiceState());
        assertEquals(R.drawable.play_icon, icon(app));
        app.tap("ll_comment_voice");
        assertTrue(player.isPlaying());
        // Another 90 s takes playback past the clip's end from where it stopped, and the state
        // returns to READY with the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        app.settle();
        assertFalse(player.isPlaying());
        assertEquals(MediaState.READY, clip.getVoiceState());
        assertEquals(R.drawable.play_icon, icon(app));
    }

    /**
     * The resource id the drawable was created from, as Robolectric records it, tells which icon
     * the item shows.
     */
    private static int icon(AppDriver app) {
        return shadowOf(((ImageView) app.find("iv_comment_voice_play")).getDrawable()).getCreatedFromResId();
    }
}
