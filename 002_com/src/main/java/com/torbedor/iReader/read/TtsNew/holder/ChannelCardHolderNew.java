/*
 * Hosts one ad view, supplied by TTSPlayerPresenter, inside a FrameLayout card in the TTS player
 * list. On bind it detaches the ad view from any previous parent, gives it a rounded background,
 * adds it to the card, registers this holder with the ad through a transact command and, if the
 * bean is not yet exposed, schedules a delayed exposure command. The holder keeps the bound bean,
 * the cast presenter and the ad view as shared state. Recycle clears the card and drops the ad
 * view, which turns later pause, resume and exposure commands into no-ops. Every ad command goes
 * through IAdView.transact with a Bundle keyed by transact_command.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class ChannelCardHolderNew extends BaseHolder {
    /**
     * The root item view itself, cast in initView; each bind clears it before refilling.
     */
    private ViewGroup container;
    private IAdView adView;
    private TTSPlayPage.FeedAdBean feedAd;
    /**
     * Presenter cast to TTSPlayerPresenter on bind; stays null until the first bind with an
     * attached presenter, so closeAd does nothing before that.
     */
    private TTSPlayerPresenter presenter2;

    public ChannelCardHolderNew(Context context, BasePresenter presenter) {
        super(createContainer(context), presenter);
    }

    /**
     * Builds the callback handed to the ad on registration. With a presenter, its shared channel
     * card callback is returned; the local callback reacts only to the close-ad command, removing
     * the bean at this holder's current adapter position.
     */
    private Callback createCallback(final TTSPlayPage.FeedAdBean feedAd, final TTSPlayerPresenter presenter) {
        if (presenter != null) {
            return presenter.getChannelCardCallback();
        } else {
            return new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null) {
                        String command = bundle.getString("transact_command");
                        if (!TextUtils.isEmpty(command)) {
                            if ("COMMAND_CHANNEL_CARD_CLOSE_AD".equals(command)) {
                                presenter.removeFeedAd(feedAd, getAdapterPosition());
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Sends the binder-holder command so the ad can reply through the callback; skipped when no ad
     * view is bound.
     */
    private void registerBinder(TTSPlayPage.FeedAdBean feedAd, TTSPlayerPresenter presenter) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
            Callback callback = createCallback(feedAd, presenter);
            adView.transact(bundle, callback);
        }
    }

    /**
     * The bean is copied to a local, so the delayed task marks the bean that was bound when it was
     * scheduled, even if the holder is rebound within the 400 ms delay. The task checks adView
     * when it runs, so a recycle before then cancels the exposure; nothing is posted when the host
     * handler is null.
     */
    private void scheduleExposure() {
        final TTSPlayPage.FeedAdBean bean = feedAd;
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView != null && !bean.exposed) {
                        PluginRely.isDebuggable();
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "register_view_for_interaction");
                        adView.transact(bundle, null);
                        bean.exposed = true;
                    }
                }
            }, 400);
        }
    }

    /**
     * Card root: full width, content height, 16 dp top margin and 12 dp side margins. It is static
     * because it runs in the argument to the super constructor, before the instance exists.
     */
    private static ViewGroup createContainer(Context context) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup container = new FrameLayout(context);
        params.topMargin = Util.dipToPixel(context, 16);
        params.leftMargin = params.rightMargin = Util.dipToPixel(context, 12);
        container.setLayoutParams(params);
        return container;
    }

    /**
     * Removes the bound bean from the presenter's list at the current adapter position; any
     * exception from the removal is swallowed. Nothing happens when the presenter is detached or
     * no bean has been bound.
     */
    public void closeAd() {
        if (presenter2 != null && presenter2.isViewAttached() && feedAd != null) {
            try {
                presenter2.removeFeedAd(feedAd, getAdapterPosition());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Called from the base constructor, so this is the only place the container is set.
        container = (ViewGroup) view;
    }

    @Override
    public void recycle() {
        super.recycle();
        if (container != null) {
            container.removeAllViews();
        }
        adView = null;
    }

    /**
     * Rebuilds the card from scratch on each bind: old children are removed first, and without an
     * attached presenter the card is left empty. The casts assume the presenter is a
     * TTSPlayerPresenter and the bean a FeedAdBean.
     */
    @Override
    public void bind(HolderBean holderBean, int position) {
        super.bind(holderBean, position);
        if (container == null) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (presenter != null && presenter.isViewAttached()) {
            Context context = this.container.getContext();
            this.presenter2 = (TTSPlayerPresenter) presenter;
            this.feedAd = (TTSPlayPage.FeedAdBean) holderBean;
            adView = presenter2.getChannelCardAdView();
            if (adView != null) {
                // The ad view comes from the presenter and may still sit in another card; Android
                // throws when a view that already has a parent is added, so it is detached first.
                ViewGroup parent = (ViewGroup) ((View) adView).getParent();
                if (parent != null) {
                    parent.removeView((View) adView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                Drawable drawable = DrawableFactory.createUniformCornerDrawable(1,
                        654311423,
                        Util.dipToPixel(context, 12),
                        654311423);
                ((View) adView).setBackgroundDrawable(drawable);
                container.addView((View) adView, params);
                ((TTSPlayerPresenter) presenter).setChannelCardState(false);
                // Registration repeats on every bind, including rebinds of an already exposed
                // bean; only the exposure is limited to once.
                registerBinder(feedAd, presenter2);
                // The exposed flag lives on the bean and is set when the delayed exposure runs, so
                // exposure is reported once per item even across rebinds.
                if (!feedAd.exposed) {
                    scheduleExposure();
                }
            }
        }
    }

    /**
     * Alias for recycle.
     */
    public void release(){
        recycle();
    }


    /**
     * Tells the ad it was paused, with the same position value the resume command uses. Skipped
     * without a network connection or until a bean, an ad view and a presenter are all present.
     */
    public void sendPauseCommand(){
        if(!NetTypeUtil.isNetworkAvailable()){
            return;
        }
        if(feedAd != null && adView != null && presenter != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
            data.putString("position", "PLAYEBOTTOM");
            adView.transact(data, null);
        }
    }

    /**
     * pauseAd and resumeAd only forward to the send methods.
     */
    public void pauseAd(){
        sendPauseCommand();
    }
    public void resumeAd(){
        sendResumeCommand();
    }

    /**
     * Mirror of sendPauseCommand, sending the resume command under the same guards.
     */
    public void sendResumeCommand(){
        if(!NetTypeUtil.isNetworkAvailable()){
            return;
        }
        if(feedAd != null && adView != null && presenter != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            data.putString("position", "PLAYEBOTTOM");
            adView.transact(data, null);
        }
    }
}
