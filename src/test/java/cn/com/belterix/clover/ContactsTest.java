/*
 * Uses the seed teacher account to exercise contacts, chats and the personal space against the
 * stub server, at a fixed screen size. Each test starts the server and logs in through teacher().
 * Each test then walks the UI by view ids and visible labels and asserts on what the server
 * recorded (forums, friend applies, user fields) and on the rendered text. It checks contact lists
 * opening profiles or chats, picked people starting chats, friend requests, group management by
 * the creator, and edits to the user's own space.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.GroupInfoActivity;
import cn.com.belterix.clover.view.HonourWallActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.PersonalInfoActivity;
import cn.com.belterix.clover.view.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.State;
import stubs.server.StubServer;

/**
 * As the seed teacher: the contacts tab's lists lead to a profile or a chat; a
 * chat or a group chat starts from picked people; a contact's chat settings send a friend request;
 * the creator manages a group; the personal space shows the profile, posts and honours, and its own signature and cover change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTest {

    /**
     * Every test calls this first, so the server is running before any driver exists.
     */
    private static AppDriver teacher() throws Exception {
        AppDriver.startServer();
        return new AppDriver().start("teacher", "teacher123");
    }

    @Test
    public void listsOpenProfilesAndTheSearchOpensAChat() throws Exception {
        AppDriver app = teacher().tap("widget_footer_discover");
        app.tap("Friends");
        // The Friends page offers add-new-friends in its header, and friends are listed as child
        // rows.
        assertTrue(app.allText().contains("[header_operate] " + string(R.string.addnewfriends)));
        assertTrue(app.allText().contains("[view_item_contact_child_tv] Chen Jing"));
        app.back().tap("Colleagues");
        // Colleagues are grouped under initial-letter headings.
        assertTrue(app.allText().contains("[item_address_book_group_title] C"));
        app.back().tap("My students").tap("Grade 3 Class 1").tap("Li Ming");
        assertTrue(app.current() instanceof SignatureActivity);
        assertTrue(app.allText().contains("[signature_info] Clover Primary School Grade 3 Class 1"));
        // The lowercase query still finds the capitalised name, and tapping the result opens a
        // chat whose intent carries contact id 104.
        app.back().back().tap("contacts_search").type("search_dialog_input", "zhao").tap("Zhao Lei");
        assertTrue(app.current() instanceof FleafChatView);
        assertEquals("104", app.current().getIntent().getStringExtra("key_contact_id"));
    }

    @Test
    public void startsAChatThenAGroupChatAndAddsAMember() throws Exception {
        AppDriver app = teacher().tap("widget_header_plus").tap(string(R.string.widget_menu_call));
        // Picking a single person and calling opens a one-to-one chat with contact 106.
        app.tap("Friends").tap("Chen Jing").tap("call");
        assertTrue(app.current() instanceof FleafChatView);
        assertEquals("106", app.current().getIntent().getStringExtra("key_contact_id"));
        app.back();

        // The picks span two classes, and the button label becomes start_chatting formatted with
        // the count 2.
        app.tap("widget_header_plus").tap(string(R.string.widget_menu_call)).tap("My students")
                .tap("Grade 3 Class 1").tap("Li Ming").tap("Grade 3 Class 2").tap("Zhao Lei");
        assertTrue(app.allText().contains(string(R.string.start_chatting, 2)));
        app.tap("call");
        assertTrue(app.current() instanceof FleafChatView);
        State.Forum forum = StubServer.state().forums.get(StubServer.state().forums.size() - 1);
        // The new forum's members are the creator 101 plus the two picked students, listed in id
        // order.
        assertEquals("[101, 103, 104]", forum.members.toString());
        assertEquals(3, forum.fieldId);

        app.tap("widget_header_plus");
        assertTrue(app.current() instanceof GroupInfoActivity);
        // A colleague is added from the group info page and confirmed with header_operate. The
        // server forum then has 106, and the header count becomes 4.
        app.tap("member_layout/3").tap("Colleagues").tap("Chen Jing").tap("header_operate");
        assertTrue(forum.members.contains("106"));
        assertTrue(app.allText().contains("Members (4)"));
    }

    @Test
    public void chatSettingsSendAFriendRequest() throws Exception {
        AppDriver app = teacher().tap("widget_footer_discover").tap("My students").tap("Grade 3 Class 1")
                .tap("Li Ming").tap("signature_chat").tap("widget_header_plus");
        assertTrue(app.current() instanceof PersonalInfoActivity);
        // The request carries a typed message. The server records an apply from 101 to 103 with
        // that script.
        app.tap("addFriendBtn").type("fox_dialog_edit", "Li Ming's teacher").tap("fox_dialog_positive");
        assertEquals("[Friend request sent to Li Ming]", app.newToasts().toString());
        State.FriendApply apply = StubServer.state().friendApplies.stream().filter(a -> a.to.equals("103")).findFirst().get();
        assertEquals("101 103 Li Ming's teacher", apply.from + " " + apply.to + " " + apply.script);
        // Once the request is sent, the add-friend button is gone from the page.
        assertNull(app.find("addFriendBtn"));
        // Tapping the profile row opens the contact's personal space.
        app.tap("ll");
        assertTrue(app.current() instanceof SignatureActivity);
    }

    @Test
    public void theCreatorRenamesMutesRemovesAMemberAndDisbands() throws Exception {
        AppDriver app = teacher().tap("widget_footer_discover").tap("contacts_search")
                .type("search_dialog_input", "maths").tap("Maths club").tap("widget_header_plus");
        // The group is found by searching, and its server record is fetched by its seed id so that
        // it can be checked after each action.
        State.Forum forum = StubServer.state().forums.stream().filter(f -> f.id == 7000003).findFirst().get();
        app.tap("group_name_layout").type("fox_dialog_edit", "Maths team").tap("fox_dialog_positive");
        assertEquals("Maths team", forum.name);
        app.tap("slipBtn");
        // Muting through slipBtn stores 2 under the creator's id in forum.settings.
        assertEquals(Integer.valueOf(2), forum.settings.get("101"));
        // A long press on a member and then a confirm removes that member, leaving the creator and
        // 106.
        app.tap("group_member_layout_title").hold("Li Ming").tap("fox_dialog_positive");
        assertEquals("[101, 106]", forum.members.toString());
        // Disbanding returns to Main and removes the forum from server state.
        app.back().tap("tv_operate_group").tap("fox_dialog_positive");
        assertTrue(app.current() instanceof Main);
        assertTrue(!StubServer.state().forums.contains(forum));
    }

    @Test
    public void ownSpaceChangesTheSignatureAndShowsPostsAndHonours() throws Exception {
        AppDriver app = teacher().tap("widget_footer_me").tap("view_settings_photo");
        // The own space lists the user's posts as feed rows.
        assertTrue(app.allText().contains("[signature_feed_content] Autumn trip: Class 1 visited the botanical garden today."));
        app.tap("signature_status").type("fox_dialog_edit", "Every child can shine").tap("fox_dialog_positive");
        assertEquals("Every child can shine", StubServer.state().user("101").status);
        assertTrue(app.allText().contains("[signature_status] Every child can shine"));
        // putPicture queues the picture that the cover tap picks, and the server then stores a
        // cover for user 101.
        app.putPicture("cover.jpg");
        app.tap("signature_cover");
        assertNotNull(StubServer.state().user("101").cover);
        app.tap("signature_honour");
        assertTrue(app.current() instanceof HonourWallActivity);
        assertTrue(app.allText().contains("[honour_name] Perfect attendance"));
    }
}
