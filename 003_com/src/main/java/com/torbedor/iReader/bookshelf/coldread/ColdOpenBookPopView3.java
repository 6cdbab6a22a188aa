/*
 * A bottom pop-up panel shows up to four books from a history list, each with a cover, name and
 * optional play icon, and lets the user open one or close the panel. showBooks makes the parent
 * visible, waits one second on the application handler, then runs showWithAnim and binds each
 * slot. When the slide-in ends, a countdown taken from the presenter's display seconds starts;
 * when it fires, dismissRunnable plays the slide-out and onDismissFinished hides the view and
 * notifies the DismissListener. animationFlags marks which animation is running so onPause can cut
 * either short, while remainingShowTime and showStartTime carry unspent time across pause and
 * resume. setPresenter must come before showBooks, because showWithAnim reads the presenter
 * without a null check.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.ColdOpenPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class ColdOpenBookPopView3 extends ConstraintLayout {
    public static final String TODAY_SHOW_COUNT_KEY = "SP_KEY_OPEN_BOOK_POP3_TODAY_SHOW_COUNT";
    /**
     * Two independent bits in animationFlags: value 2 while the show animation runs and value 4
     * while the dismiss animation runs.
     */
    private static final int FLAG_SHOW_ANIMATION = 0x1 << 1;
    private static final int FLAG_DISMISS_ANIMATION = 0x1 << 2;
    private static final String TAG = "ColdOpenBookPopView3";
    // View
    private RoundImageView firstBookImg;
    private RoundImageView secondBookImg;
    private RoundImageView thirdBookImg;
    private RoundImageView forthBookImg;

    private TextView firstBookName;
    private TextView secondBookName;
    private TextView thirdBookName;
    private TextView forthBookName;

    private ImageView firstPlayIcon;
    private ImageView secondPlayIcon;
    private ImageView thirdPlayIcon;
    private ImageView forthPlayIcon;

    private View firstStrokeView;
    private View secondStrokeView;
    private View thirdStrokeView;
    private View fourthStrokeView;

    private ImageView closeButton;

    /**
     * Slot arrays, filled in initViews in display order, let bindBookItem address views by index;
     * their size of 4 is why at most four books are shown.
     */
    private RoundImageView[] bookImages = new RoundImageView[4];
    private ImageView[] playIcons = new ImageView[4];
    private TextView[] bookNames = new TextView[4];
    private View[] strokeViews = new View[4];

    private Animation showAnim;
    private Animation dismissAnim;

    /**
     * Pending auto-dismiss lives on this main-thread handler; removing dismissRunnable from it is
     * how the countdown is cancelled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks matches exactly what postDelayed queued.
     */
    private final Runnable dismissRunnable = this::dismissWithAnim;
    /**
     * Milliseconds still to show, reset in showWithAnim (e.g. 5 seconds gives 5000) and reduced by
     * elapsed time in pauseCountdown.
     */
    private int remainingShowTime;
    /**
     * Uptime in milliseconds at which the current countdown segment began.
     */
    private long showStartTime = 0;
    private int animationFlags = 0;
    /**
     * dialog消失监听
     */
    private DismissListener dismissListener;
    private ColdOpenPresenter presenter;

    public ColdOpenBookPopView3(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ColdOpenBookPopView3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColdOpenBookPopView3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Resets the remaining time on every show; the countdown itself only starts once the slide-in
     * finishes, so animation time is not counted against it.
     */
    private void showWithAnim() {
        setVisibility(VISIBLE);
        reportPopShow();
        remainingShowTime = presenter.getDisplaySeconds() * 1000;
        LOG.D(TAG, "showWithAnim---7---");
        // 开启上浮动画
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_bottom_in_with_alpha);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set when the animation really starts, not when startAnimation is
                // called, so onPause only treats a started animation as running.
                animationFlags |= FLAG_SHOW_ANIMATION;
                LOG.D(TAG, "show anim start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后开启消失定时任务
                LOG.D(TAG, "show anim end");
                // If onPause already cut the animation short, it has cleared the flag, so the
                // check inside handleShowAnimationEnd keeps any later end callback from posting
                // the dismiss task a second time.
                handleShowAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.D(TAG, "show anim start");
            }
        });
        this.startAnimation(showAnim);
    }

    private void initViews() {
        // Inflates the layout with this view as root, so the child ids below are found on this
        // view.
        inflate(getContext(), R.layout.cold_open_continue_read_3, this);
        LOG.D(TAG, "ColdOpenBookPopView3 setbg");
        setBackground(getResources().getDrawable(R.drawable.bg_continue_read));
        setPadding(0, 0, 0, Util.dipToPixel2(18));
        firstBookImg = findViewById(R.id.iv_first_book_img);
        secondBookImg = findViewById(R.id.iv_second_book_img);
        thirdBookImg = findViewById(R.id.iv_third_book_img);
        forthBookImg = findViewById(R.id.iv_forth_book_img);

        // Rounding is switched on only for the second to fourth covers; the first keeps its
        // setting from the layout.
        secondBookImg.setRoundEnabled(true);
        thirdBookImg.setRoundEnabled(true);
        forthBookImg.setRoundEnabled(true);

        firstBookName = findViewById(R.id.tv_first_book_name);
        secondBookName = findViewById(R.id.tv_second_book_name);
        thirdBookName = findViewById(R.id.tv_third_book_name);
        forthBookName = findViewById(R.id.tv_forth_book_name);

        firstBookName.getPaint().setFakeBoldText(true);
        secondBookName.getPaint().setFakeBoldText(true);
        thirdBookName.getPaint().setFakeBoldText(true);
        forthBookName.getPaint().setFakeBoldText(true);

        firstPlayIcon = findViewById(R.id.iv_first_play);
        secondPlayIcon = findViewById(R.id.iv_second_play);
        thirdPlayIcon = findViewById(R.id.iv_third_play);
        forthPlayIcon = findViewById(R.id.iv_forth_play);

        firstStrokeView = findViewById(R.id.stroke_first_img);
        secondStrokeView = findViewById(R.id.stroke_second_img);
        thirdStrokeView = findViewById(R.id.stroke_third_img);
        fourthStrokeView = findViewById(R.id.stroke_fourth_img);

        closeButton = findViewById(R.id.iv_close);
        // Closing skips the slide-out: it cancels any pending auto-dismiss, hides at once, blocks
        // the cold-read flow in ContinueReadHelper and still notifies the dismiss listener as a
        // finished dismiss would.
        closeButton.setOnClickListener(v -> {
            handler.removeCallbacks(dismissRunnable);
            this.setVisibility(GONE);
            ContinueReadHelper.coldReadBlocked = true;
            reportCloseClick();

            ContinueReadHelper.setTtsActive(false);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Giving the panel a click listener makes it clickable, so taps on its background are
        // consumed and only recorded instead of reaching views underneath.
        setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
        bookImages[0] = firstBookImg;
        bookImages[1] = secondBookImg;
        bookImages[2] = thirdBookImg;
        bookImages[3] = forthBookImg;

        playIcons[0] = firstPlayIcon;
        playIcons[1] = secondPlayIcon;
        playIcons[2] = thirdPlayIcon;
        playIcons[3] = forthPlayIcon;

        bookNames[0] = firstBookName;
        bookNames[1] = secondBookName;
        bookNames[2] = thirdBookName;
        bookNames[3] = forthBookName;

        strokeViews[0] = firstStrokeView;
        strokeViews[1] = secondStrokeView;
        strokeViews[2] = thirdStrokeView;
        strokeViews[3] = fourthStrokeView;
    }


    /**
     * Records which book was tapped; is_recommend is true only for the first slot, and the key
     * spelling elemant_type is sent as written.
     */
    private void reportContinueReadClick(boolean isContinueRead,ReadHistoryModel model) {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "引导弹窗");
            json.put("is_recommend", isContinueRead);
            json.put("is_system_recommendation", model.isRecommend);
            json.put("book_name", model.bookName);
            json.put("book_id", model.bookId);
            json.put("elemant_type", getElementType(model));
            SensorsDataHelper.trackEvent2("click_window", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Returns 0 for a null model or an id that fails to parse. Type 31 ids are parsed as long and
     * narrowed to int; other types must parse as int directly, or the caught exception leaves 0.
     */
    private int getBookId(ReadHistoryModel historyModel) {
        int bookId = 0;
        if (historyModel == null) {
            return bookId;
        }
        try {
            // 短剧
            if (historyModel.type == 31) {
                bookId = (int) Long.parseLong(historyModel.bookId);
            } else {
                bookId = Integer.parseInt(historyModel.bookId);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return bookId;
    }

    private void reportCloseClick() {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "引导弹窗");
            json.put("content", "关闭");
            SensorsDataHelper.trackEvent2("click_window", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends one content event per bound slot, called from showBooks with values taken from each
     * model.
     */
    private void reportWindowContent(boolean isContinueRead,boolean is_system_recommendation, String book_name, int book_id,String elemant_type) {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "引导弹窗");
            json.put("is_recommend", isContinueRead);
            json.put("is_system_recommendation", is_system_recommendation);
            json.put("book_name", book_name);
            json.put("book_id", book_id);
            json.put("elemant_type", elemant_type);
            SensorsDataHelper.trackEvent2("get_window_content", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void reportPopShow() {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "引导弹窗");
            SensorsDataHelper.trackEvent2("pop_window", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Maps types 31, 28 and 26 to their labels; any other type, including unknown ones, is
     * reported as book.
     */
    private String getElementType(ReadHistoryModel model) {
        String type = "book";
        switch (model.type) {
            case 31:
                type = "duanju";
                break;
            case 28:
                type = "carton";
                break;
            case 26:
                type = "listen";
                break;
        }
        return type;
    }

    /**
     * Returns early while a dismiss animation is already running, so a second trigger does not
     * restart the slide-out.
     */
    private void dismissWithAnim() {
        if ((animationFlags & FLAG_DISMISS_ANIMATION) == FLAG_DISMISS_ANIMATION) {
            return;
        }
        LOG.D(TAG, "dismissWithAnim---6---");
        // 开启下浮动画
        dismissAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_bottom_out_with_alpha);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationFlags |= FLAG_DISMISS_ANIMATION;
                LOG.D(TAG, "dismiss anim start mAnimationFlag:" + animationFlags);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onDismissFinished();
                LOG.D(TAG, "dismiss anim end mAnimationFlag:" + animationFlags);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.D(TAG, "dismiss anim start");
            }
        });
        startAnimation(dismissAnim);
    }

    /**
     * Acts only if the show flag is still set, so the countdown starts once per show whether this
     * is reached from the end callback or from onPause.
     */
    private void handleShowAnimationEnd() {
        LOG.D(TAG, "handleShowAnimationEnd (mAnimationFlag & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION:" + ((animationFlags & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION));
        if ((animationFlags & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION) {
            animationFlags = (animationFlags & (~FLAG_SHOW_ANIMATION));
            LOG.D(TAG, "mAnimationFlag:" + animationFlags);
            resumeCountdown();
        }
    }

    //--------------------------------------------------------对外方法-------------------------------------------------
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setPresenter(ColdOpenPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Cancels the pending dismiss and subtracts the time shown since the segment began. Example:
     * 5000 ms left, segment started at uptime 10000, paused at 12000, leaves 3000 ms and moves
     * showStartTime to 12000, so a second pause subtracts only time since the first.
     */
    public void pauseCountdown() {
        handler.removeCallbacks(dismissRunnable);
        LOG.D(TAG, "隐藏 触发刷新延迟消失时间 mCurShowedTime:" + showStartTime);
        long curTime = SystemClock.uptimeMillis();
        LOG.D(TAG, "已展示的时间：" + (curTime - showStartTime));
        remainingShowTime -= (int) (curTime - showStartTime);
        showStartTime = curTime;
    }

    /**
     * Starts a new segment at the current uptime and schedules the dismiss after the stored
     * remainder; a negative remainder posts nothing, so no auto-dismiss is scheduled.
     */
    public void resumeCountdown() {
        final int ms = remainingShowTime;
        showStartTime = SystemClock.uptimeMillis();
        LOG.D(TAG, "设置变更消失时间， 消失时间：" + ms);
        if (remainingShowTime >= 0) {
            handler.postDelayed(dismissRunnable, ms);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Does nothing for a null or empty list. The view must already sit inside a ViewGroup parent,
     * since the parent is cast and made visible at once, while the panel itself appears one second
     * later.
     */
    public void showBooks(final List<ReadHistoryModel> books) {
        if (books != null && books.size() > 0) {
            ((ViewGroup) getParent()).setVisibility(VISIBLE);

            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWithAnim();
                    // Caps the count at the four slots; with six books only indexes 0 to 3 are
                    // bound.
                    int total = Math.min(books.size(), 4);
                    for (int i = 0; i < total; i++) {
                        ReadHistoryModel historyModel = books.get(i);
                        // Writes the slot index into the caller's model object, so the position
                        // travels with the model into later click handling.
                        historyModel.mDbPosition = i;   //记录位置
                        reportWindowContent(i == 0, historyModel.isRecommend, historyModel.bookName, getBookId(historyModel), getElementType(historyModel));
                        bindBookItem(i, historyModel);
                    }
                }
            },1000);
        }
    }

    /**
     * Guards against indexes past the four slot arrays. Cover and name get identical click
     * handling, and the cover is loaded asynchronously after the listeners are set.
     */
    private void bindBookItem(final int index, final ReadHistoryModel model) {
        if (index >= 4) {
            return;
        }
        bookNames[index].setText(model.bookName);

        bookImages[index].setRadius(Util.dipToPixel2(4));
        // A tap marks today's click for the presenter's current item, hands the model to the
        // presenter, hides the panel without animation and without calling the dismiss listener,
        // then reports the click.
        bookImages[index].setOnClickListener(v -> {
            if (presenter != null && presenter.getCurrentItem() != null) {
                ContinueReadHelper.markTodayClicked(presenter.getCurrentItem().index);
            }
            if (presenter != null) {
                presenter.onContinueReadClick(model, "继续阅读", true);
            }
            setVisibility(GONE);
            reportContinueReadClick(index == 0, model);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bookNames[index].setOnClickListener(v -> {
            if (presenter != null && presenter.getCurrentItem() != null) {
                ContinueReadHelper.markTodayClicked(presenter.getCurrentItem().index);
            }
            if (presenter != null) {
                presenter.onContinueReadClick(model, "继续阅读", true);
            }
            setVisibility(GONE);
            reportContinueReadClick(index == 0, model);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The outline view appears only for the first slot, whether the load succeeds or fails,
        // and a recycled bitmap falls back to the default cover like an error does.
        PluginRely.loadImage(model.getBookCover(), new ZyImageLoaderListener() {
            @Override
            public void onError(Exception exception, String url, Drawable error) {
                if (index == 0) {
                    strokeViews[index].setVisibility(View.VISIBLE);
                }
                bookImages[index].setImageResource(R.drawable.ic_read_end_default_cover_1);
            }

            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isCache) {
                if (!BM.isRecycle(bitmap)) {
                    bookImages[index].setImageBitmap(bitmap);
                } else {
                    bookImages[index].setImageResource(R.drawable.ic_read_end_default_cover_1);
                }
                if (index == 0) {
                    strokeViews[index].setVisibility(View.VISIBLE);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565);

        // Play icon is only switched on here, for models reported as listening or album items.
        if (model.isTingOrAlbum()) {
            playIcons[index].setVisibility(View.VISIBLE);
        }
    }


    /**
     * 动画结束
     */
    public void onDismissFinished() {
        // Clears the dismiss bit before hiding, so a later dismissWithAnim is not blocked by a
        // stale flag.
        animationFlags = animationFlags & (~FLAG_DISMISS_ANIMATION);
        setVisibility(GONE);

        ContinueReadHelper.setTtsActive(false);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Brings any running animation to its end state at once, then pauses the countdown so a later
     * resumeCountdown continues from the stored remainder.
     */
    public void onPause() {
        LOG.D(TAG, "--2---onPause mAnimationFlag:" + animationFlags);
        LOG.D(TAG, "--1---onPause isshow ing:" + (animationFlags & FLAG_SHOW_ANIMATION));
        // 处理出现动画
        if (showAnim != null && (animationFlags & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION) {
            LOG.D(TAG, "onPause时，仍然在执行展示动画， 直接显示");
            showAnim.cancel();
            // Ending the show early starts the countdown here, and pauseCountdown below stops it
            // almost immediately, so nearly the full display time is kept for resume.
            handleShowAnimationEnd();
        }
        // 处理消失动画
        LOG.D(TAG, "--1---onPause is dismiss ing:" + (animationFlags & FLAG_DISMISS_ANIMATION));
        if (dismissAnim != null && (animationFlags & FLAG_DISMISS_ANIMATION) == FLAG_DISMISS_ANIMATION) {
            LOG.D(TAG, "onPause时，仍然在执行隐藏动画， 直接隐藏");
            dismissAnim.cancel();
            onDismissFinished();
        }

        pauseCountdown();
    }


    /**
     * Every visibility change on this view, including hides from the close button and book taps,
     * sets ContinueReadHelper's TTS-active state to true only for VISIBLE and to false otherwise.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ContinueReadHelper.setTtsActive(visibility == VISIBLE);

    }

    /**
     * 消失监听器
     */
    public interface DismissListener {
        /**
         * Called when the close button is tapped and when the dismiss animation finishes, but not
         * when a book is tapped.
         */
        void onDismiss();
    }
}
