package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.R;

import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;

/**
 * A page of the message centre: the groups of a module (no group given: the centre itself, as the
 * mine tab opens it) or one group's messages, which a tap on its group opens.
 */
public class MessageListFragment extends MessageBaseFragment {

    public static final String KEY_MODULE_TYPE = "moduleType";
    public static final String KEY_GROUP_TYPE = "groupType";
    public static final String KEY_TITLE = "title";

    public static MessageListFragment newInstance(String moduleType, String groupType, String title) {
        Bundle args = new Bundle();
        args.putString(KEY_MODULE_TYPE, moduleType);
        args.putString(KEY_GROUP_TYPE, groupType);
        args.putString(KEY_TITLE, title);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.message_list_title);
        title.setText(getPageType());
        loadInitialData();
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        return new BaseRecyclerViewAdapter<>(getContext(), mPresenter, mPresenter.items);
    }

    @Override
    public boolean isPreLoadEnabled() {
        return true;
    }

    /** 0 for the notices (the empty page says so), 1 for the other messages. */
    @Override
    public int getMsgType() {
        return "notice".equals(mPresenter.getModuleType()) ? 0 : 1;
    }

    @Override
    public ViewGroup getRootView() {
        return null;
    }

    @Override
    public String getPageType() {
        return getArguments() == null ? "" : getArguments().getString(KEY_TITLE, "");
    }

    @Override
    protected String getFragmentTitle() {
        return getPageType();
    }
}
