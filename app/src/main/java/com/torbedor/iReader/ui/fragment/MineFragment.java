package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The "mine" tab: the user's header (the nick name once logged in, else the signed-out state) and
 * the entries under it.
 */
public class MineFragment extends BaseFragment {

    private TextView mName;
    private TextView mHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        mName = view.findViewById(R.id.mine_name);
        mHint = view.findViewById(R.id.mine_hint);
        ListView entries = view.findViewById(R.id.mine_entries);
        entries.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.mine_entries)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        Account account = Account.getInstance();
        if (account.isLogin()) {
            String nick = account.getNickName();
            mName.setText(TextUtils.isEmpty(nick) ? account.getUserName() : nick);
            mHint.setVisibility(View.GONE);
        } else {
            mName.setText(R.string.mine_not_login);
            mHint.setVisibility(View.VISIBLE);
        }
    }
}
