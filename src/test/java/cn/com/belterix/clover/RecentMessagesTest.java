/*
 * Logs in as teacher2 and checks the Messages tab. The letters row shows an unread count of 1 with
 * the newest letter. Opening the letters clears the count, the ad banner opens its page in
 * FleafWebView, and closing the banner removes it. Then the student, who has no phone or e-mail,
 * gets a prompt that opens the profile form, can close it, and sees only their own letter.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.FleafWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Teacher2's Messages tab opens the letters by their row (the badge falls) and the ad
 * banner's page, and closes the banner; the student, who has no phone number or e-mail, is asked
 * to complete the profile and sees only the student's own letter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentMessagesTest {

    @Test
    public void rowsByTypeLettersBannerAndProfilePrompt() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher2", "teacher123");
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));
        String list = app.allText();
        // The unread badge reads 1 before the letters are opened and must be gone afterwards.
        assertTrue(list.contains("[tweet_new_msg_count] 1"));
        // The row's content joins the school name and the newest letter text, and the title and
        // content appear on consecutive lines of the dump.
        assertTrue(list.contains("[item_conversation_title] Letters\n[item_conversation_content] Clover Primary School: "
                + "Staff meeting on Friday at 3 pm in the library."));
        app.tap(string(R.string.conversation_letter));
        String letters = app.allText();
        assertTrue(letters.contains("[letter_content] Staff meeting on Friday at 3 pm in the library."));
        assertTrue(letters.contains("[letter_content] Please hand in the term reports by 15 January."));
        assertFalse(letters.contains("[tweet_new_msg_count]"));
        app.back().tap("ad_imageview");
        assertTrue(app.current() instanceof FleafWebView);
        assertTrue(app.allText().contains("(page) http://rest.example:10030/pages/ad/3001"));
        app.back().tap("right_ad_close");
        // Closing the banner removes its image view from the layout, so find() returns null.
        assertNull(app.find("ad_imageview"));

        app.logOut().logIn("student", "student123").tap("activeness_rank_close");
        assertTrue(app.allText().contains("[guide_view_message] " + string(R.string.tips_when_stu_and_teacher_only_username)));
        app.tap("guide_view_message");
        // Tapping the prompt opens the profile form.
        assertTrue(app.find("perfect_info_name") != null);
        app.back().tap("guide_view_close");
        assertNull(app.find("guide_view_message"));
        app.tap(string(R.string.conversation_letter));
        assertTrue(app.allText().contains("[letter_content] The library is open on Saturday mornings."));
        // Only the student's own letter is listed: the staff letter that teacher2 saw is absent.
        assertFalse(app.allText().contains("Staff meeting"));
    }
}
