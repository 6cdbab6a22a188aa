package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.msg.channel.MsgBackupStore;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowConfig;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowUtils;

import org.json.JSONObject;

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
        showOperationWindow();
    }

    /**
     * The earliest operation pop-up the backend left for the store (message task 10), at most one
     * a day: a web window over the screen, one per type (BookCityWindowManager); the user closes it.
     */
    private void showOperationWindow() {
        if (!WindowUtils.shouldShowToday()) {
            return;
        }
        JSONObject item;
        try {
            item = WindowUtils.getEarliestItem(new JSONObject(MsgBackupStore.getInstance().loadData("10")).optString("data"));
        } catch (Exception e) {
            return;
        }
        if (item == null) {
            return;
        }
        WindowConfig config = new WindowConfig();
        config.parse(item.toString());
        final int id = item.optInt("id");
        final int type = item.optInt("type", WindowUtils.WINDOW_TYPE_ZERO);
        final CommonWindow window = new CommonWindow(getActivity());
        window.setTitleVisible(!TextUtils.isEmpty(config.title));
        window.setTitleIf(true, config.title);
        window.setCloseVisible(config.isClose);
        window.setTouchEnabled(config.mask);
        window.setCloseOnOutside(config.maskClose);
        window.setCloseListener(() -> BookCityWindowManager.getInstance().removeWindow(type, window));
        window.setStateListener(state -> {
            if (state == 4) {
                removeFromParent(window);
            }
        });
        window.setWindowListener(new WindowListener() {
            @Override
            public void onShow() {
                WindowUtils.logPopEvent("bookcity_pop_show", id);
            }

            @Override
            public void onDismiss() {
                removeFromParent(window);
            }
        });
        window.getWebView().loadUrl(config.url);
        getActivity().addContentView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        window.initTouchRect(DeviceInfor.DisplayHeight());
        BookCityWindowManager.getInstance().addWindow(type, window);
        SPHelperTemp.getInstance().setString(WindowUtils.WINDOW_SHOWED_TIME_KEY, String.valueOf(Util.getCurrDate()));
        WindowUtils.removeItemById(id);
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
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
