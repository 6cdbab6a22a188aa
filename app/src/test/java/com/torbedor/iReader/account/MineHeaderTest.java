/*
 * Follows a new user from app start to the Mine tab, through login, and back out again. The
 * privacy and network-warning preferences are stored first, and the bookshelf is built from the
 * intent the welcome page records. Tapping the Mine tab's header opens the login page. After a
 * phone-code login the shelf resumes and the tab's name and hint show the user, and the last list
 * entry logs out. The @After method also closes the database adapter.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import com.torbedor.iReader.idea.ActionManager;

import com.torbedor.stub.sdk.SignInChoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineHeaderTest {

    @After
    public void closeDatabase() {
        ActionManager.unregisterAll();
        SignInChoice.oneKeyOtherLogin = false;
        DBAdapter.getInstance().close();
    }

    @Test
    public void fromTheStartANewUserLogsInOnTheMineTabSeesTheMineDataAndLogsOutAgain() throws Exception {
        // Stored before the welcome page is built; that page then records the bookshelf as its
        // next started activity.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityController<ActivityBookShelf> shelf =
                Robolectric.buildActivity(ActivityBookShelf.class, shadowOf(welcome).getNextStartedActivity()).setup();
        MainTabFragment main = (MainTabFragment) shelf.get().getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        // Clicks the tab whose configured type is Mine, taking tab index i to match the same index
        // in getBottomTabs.
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_MINE) {
                bar.getTab(i).performClick();
            }
        }
        TextView name = main.getCurrentFragment().getView().findViewById(R.id.mine_name);
        assertEquals("未登录", name.getText().toString());

        SignInChoice.oneKeyOtherLogin = true;
        main.getCurrentFragment().getView().findViewById(R.id.mine_header).performClick();
        Intent login = shadowOf(shelf.get()).getNextStartedActivityForResult().intent;
        // Paused while the login page is in front and resumed after it, so the header's name is
        // checked after a resume.
        shelf.pause();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        await(() -> page.findViewById(R.id.login_phone) != null);
        ((EditText) page.findViewById(R.id.login_phone)).setText("13800000010");
        page.findViewById(R.id.login_send_code).performClick();
        // Text in the tip marks the code as sent, so smsCode can return it.
        await(() -> ((TextView) page.findViewById(R.id.login_code_tip)).length() > 0);
        ((EditText) page.findViewById(R.id.login_code)).setText(smsCode("13800000010"));
        ((CheckBox) page.findViewById(R.id.login_agreement)).setChecked(true);
        page.findViewById(R.id.login_submit).performClick();
        await(page::isFinishing);
        shelf.resume();
        // Checked right after the resume, without waiting.
        assertEquals(Account.getInstance().getUserName(), name.getText().toString());
        TextView hint = main.getCurrentFragment().getView().findViewById(R.id.mine_hint);
        // Polled, because the hint may fill in later than the name.
        await(() -> hint.getText().toString().equals("今日阅读0分钟 · 累计0小时"));

        ListView entries = main.getCurrentFragment().getView().findViewById(R.id.mine_entries);
        // The logout entry is the adapter's last item.
        int logout = entries.getAdapter().getCount() - 1;
        assertEquals("退出登录", entries.getAdapter().getItem(logout));
        entries.performItemClick(null, logout, logout);
        assertEquals("未登录", name.getText().toString());
        assertEquals(shelf.get().getString(R.string.mine_login_hint), hint.getText().toString());
        // After logout the list has at least two entries fewer. With 6 entries before, logout was
        // index 5, so the count must now be 4 or less.
        assertTrue(entries.getAdapter().getCount() < logout);
    }
}
