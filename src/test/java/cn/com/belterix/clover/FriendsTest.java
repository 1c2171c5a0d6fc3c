/*
 * Drives the app against a stub server in two tests, and each test starts the server fresh. One
 * AppDriver switches between accounts by logging out and back in. The UI is worked through view
 * ids and shown text. Each outcome is checked on screen and also in StubServer.state(). The server
 * changes that state in place, so a State fetched before an action shows the action's effects when
 * read afterwards.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.AddfriendsView;
import cn.com.belterix.clover.view.FriendsApplyView;
import cn.com.belterix.clover.view.GroupInfoActivity;
import cn.com.belterix.clover.view.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * Between two users: a friend request student2 sends is what the teacher sees and answers (with
 * an older one refused), and a friend is removed; a group's changes its creator makes are what
 * another member sees, who then leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest {

    @Test
    public void aRequestIsSeenAcceptedAndTheFriendRemoved() throws Exception {
        AppDriver.startServer();
        State state = StubServer.state();
        AppDriver app = new AppDriver().start("student2", "student123").tap("widget_footer_discover").tap("Friends")
                .tap("header_operate");
        assertTrue(app.current() instanceof AddfriendsView);
        app.type("add_friends_input", "wang").tap("add_friends_search").tap("add_friend_btn")
                .type("fox_dialog_edit", "Zhao Lei, class 2").tap("fox_dialog_positive");
        assertTrue(app.newToasts().contains("Friend request sent to Wang Fang"));

        app.back().back().back().logOut().logIn("teacher", "teacher123");
        app.closePopups();
        // Polls at most ten times. If the request message never arrives, find stays null and the
        // tap below fails the test.
        for (int i = 0; i < 10 && app.find("Zhao Lei asks to be your friend") == null; i++) {
            app.settle(); // the system message comes over XMPP
        }
        app.tap("Zhao Lei asks to be your friend");
        assertTrue(app.current() instanceof FriendsApplyView);
        assertTrue(app.allText().contains("[friend_apply_note] Zhao Lei, class 2"));
        assertTrue(app.allText().contains("[friend_apply_note] Hello Ms Wang"));
        // One request is refused and the other agreed. Both leave friendApplies, so that list must
        // be empty afterwards.
        app.tap("friend_apply_refuse#1").tap("friend_apply_agree");
        assertEquals("[]", state.friendApplies.toString());
        // The accepted sender is appended after the existing friend 106.
        assertEquals("[106, 104]", state.user("101").friends.toString());
        // The refusal adds nobody, so 103 stays out of the list.
        assertFalse(state.user("101").friends.contains("103"));

        app.back().tap("widget_footer_discover").tap("Friends").tap("Zhao Lei");
        assertTrue(app.current() instanceof SignatureActivity);
        app.tap("signature_remove_friend").tap("fox_dialog_positive");
        assertEquals("[106]", state.user("101").friends.toString());
        // Removing a friend clears the friendship on both sides: from 101's list and from 104's.
        assertFalse(state.user("104").friends.contains("101"));
    }

    @Test
    public void anotherMemberSeesTheGroupsChangesAndLeaves() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123").tap("widget_footer_discover").tap("contacts_search")
                .type("search_dialog_input", "maths").tap("Maths club").tap("widget_header_plus");
        app.tap("group_name_layout").type("fox_dialog_edit", "Maths team").tap("fox_dialog_positive");
        // Holding a member name and confirming removes that member. The three backs return to the
        // screen where the teacher logs out.
        app.tap("group_member_layout_title").hold("Li Ming").tap("fox_dialog_positive").back().back().back();

        app.logOut().logIn("teacher2", "teacher123");
        app.closePopups();
        app.tap("widget_footer_discover").tap("contacts_search").type("search_dialog_input", "maths")
                .tap("Maths team").tap("widget_header_plus");
        assertTrue(app.current() instanceof GroupInfoActivity);
        assertTrue(app.allText().contains("[tv_group_name] Maths team"));
        // Two members remain once Li Ming has been removed.
        assertTrue(app.allText().contains("Members (2)"));
        app.tap("tv_operate_group").tap("fox_dialog_positive");
        // get() fails the test if forum 7000003 is missing. With one member removed and teacher2
        // gone, only 101 is left.
        State.Forum forum = StubServer.state().forums.stream().filter(f -> f.id == 7000003).findFirst().get();
        assertEquals("[101]", forum.members.toString());
    }
}
