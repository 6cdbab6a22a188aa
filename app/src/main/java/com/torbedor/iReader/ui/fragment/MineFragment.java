/*
 * Builds the mine tab from two string arrays: the page entries, always listed, and the account
 * entries, appended after them only while Account reports a login. showUser rebuilds the list and
 * the header each time the tab comes back into view, on resume or when shown again. For a
 * logged-in user it also starts a fetch, whose answer is posted to the UI thread and applied only
 * if the same user is still logged in. Taps are routed by list position, with account positions
 * shifted by the page entry count.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.account.UserData;
import com.dj.qinxian.mine.MineDataFetcher;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.ActivityMySetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The "mine" tab: the user's header (the nick name once logged in, else the signed-out state; a
 * tap there logs in) and the entries under it, with the account's own (password, phone, logout)
 * while a user is logged in. A logged-in user's header then shows the mine tab's data from the
 * server (MineDataFetcher): nick, avatar and reading time.
 */
public class MineFragment extends BaseFragment {

    private TextView mName;
    private ImageView mAvatar;
    private TextView mHint;
    /** The message centre's and the settings' places in mine_entries. */
    private static final int ENTRY_MESSAGES = 0;
    private static final int ENTRY_SETTINGS = 1;

    private ListView mEntries;
    private List<String> mPageEntries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        mName = view.findViewById(R.id.mine_name);
        mAvatar = view.findViewById(R.id.mine_avatar);
        mHint = view.findViewById(R.id.mine_hint);
        mEntries = view.findViewById(R.id.mine_entries);
        mPageEntries = Arrays.asList(getResources().getStringArray(R.array.mine_entries));
        mEntries.setOnItemClickListener((parent, item, position, id) -> {
            if (position == ENTRY_MESSAGES) {
                ((ActivityBase) getActivity()).getCoverFragmentManager().startFragment(
                        MessageListFragment.newInstance("", "", mPageEntries.get(position)));
            } else if (position == ENTRY_SETTINGS) {
                startActivity(new Intent(getActivity(), ActivityMySetting.class));
            } else {
                // Account entries follow the page entries, so their index is the position minus
                // the page entry count: with two page entries, position 2 gives 0 (password) and 4
                // gives 2 (logout). Any page entry past the first two gives a negative index,
                // which onAccountEntry ignores.
                onAccountEntry(position - mPageEntries.size());
            }
        });
        view.findViewById(R.id.mine_header).setOnClickListener(v -> {
            // A tap on the header starts the login only while signed out; while logged in it does
            // nothing.
            if (!Account.getInstance().isLogin()) {
                AccountHelper.loginWithCallback(getActivity(), null);
            }
        });
        return view;
    }

    /** The account's entries: 0 change the password, 1 bind the phone, 2 log out. */
    private void onAccountEntry(int index) {
        if (index < 0 || !Account.getInstance().isLogin()) {
            return;
        }
        if (index == 2) {
            // showUser runs right after, so the header and the list follow the account's state at
            // once rather than at the next resume.
            Account.getInstance().reLogin();
            showUser();
            return;
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        if (index == 0) {
            intent.putExtra(LoginActivity.launcherForKey, LauncherForType.LoginByPhone);
            intent.putExtra(LoginFragment.KEY_LOGIN_TYPE, LoginType.ChangePwd);
        } else {
            intent.putExtra(LoginActivity.launcherForKey, LauncherForType.BIND_PHONE);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by show and hide does not resume a fragment, so the header is refreshed
        // here as well.
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        Account account = Account.getInstance();
        // A new copy each time, since mPageEntries comes from the fixed-size Arrays.asList and the
        // appended account entries must not accumulate.
        List<String> entries = new ArrayList<>(mPageEntries);
        if (account.isLogin()) {
            entries.addAll(Arrays.asList(getResources().getStringArray(R.array.mine_account_entries)));
        }
        mEntries.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        if (account.isLogin()) {
            String nick = account.getNickName();
            // An empty nick name falls back to the user name.
            mName.setText(TextUtils.isEmpty(nick) ? account.getUserName() : nick);
            mHint.setVisibility(View.GONE);
            fetchMineData(account.getUserName());
        } else {
            mName.setText(R.string.mine_not_login);
            mHint.setText(R.string.mine_login_hint);
            mHint.setVisibility(View.VISIBLE);
            // Resets an avatar that an earlier user's data may have loaded.
            mAvatar.setImageResource(R.drawable.main_tab_icon_mine_n_new);
        }
    }

    /** The server's mine tab data of the user (cached copy first), shown while the user is still in place. */
    private void fetchMineData(final String userName) {
        new MineDataFetcher(new MineDataFetcher.Callback2() {
            @Override
            public void onSuccess(final UserData userData) {
                // The view work is posted to the UI thread; onFail does nothing, so the header
                // keeps the nick from Account.
                PluginRely.runOnUiThread(() -> showMineData(userName, userData));
            }

            @Override
            public void onFail(Exception e) {
            }
        }).fetch();
    }

    private void showMineData(String userName, UserData data) {
        // Drops the answer if the view is gone or the user logged out or changed while the fetch
        // ran, since userName was captured when the fetch started.
        if (getView() == null || !Account.getInstance().isLogin() || !userName.equals(Account.getInstance().getUserName())) {
            return;
        }
        // Empty server fields leave what showUser put there.
        if (!TextUtils.isEmpty(data.userInfo.nick)) {
            mName.setText(data.userInfo.nick);
        }
        if (!TextUtils.isEmpty(data.userInfo.avatar)) {
            PluginRely.loadImage(mAvatar, data.userInfo.avatar, 0, 0, 0, null, android.graphics.Bitmap.Config.RGB_565);
        }
        // The hint, hidden by showUser for a logged-in user, becomes the reading stats: today's
        // minutes, then the hours.
        mHint.setText(getString(R.string.mine_reading_stats, data.userInfo.todayReadingMinutes, data.userInfo.readingHours));
        mHint.setVisibility(View.VISIBLE);
    }
}
