/*
 * Drives the app through AppDriver against the stub server in one long test, because each step
 * depends on the accounts that earlier steps saved. After logging out, the saved user id must be
 * gone. The add-account screen is checked for each error toast before a valid add. The database
 * must then hold both accounts, and the account list switches the active user id back.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.view.AddAccountView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.SettingsAccountsView;

import com.lidroid.xutils.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Log out and accounts, in one start: the teacher logs out and teacher2 logs in; teacher2
 * adds the teacher's account (after its error paths), which switches to it; the list switches back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void logOutThenAddAndSwitchAccounts() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().passIntro().logIn("teacher", "teacher123");
        // Closes the rank popup and postpones the update prompt so that later taps reach the main
        // screen.
        app.tap("activeness_rank_close").tap(string(R.string.sys_update_later));

        app.logOut();
        assertTrue(app.current() instanceof LoginView);
        // Logging out clears the saved user id, so getString gives null.
        assertNull(AppContext.getSharedPreferenceUtils().getString("key_user_id"));
        assertTrue(app.allText().contains("[login_username] teacher"));
        app.logIn("teacher2", "teacher123").tap("activeness_rank_close");
        assertTrue(app.current() instanceof Main);
        assertTrue(app.tap("widget_footer_me").allText().contains("[view_settings_username] Chen Jing"));

        app.tap("widget_header_plus").tap("view_settings_account_manager").tap("settings_accounts_add");
        assertTrue(app.current() instanceof AddAccountView);
        // Drains earlier toasts so that last sees only toasts from the taps below.
        app.newToasts();
        // With an empty form, the username check comes first.
        app.tap("tv_add_account");
        assertEquals(string(R.string.ex_username_not_found), last(app));
        app.type("view_add_account_username", "teacher").tap("tv_add_account");
        assertEquals(string(R.string.ex_password_not_found), last(app));
        app.type("view_add_account_password", "wrong").tap("tv_add_account");
        assertEquals(string(R.string.ex_login_failed_username_or_password_invalide), last(app));
        app.type("view_add_account_username", "teacher2").type("view_add_account_password", "teacher123")
                .tap("tv_add_account");
        // teacher2 is the account already signed in, so adding it again is refused.
        assertEquals(string(R.string.ex_username_add_duplicate), last(app));
        app.type("view_add_account_username", "parent").type("view_add_account_password", "parent123")
                .tap("tv_add_account");
        // A parent account is not added here; a relogin tip is shown instead, and back returns to
        // the form.
        assertTrue(app.allText().contains(string(R.string.relogin_tips_parent)));
        app.back();

        // Adding a valid account also switches to it: Main opens and the saved user id becomes the
        // teacher's.
        app.type("view_add_account_username", "teacher").type("view_add_account_password", "teacher123")
                .tap("tv_add_account");
        assertEquals(string(R.string.view_settings_add_account_success), last(app));
        assertTrue(app.current() instanceof Main);
        assertEquals("101", AppContext.getSharedPreferenceUtils().getString("key_user_id"));
        List<Account> saved = DbManager.getCloverDbUtils(AppDriver.app()).findAll(Account.class);
        // Two rows: teacher2 from the login and teacher from the add.
        assertEquals(2, saved.size());

        app.tap("widget_footer_me").tap("widget_header_plus").tap("view_settings_account_manager");
        assertTrue(app.current() instanceof SettingsAccountsView);
        // Taps the row labelled teacher2 to switch back; its user id is asserted next.
        app.tap("teacher2");
        assertTrue(app.current() instanceof Main);
        assertEquals("106", AppContext.getSharedPreferenceUtils().getString("key_user_id"));
        assertTrue(app.tap("widget_footer_me").allText().contains("[view_settings_username] Chen Jing"));
    }

    /**
     * The newest of the toasts that newToasts returns, or null when it returns none.
     */
    private static String last(AppDriver app) {
        List<String> toasts = app.newToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
