package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dj.qinxian.R;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;

import java.util.ArrayList;

/**
 * The book store: the user's channels (ChannelManager, from the server's channel list, else the
 * stored one, else the default) in a bar, and the page of the selected channel below. Each
 * channel's page is made on its first selection and kept in the channel.
 */
public class BookLibraryFragment extends BaseFragment {
    /** message: the channel list was requested (ChannelManager) */
    private static final int MSG_CHANNELS_LOADED = 210006;

    /** Whether the store opens on its video channel, whose colours the bottom bar takes. */
    public static boolean sDefaultVideoChannel;

    private LinearLayout mChannelBar;
    private ArrayList<Channel> mChannels;
    private int mCurrentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_library_fragment, container, false);
        mChannelBar = view.findViewById(R.id.book_library_channels);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showChannels();
        ChannelManager.getInstance().requestChannels("");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHANNELS_LOADED) {
            showChannels();
            return true;
        }
        return super.handleMessage(msg);
    }

    /** The channels as ChannelManager holds them now, the preferred one selected. */
    private void showChannels() {
        if (mChannelBar == null) {
            return;
        }
        ArrayList<Channel> channels = ChannelManager.getInstance().getChannelMap().get(ChannelManager.CHANNEL_MY);
        if (channels == null || channels == mChannels) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (BaseFragment page : channelPages()) {
            transaction.remove(page);
        }
        transaction.commitNowAllowingStateLoss();
        mChannels = channels;
        mCurrentIndex = -1;
        mChannelBar.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            TextView name = new TextView(getContext());
            name.setText(channels.get(i).name);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(16);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            name.setPadding(padding, 0, padding, 0);
            final int index = i;
            name.setOnClickListener(v -> selectChannel(index));
            mChannelBar.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!channels.isEmpty()) {
            selectChannel(Math.min(ChannelManager.getInstance().findCurrentChannelIndex(), channels.size() - 1));
        }
    }

    private ArrayList<BaseFragment> channelPages() {
        ArrayList<BaseFragment> pages = new ArrayList<>();
        if (mChannels != null) {
            for (Channel channel : mChannels) {
                if (page(channel) != null) {
                    pages.add(page(channel));
                }
            }
        }
        return pages;
    }

    /** The channel's page in this store (the channel outlives a store that is made again). */
    private BaseFragment page(Channel channel) {
        BaseFragment page = channel.mFragmentClient == null ? null : channel.mFragmentClient.getHost();
        return page != null && page.isAdded() && page.getParentFragment() == this ? page : null;
    }

    private void selectChannel(int index) {
        if (index == mCurrentIndex) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseFragment current = getChannelFragment();
        if (current != null) {
            transaction.hide(current);
        }
        Channel channel = mChannels.get(index);
        if (page(channel) == null) {
            Bundle arguments = new Bundle();
            arguments.putString("url", channel.url);
            arguments.putString("channelName", channel.name);
            WebFragment page = WebFragment.newInstance(arguments);
            channel.mFragmentClient = new FragmentClient(page);
            transaction.add(R.id.book_library_content, page);
        } else {
            transaction.show(channel.mFragmentClient.getHost());
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentIndex = index;
        for (int i = 0; i < mChannelBar.getChildCount(); i++) {
            ((TextView) mChannelBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.main_tab_text_selected : R.color.start_text));
        }
    }

    /** The page of the selected channel. */
    public BaseFragment getChannelFragment() {
        if (mCurrentIndex < 0 || mChannels == null) {
            return null;
        }
        return page(mChannels.get(mCurrentIndex));
    }

    public BaseFragment getCurrentBookFragment() {
        return getChannelFragment();
    }
}
