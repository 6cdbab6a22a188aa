package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.Platform.msg.channel.MsgBackupStore;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.FloatAdManager;
import com.torbedor.iReader.ui.fetcher.FloatItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;
import com.torbedor.iReader.ui.view.ShaderFrameLayout;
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
    public static final int MSG_CHANNELS_LOADED = 210006;

    /** Whether the store opens on its video channel, whose colours the bottom bar takes. */
    public static boolean sDefaultVideoChannel;

    private LinearLayout mChannelBar;
    private ArrayList<Channel> mChannels;
    private int mCurrentIndex = -1;

    /** The days' shown store floats (their short unique values), read by FloatAdManager. */
    private static final String FLOAT_SHOW_EVENT_KEY = "sp_bookstore_float_today_show_event";

    // The operation pendant over the store (FloatAdManager; PendantCallback, PendantShowTask and
    // FloatViewSlideTask work on these).
    FrameLayout rootView;
    View pendantView;
    ShaderFrameLayout shaderView;
    View operateView;
    ImageView pendantImage;
    ValueAnimator slideAnimator;
    boolean floatHidden;
    private FloatItem mFloatItem;
    /** The operation pop-up shown over the store and its type (BookCityWindowManager's key). */
    private CommonWindow mWindow;
    private int mWindowType;

    /** While the page scrolls the pendant slides away to its picture; it comes back once scrolling stops. */
    private final Runnable mFloatBack = () -> new FloatViewSlideTask(this, false).run();
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = () -> {
        if (pendantView != null && pendantView.getParent() != null && pendantView.getVisibility() == View.VISIBLE) {
            new FloatViewSlideTask(this, true).run();
            getHandler().removeCallbacks(mFloatBack);
            getHandler().postDelayed(mFloatBack, 1000L);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_library_fragment, container, false);
        mChannelBar = view.findViewById(R.id.book_library_channels);
        rootView = new FrameLayout(getContext());
        rootView.addView(view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showChannels();
        ChannelManager.getInstance().requestChannels("");
        showOperationWindow();
        rootView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        FloatAdManager.getInstance().requestStoreFloat(new PendantCallback(this));
    }

    @Override
    public void onDestroyView() {
        rootView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        getHandler().removeCallbacks(mFloatBack);
        super.onDestroyView();
    }

    /**
     * The pendant of the float: its banner (picture and name) in a frame that fades its right edge
     * while sliding, and below it the picture alone, shown while the page scrolls. A tap opens the
     * float's address.
     */
    View createOperateFloatView(FloatItem item) {
        mFloatItem = item;
        int size = Util.dipToPixel2(48);
        FrameLayout pendant = new FrameLayout(getContext());
        shaderView = new ShaderFrameLayout(getContext());
        LinearLayout banner = new LinearLayout(getContext());
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(0xFFFFF1E0);
        ImageView picture = new ImageView(getContext());
        banner.addView(picture, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(getContext());
        name.setText(item.getDisplayName());
        name.setTextColor(0xFFE8554D);
        name.setTextSize(14);
        name.setPadding(Util.dipToPixel2(6), 0, Util.dipToPixel2(10), 0);
        banner.addView(name);
        operateView = banner;
        shaderView.addView(banner);
        pendant.addView(shaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        pendantImage = new ImageView(getContext());
        pendantImage.setVisibility(View.GONE);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP);
        imageParams.topMargin = size;
        pendant.addView(pendantImage, imageParams);
        PluginRely.loadImage(item.getPicUrl(), new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                picture.setImageBitmap(bitmap);
                pendantImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
            }
        }, size, size, Bitmap.Config.ARGB_8888);
        pendant.setOnClickListener(v -> UrlLauncher.open(item.getJumpUrl()));
        return pendant;
    }

    /** The pendant at the store's top right, under the channels, in place of one shown before. */
    void addFloatView(View view) {
        if (pendantView != null) {
            rootView.removeView(pendantView);
        }
        pendantView = view;
        floatHidden = false;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        params.topMargin = Util.dipToPixel2(52);
        rootView.addView(view, params);
    }

    /** Shows the pendant; a float shown once a day (showType not 0) is noted as shown today. */
    void showFloatView() {
        if (pendantView == null) {
            return;
        }
        pendantView.setVisibility(View.VISIBLE);
        String unique = mFloatItem.getShortUniqueValue();
        if (mFloatItem.getShowType() != 0 && unique != null) {
            String shown = AdUtil.getTodayEvent(FLOAT_SHOW_EVENT_KEY);
            AdUtil.setTodayEvent(FLOAT_SHOW_EVENT_KEY, TextUtils.isEmpty(shown) ? unique : shown + "," + unique);
        }
    }

    /**
     * The float's pop picture over the store, at most once a day (PendantShowTask); closing it
     * turns it into the pendant, a tap on the picture opens the float's address. False when it
     * cannot show (no picture, the store gone).
     */
    boolean tryShowPendantImage(Bitmap bitmap, FloatItem item) {
        if (bitmap == null || !isAdded() || rootView == null) {
            return false;
        }
        FrameLayout pop = new FrameLayout(getContext());
        pop.setBackgroundColor(0x99000000);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        int size = Util.dipToPixel2(280);
        pop.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        pop.setOnClickListener(v -> {
            rootView.removeView(pop);
            showFloatView();
        });
        image.setOnClickListener(v -> {
            rootView.removeView(pop);
            showFloatView();
            UrlLauncher.open(item.getJumpUrl());
        });
        rootView.addView(pop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /** Why the pop picture was not shown and the pendant shows at once. */
    void logPendantFallback(FloatItem item, String reason) {
        LOG.I("TransformDialogToPendant", "挂件直接展示：" + item.getDisplayName() + "，" + reason);
    }

    /** The banner's share of its slide back (0 to 1): it fades in with it. */
    void applyFraction(float fraction) {
        operateView.setAlpha(fraction);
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
            if (state == 1) {
                window.initTouchRect(window.getWebView().getTop());
            } else if (state == 4) {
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
        BookCityWindowManager.getInstance().addWindow(type, window);
        mWindow = window;
        mWindowType = type;
        SPHelperTemp.getInstance().setString(WindowUtils.WINDOW_SHOWED_TIME_KEY, String.valueOf(Util.getCurrDate()));
        WindowUtils.removeItemById(id);
    }

    /** Back while the operation pop-up shows closes it through the manager. */
    @Override
    public boolean onBackPress() {
        if (mWindow != null && mWindow.isShown()) {
            BookCityWindowManager.getInstance().removeWindow(mWindowType, mWindow);
            return true;
        }
        return super.onBackPress();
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
        if (mChannelBar == null || !isAdded()) {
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
