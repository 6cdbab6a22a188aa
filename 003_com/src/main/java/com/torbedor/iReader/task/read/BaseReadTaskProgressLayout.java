/*
 * Abstract FrameLayout base for a reading-task progress widget: each constructor calls the
 * subclass's init(context), and subclasses implement progress, tip text, the pop bubble, the award
 * animation and style switching. Protected fields hold the pop and tip views plus coin and
 * progress state for those subclasses to share. Optional hooks have empty bodies, and three
 * protected helpers build a JSON payload and send it through SensorsDataHelper.trackEvent2,
 * logging any exception instead of throwing it.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.task.WithdrawReminderBean;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public abstract class BaseReadTaskProgressLayout extends FrameLayout {
    public static final int STYLE_TYPE_COMMON = 1;
    public static final int STYLE_TYPE_NIGHT = 2;
    public static final int STYLE_TYPE_CARTOON = 3;
    public static final int STYLE_TYPE_LISTEN = 4;
    public static final String CONTENT_TYPE_PROGRESS = "进度条";
    public static final String CONTENT_TYPE_RED = "红包";

    protected FrameLayout frameLayout;
    protected LinearLayout mLlPop;
    protected ImageView mIvPop;
    protected TextView mTvPop;
    protected TextView mTvTips;
    protected TextView mTvTips1;
    /**
     * Starts at -1 rather than 0, so a subclass can tell a count that was never set from a real
     * zero.
     */
    protected int mCoinNum = -1;
    /**
     * Default progress ceiling of 10000 until a subclass changes it.
     */
    protected int mMaxProgress = 10000;
    protected int mCanAwardCoins;

    public BaseReadTaskProgressLayout(@NonNull Context context) {
        super(context);
        // init runs from the superclass constructor, before any subclass field initializers, so a
        // subclass's init must not depend on its own initialized fields.
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Full form that passes the tip text together with a coin count, a record-day flag, a read
     * time and a type code, all interpreted by the subclass.
     */
    public abstract void setTipsText(String text, int coinNum, boolean recordDay, long readTaskReadTime, int type);

    public abstract void setTipsText(String msg);

    public abstract void setProgress(int progress);

    public abstract void showPop(int delay);

    public abstract void hidePop();

    public abstract void startAwardAnim(int coinNum, long progress, int max, String taskId);

    public abstract void setStyleType(int styleType);

    public abstract void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener);

    public abstract void init(Context context);

    /**
     * Does nothing by default; only subclasses that override it react to the withdraw reminder.
     */
    public void setReplacePopInfoWithdrawReminder(WithdrawReminderBean withdrawReminderBean) {
    }

    /**
     * 是否展示右箭头
     *
     * @param isShow
     */
    public void showRightArrowDrawable(boolean isShow) {

    }

    /**
     * Returns the layout itself, so callers get a View without casting.
     */
    public View getView() {
        return this;
    }

    /**
     * Does nothing by default; subclasses override it to move the pop for a given progress and
     * coin count.
     */
    public void actionPopTransfer(long progress, int coinNum) {

    }

    /**
     * Sends the top-right exposure event under the name get_read_content; JSON or tracking
     * failures are only logged, so the caller never sees an exception.
     */
    protected void exposeRightCorner(final String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器右上角触点曝光");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("get_read_content", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Uses the same event name as exposeRightCorner but sets position to pop and adds a
     * content_number field.
     */
    protected void exposePopEvent(final String content, final String contentNumber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "pop");
            jsonObject.put("content", content);
            jsonObject.put("content_number", contentNumber);
            SensorsDataHelper.trackEvent2("get_read_content", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 点击按钮上报神策
     */
    protected void clickRightCorner(final String content) {
        // Uses the separate event name click_read_content, so clicks can be told apart from
        // exposures of the same corner.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器右上角触点点击");
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2("click_read_content", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
