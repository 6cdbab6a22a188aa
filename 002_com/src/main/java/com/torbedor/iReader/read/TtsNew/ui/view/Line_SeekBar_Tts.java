/*
 * A composite TTS settings row that pairs an IreaderSeekBarTTS with a subject label, a value label
 * and two Aliquot step buttons. The bar always runs from 0, and the public value is the bar's
 * progress plus minValue. Drags, taps and long presses all change the progress, then call
 * updateValueText, which refreshes the label and calls ListenerSeek.adjust right away.
 * ListenerSeek.onSeek is sent later and only once per burst, through a 100 ms message on
 * progressHandler. bindAliquots must run before the change listener and the button listeners are
 * attached.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.ABSPluginView;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class Line_SeekBar_Tts extends ABSPluginView {
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private TextView subjectView;
    private String subjectText;
    private TextView leftView;
    private TextView rightView;
    private IreaderSeekBarTTS seekBar;
    private ListenerSeek seekListener;
    private ListenerSeekBtnClick btnClickListener;
    private TextView subjectValueView;
    /**
     * Offset added to the bar's progress to give the public value; the bar itself never goes below
     * 0.
     */
    public int minValue;
    public int maxValue;
    /**
     * Last text written to the value label, either the plain value or a percentage.
     */
    public String valueText;
    /**
     * When true, the value label shows progress as a share of the bar's max instead of the number.
     */
    private boolean percentMode;
    private boolean seekEnabled = false;
    private Drawable thumbDrawable;
    /**
     * When set, holding a step button keeps stepping every 100 ms until it is released; init turns
     * it on.
     */
    private boolean longPressRepeat;
    /**
     * Written only by bindAliquots; later moves of the bar do not update it.
     */
    public int currentValue;

    public Line_SeekBar_Tts(Context context) {
        this(context, null);
    }

    public Line_SeekBar_Tts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet, int defStyle) {
        // The layout is inflated before super.init and before the findViewById calls below, so
        // those lookups can find the children.
        LayoutInflater.from(getContext()).inflate(R.layout.tts_plugin_view_seekbar, this, true);
        super.init(context, attributeSet, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        // Shared by drags; the touch callbacks keep the tag, the pager and app-wide scrolling in
        // step, so start and stop must stay paired.
        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including programmatic setProgress calls once
                // this listener is attached.
                updateValueText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setTag(R.id.id_read_menu_seekbar_tracking, true);
                // Horizontal scrolling stays off while the thumb is held; onStopTrackingTouch
                // turns it back on.
                IreaderViewPager.setIsEnable(false);
                APP.setEnableScrollToLeft(false);
                APP.setEnableScrollToRight(false);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTag(R.id.id_read_menu_seekbar_tracking, false);
                IreaderViewPager.setIsEnable(true);
                APP.setEnableScrollToLeft(true);
                APP.setEnableScrollToRight(true);
                // The seek result is reported through the debounced message, not directly, so a
                // drag and a following tap produce one onSeek.
                postProgressUpdate();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        };

        // Styled attribute indices are used as they stand: 0 is the subject text, 2 the subject
        // color and 3 the value color.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, com.vellelor.iReaderFree.R.styleable.plugin_attr);
        if (ta.hasValue(2))
            mSubjectColor = ta.getColor(2, 0);
        if (ta.hasValue(3))
            mValueColor = ta.getColor(3, 0);
        if (ta.hasValue(0))
            subjectText = ta.getString(0);

        leftView = (TextView) findViewById(R.id.ID__plugin_left);
        rightView = (TextView) findViewById(R.id.ID__plugin_right);
        subjectView = (TextView) findViewById(R.id.ID__plugin_subject);
        subjectValueView = (TextView) findViewById(R.id.ID__plugin_subject_value);
        seekBar = (IreaderSeekBarTTS) findViewById(R.id.ID__plugin_ctrl_skbProgress);
        seekBar.setTrackingEnabled(seekEnabled);
        // With no subject text, the subject label's whole parent row is hidden, not just the
        // label.
        if (TextUtils.isEmpty(subjectText)) {
            ((View) subjectView.getParent()).setVisibility(View.GONE);
        } else {
            subjectView.setText(subjectText);
        }

        // A color of 0 counts as unset, so a fully transparent black from attributes is ignored.
        if (mSubjectColor != 0) {
            subjectView.setTextColor(mSubjectColor);
            subjectValueView.setTextColor(mSubjectColor);
        }

        // Runs after the subject color, so a value color overrides it on the value label.
        if (mValueColor != 0) {
            subjectValueView.setTextColor(mValueColor);
        }

        longPressRepeat = true;

        ta.recycle();
    }

    public void setSeekBarHeight(int value) {
        try {
           // Walks exactly three superclasses up from the bar's runtime class and writes the
           // private height fields there. If that class has no such fields, the exception is
           // printed and the height is left unchanged.
           Class<?> reflectClass = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass();
           Field mMaxHeightf = reflectClass.getDeclaredField("mMaxHeight");
           mMaxHeightf.setAccessible(true);
           mMaxHeightf.set(seekBar, value);

           Field mMinHeightf = reflectClass.getDeclaredField("mMinHeight");
           mMinHeightf.setAccessible(true);
           mMinHeightf.set(seekBar, value);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }

    public void setProgressDrawable(Drawable backgroundDrawable) {
        if (backgroundDrawable != null) {
            seekBar.setProgressDrawable(backgroundDrawable);
        }
    }

    public void setSecondaryDrawable(Drawable secondaryDrawable) {
        if (secondaryDrawable != null) {
            seekBar.setSecondaryDrawable(secondaryDrawable);
        }
    }

    public void setThumbOffset(int Offset) {
        seekBar.setThumbOffset(Offset);
    }

    public void setSeekBarTag(String tag) {
        seekBar.setSeekBarTag(tag);
    }

    public void setSplitTrackEnabled(boolean enabled) {
        // Split track exists only from Lollipop on; on older systems the call is silently skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setSplitTrack(enabled);
        }
    }

    public void setSeekBarMode(int mode) {
        seekBar.setSeekBarMode(mode);
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }


    public void setLongPressRepeat(boolean longPressRepeat) {
        this.longPressRepeat = longPressRepeat;
    }

    /**
     * Delivers the debounced MSG_UPDATE_PROGRESS, and also runs the long-press repeat runnables.
     * onSeek gets the absolute value (progress + minValue) and maxValue.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateValueText();
                    if (seekListener != null) {
                        seekListener.onSeek(Line_SeekBar_Tts.this, seekBar.getProgress() + minValue, maxValue);
                    }
                    break;
            }
        }
    };
    private static final int MSG_UPDATE_PROGRESS = 2;

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            onAliquotLongPress(view, (Aliquot) view.getTag());
            return true;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            onAliquotClick((Aliquot) view.getTag());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Rebuilds the secondary, progress and thumb drawables with the theme tint. The progress image
     * is wrapped in a ClipDrawable, so the bar's level reveals it from the left.
     */
    public void initDrawables() {

        Drawable secondDrawable = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        seekBar.setSecondaryDrawable(ReadThemeUtil2.applyThemeTint(secondDrawable));

        Drawable drawable = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        ClipDrawable progressDrawable = new ClipDrawable(ReadThemeUtil2.applyThemeTint(drawable), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        seekBar.setProgressDrawable(progressDrawable);

        // Nudge the progress back and forth so the new drawables are redrawn
        if(seekBar.getProgress() == seekBar.getMax()){
            seekBar.setProgress(seekBar.getProgress() - 1);
            seekBar.setProgress(seekBar.getProgress() + 1);
        }else{
            seekBar.setProgress(seekBar.getProgress() + 1);
            seekBar.setProgress(seekBar.getProgress() - 1);
        }

        // The tinted thumb is built once and cached; setEnabled reuses the same instance.
        if(thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
            thumbDrawable = ReadThemeUtil2.applyThemeTint(thumbDrawable);
        }

        seekBar.setThumb(thumbDrawable);

    }

    /**
     * Max and min must be stored before setValue, because setValue subtracts minValue. This does
     * not refresh the label; setValueAndUpdate does.
     */
    public void setRange(int max, int min, int value) {
        this.maxValue = max;
        minValue = min;
        applyMax();
        setValue(value);
    }

    private void applyMin() {
        if (seekBar != null)
            seekBar.setMin(0);
    }

    private void applyMax() {
        // The bar span is the value span: max 150 and min 50 give a bar max of 100.
        if (seekBar != null)
            seekBar.setMax(maxValue - minValue);
    }

    private void postProgressUpdate() {
        // Dropping any pending message first restarts the 100 ms delay, so rapid calls collapse
        // into one onSeek after the last one.
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
    }

    /**
     * Example: with min 50, max 150 and progress 25, the value is 75, and percent mode shows
     * 25/100 as 25.00% in the default locale's format.
     */
    private void updateValueText() {
        int value = getValue();
        String valueText = String.valueOf(value);
        if (percentMode) {
            valueText = formatPercent(seekBar.getProgress(), seekBar.getMax());
        }
        this.valueText = valueText;
        subjectValueView.setText(valueText);
        if (seekListener != null) {
            // adjust is called on every change, while onSeek is called only after the debounce.
            seekListener.adjust(this, value, maxValue);
        }
    }

    private static String formatPercent(int progress, int max) {
        // Avoids dividing by zero when the bar has no span.
        if (max == 0)
            return "0.00%";
        double percent = (progress * 1.0d / max * 1.0d);
        // Ratios within 0.00001 of one show as 100.00%, so a bar one step short of a very large
        // max does not read 99.99%.
        if (percent >= 0.99999D) {
            percent = 1.0D;
        }
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        return nf.format(percent);
    }

    /**
     * Recurses through the tree and changes only leaf views; ViewGroups themselves keep their
     * enabled state.
     */
    private void setViewsEnabled(View view, boolean enabled) {
        if (view == null)
            return;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, N = group.getChildCount(); i < N; i++) {
                setViewsEnabled(group.getChildAt(i), enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    /**
     * Returns without changing anything, including the listeners, unless both step buttons are
     * given. Each Aliquot is stored as its button's tag, which the click and long-click listeners
     * read back.
     */
    public void bindAliquots(int max, int min, int value, final Aliquot left, final Aliquot right, boolean isPercent) {
        if (left == null || right == null)
            return;
        percentMode = isPercent;
        minValue = min;
        maxValue = max;
        currentValue = value;
        // The bar's min is pinned to 0, then its max is set to max - min, before the value is set.
        applyMin();
        applyMax();
        setValue(currentValue);

        updateValueText();

        // A background id of 0 means none; a failure to load one is logged and the button keeps
        // its old background.
        if (left.mBackgroundId != 0) {
            try {
                leftView.setBackgroundResource(left.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        if (right.mBackgroundId != 0) {
            try {
                rightView.setBackgroundResource(right.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        // Empty content keeps the button's current text.
        if (!TextUtils.isEmpty(left.mContent))
            leftView.setText(left.mContent);
        if (!TextUtils.isEmpty(right.mContent))
            rightView.setText(right.mContent);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);

        leftView.setOnLongClickListener(longClickListener);
        rightView.setOnLongClickListener(longClickListener);

        leftView.setTag(left);
        rightView.setTag(right);
    }

    /**
     * With no button listener, the bar moves at once and onSeek is debounced. With a listener, the
     * bar is left unchanged: the listener gets the current progress, the step and whether progress
     * + step would go past the bar's max or below 0.
     */
    private void onAliquotClick(Aliquot aliquot) {

        if (null == btnClickListener) {
            adjustProgressBy(aliquot);
            postProgressUpdate();
        } else {

            int calculateProgress = seekBar.getProgress() + aliquot.mAliquotValue;

            boolean isMax = false;
            // Example: progress 95, bar max 100 and step 10 give 105, so isMax is true.
            if (calculateProgress > seekBar.getMax()) { //判断上下限
                isMax = true;
            }

            boolean isMin = false;
            if (calculateProgress < 0) {
                isMin = true;
            }

            btnClickListener.onClick(seekBar.getProgress(), aliquot.mAliquotValue, isMax, isMin);
        }

    }

    /**
     * Each call steps once. While repeat is on and the button is still pressed, it posts itself
     * again after 100 ms. Once released, or with repeat off, it posts one debounced update so
     * onSeek fires after the last step.
     */
    private void onAliquotLongPress(final View view, final Aliquot aliquot) {
        adjustProgressBy(aliquot);
        if (longPressRepeat)
            if (view.isPressed()) {
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAliquotLongPress(view, aliquot);
                    }
                }, 100);
            } else {
                postProgressUpdate();
            }
        else
            postProgressUpdate();
    }

    /**
     * The step is added to the bar's current progress, and a result at or below 0 is pinned to 0.
     * The label is refreshed here directly, so it updates even when the change listener is not yet
     * attached.
     */
    private void adjustProgressBy(Aliquot aliquot) {
        int progress = aliquot.mAliquotValue + seekBar.getProgress();
        if (progress >= seekBar.getMax()) {
            progress = maxValue;
        } else if (progress <= 0) {
            progress = 0;
        }
        seekBar.setProgress(progress);
        updateValueText();
        seekBar.postInvalidate();
    }

    public View getLeftView() {
        return leftView;
    }

    public IreaderSeekBarTTS getSeekBar() {
        return seekBar;
    }

    public void setSeekBarStep(int step) {
        seekBar.setSeekBarStep(step);
    }

    public void setSeekBarTouchable(boolean isTouchable) {
        seekBar.setSeekBarTouchable(isTouchable);
    }

    public void setSeekBarFocusable(boolean isFocusable) {
        seekBar.setSeekBarFocusable(isFocusable);
    }

    public void setSeekBarLabel(String label) {
        seekBar.setSeekBarLabel(label);
    }

    public void setSeekBarEnabled(boolean isEnabled) {
        seekBar.setSeekBarEnabled(isEnabled);
    }

    public void setSeekBarOffset(int offset) {
        seekBar.setSeekBarOffset(offset);
    }

    public void setSeekBarGap(int gap) {
        seekBar.setSeekBarGap(gap);
    }

    public void setSeekListener(ListenerSeek seekListener) {
        this.seekListener = seekListener;
    }

    public void setBtnClickListener(ListenerSeekBtnClick listener) {
        this.btnClickListener = listener;
    }

    public void setSeekBarBackground(Drawable drawable) {
        seekBar.setSeekBarBackground(drawable);
    }

    public void setTrackingEnabled(boolean on) {
        seekEnabled = on;
        if (seekBar != null)
            seekBar.setTrackingEnabled(on);
    }

    public void setSeekBarPadding(int left, int top, int right, int bottom) {
        if (seekBar != null) {
            seekBar.setPadding(left, top, right, bottom);
        }
    }

    public void setProgressLabel(String label) {
        seekBar.setProgressLabel(label);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        seekBar.setIndicatorDrawable(drawable);
    }

    public View getRightView() {
        return rightView;
    }

    /**
     * Turns an absolute value into bar progress: with min 10, a value of 25 sets the progress to
     * 15.
     */
    public void setValue(int value) {
        if (seekBar == null)
            return;
        seekBar.setProgress(value - minValue);
    }

    public void setValueAndUpdate(int value) {
        setValue(value);
        updateValueText();
    }

    public int getThumbOffset() {
        return seekBar.getThumbOffset();
    }

    /**
     * Returns 0 if the bar does not exist yet.
     */
    public int getValue() {
        if (seekBar != null)
            return seekBar.getProgress() + minValue;
        return 0;
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Returns early when the state is unchanged, so the thumb is not rebuilt or reset.
        if(enabled == isEnabled() ){
            return;
        }

        super.setEnabled(enabled);
        if(thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
            thumbDrawable = ReadThemeUtil2.applyThemeTint(thumbDrawable);
        }
        // A disabled row shows no thumb at all.
        if (enabled && thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
        } else {
            seekBar.setThumb(null);
        }
        setViewsEnabled(this, enabled);
        // A new layout is requested because changing or removing the thumb can change the bar's
        // measured size.
        seekBar.requestLayout();
    }

    @Override
    public void setSubjectColor(int value) {
        super.setSubjectColor(value);
    }
}
