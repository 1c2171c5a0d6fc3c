/*
 * Tests uploading activity works through the shared ActivitiesTest helpers, checking the UI, the
 * stub's opus records and the stored bytes. A fixed screen size and native graphics mode are
 * configured so that the picture picker works with a real decoded image. First a student uploads a
 * work, likes it, opens it and deletes it; then teacher2 uploads one achievement and two works,
 * and the test checks the activity's counters.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.GalleryView;
import cn.com.belterix.clover.view.OpusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * One who takes part uploads a work through the transfer queue, likes it, opens it and deletes
 * it; the publisher uploads an achievement and works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpusTest {

    @Test
    public void uploadLikeOpenAndDeleteAWork() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver();
        // The returned File is kept so that its bytes can be compared with what the server stored.
        File picture = app.putPicture("bookmark.jpg");
        ActivitiesTest.activities(app.passIntro(), "student", "student123").tap("Class 1 reading corner");
        app.tap("tv_comment_head_opus");
        assertTrue(app.current() instanceof OpusActivity);
        // The upload action is the second entry of the homeworkUploadOps array, and the same label
        // is reused for every later upload.
        String upload = AppDriver.app().getResources().getStringArray(R.array.homeworkUploadOps)[1];
        app.tap("widget_header_tweet_text_operate").tap(upload);
        // Picks the first image and confirms, which returns the driver to the works list.
        app.tap("image#1").tap("bt");
        assertTrue(app.current() instanceof OpusActivity);
        assertTrue(app.allText().contains("[tv_opus_name] bookmark"));
        State.Opus work = StubServer.state().opuses.get(0);
        assertEquals("103", work.uid);
        // The stub keeps uploads keyed by the work's file field, and the stored bytes must equal
        // the source picture's bytes exactly.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.state().uploads.get(work.file).bytes);

        app.tap("tv_opus_like");
        assertTrue(app.allText().contains("[tv_opus_like] " + AppDriver.string(R.string.opus_liked, 1)));
        assertTrue(work.likes.contains("103"));
        app.tap("tv_opus_name");
        assertTrue(app.current() instanceof GalleryView);
        // Two Backs, out of the gallery and out of the works list, lead back to the activity page,
        // whose text reports "1 works".
        app.back().back();
        assertTrue(app.allText().contains("1 works"));

        app.tap("tv_comment_head_opus").tap("tv_opus_delete");
        assertFalse(app.allText().contains("bookmark"));
        // Deleting the work removes it from both the list and state.opuses.
        assertTrue(StubServer.state().opuses.isEmpty());

        // its publisher uploads an achievement and two works, and so takes part once
        app.back().back().back().back().logOut();
        ActivitiesTest.activities(app, "teacher2", "teacher123").tap("Class 1 reading corner");
        app.tap("tv_comment_head_result").tap("widget_header_tweet_text_operate").tap(upload).tap("image#1").tap("bt");
        assertTrue(app.allText().contains("[tv_opus_name] bookmark"));
        // The entry uploaded from the achievement header is flagged as a result.
        assertTrue(StubServer.state().opuses.get(0).result);
        app.back();
        // Uploads two works, one per pass, returning to the activity page each time.
        for (int i = 0; i < 2; i++) {
            app.tap("tv_comment_head_opus").tap("widget_header_tweet_text_operate").tap(upload).tap("image#1").tap("bt").back();
        }
        // Expects the counts string formatted with 2 and 2, and exactly two attendances recorded
        // on the activity.
        assertTrue(app.allText().contains("[tv_comment_head_counts] " + AppDriver.string(R.string.activity_counts, 2, 2)));
        assertEquals(2, ActivitiesTest.activity("Reading month").attends.size());
    }
}
