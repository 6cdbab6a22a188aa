/*
 * A labelled slider made of a subject label, a value label, a seek bar and left and right step
 * buttons, all inflated from a layout. The seek bar holds an offset scale from 0 to max minus min,
 * and getValue adds min back, so callers see values from min to max. Drags, button steps and
 * programmatic changes all pass through updateValue, which refreshes the value text and calls the
 * seek listener's adjust. Committed changes go through a 100 ms debounced handler message that
 * calls onSeek. init must run before the setters that touch the bar, and setData must run before
 * the drag and button listeners are wired.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Field;
import java.text.NumberFormat;

/**
 * 单行的seekbar
 *
 */
public class Line_SeekBar2 extends ABSPluginView {
	public Line_SeekBar2(Context context) {
		this(context, null);
	}

	public Line_SeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Bounds in the caller's units; the seek bar stores progress as value minus min.
	 */
	public int max;
	public int min;
	/**
	 * Only set in setData and passed on; the live value is read back from the seek bar.
	 */
	public int progress;
	public String valueText;
	private String subject;
	/**
	 * What code for the debounced onSeek report posted by postSeekCallback.
	 */
	private static final int MSG_SEEK_CALLBACK = 2;

	private TextView leftView;
	private TextView rightView;
	private TextView subjectView;
	private TextView subjectValueView;
	private IreaderSeekBar2 seekBar;
	private ListenerSeek seekListener;
	private ListenerSeekBtnClick btnClickListener;

	/**
	 * When true, a long press keeps stepping every 100 ms while the button stays pressed; init
	 * sets it to true.
	 */
	private boolean continuous;
	private boolean percentMode;
	private boolean scrollable = false;
	private Drawable thumbDrawable;
	/**
	 * During a drag it marks tracking in a view tag and turns off pager and app-wide left/right
	 * scrolling, so a horizontal drag does not turn pages; releasing restores both.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		@SensorsDataInstrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			setTag(R.id.id_read_menu_seekbar_tracking, false);
			IreaderViewPager.setIsEnable(true);
			APP.setEnableScrollToLeft(true);
			APP.setEnableScrollToRight(true);
			// Reports once after release instead of on every progress step.
			postSeekCallback();
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			setTag(R.id.id_read_menu_seekbar_tracking, true);
			IreaderViewPager.setIsEnable(false);
    		APP.setEnableScrollToLeft(false);
    		APP.setEnableScrollToRight(false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for drag and programmatic changes alike, so adjust can fire many times per
			// drag.
			updateValue();
		}
	};

	/**
	 * Removing the pending message first folds a burst into one report; three taps 50 ms apart
	 * give one onSeek 100 ms after the last tap.
	 */
	private void postSeekCallback() {
		handler.removeMessages(MSG_SEEK_CALLBACK);
		handler.sendEmptyMessageDelayed(MSG_SEEK_CALLBACK, 100);
	}

	private void updateValue() {
		int value = getValue();
		// Percent mode uses raw bar progress over bar max, not the offset value: with min 10, max
		// 110 and progress 25, the value is 35 but the text is 25.00% in a US-style locale.
		valueText = percentMode ? formatPercent(seekBar.getProgress(), seekBar.getMax()) : String.valueOf(value);
		subjectValueView.setText(valueText);

		if (seekListener != null) {
			seekListener.adjust(this, value, max);
		}
	}


	/**
	 * Returning true consumes the long press, so a click does not also fire on release; the tag is
	 * the Aliquot stored by setData.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			onAliquotLongPress(v, (Aliquot) v.getTag());
			return true;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			onAliquotClick((Aliquot) v.getTag());
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-runs updateValue, then reports the value with min added back.
			if (msg.what == MSG_SEEK_CALLBACK) {
				updateValue();
				if (seekListener != null) {
					seekListener.onSeek(Line_SeekBar2.this, seekBar.getProgress() + min, max);
				}
			}
		}
	};

	/**
	 * The bar always starts at 0; min is applied as an offset in getValue and setProgressValue
	 * instead.
	 */
	private void applyMin() {
		if (seekBar != null) {
			seekBar.setMin(0);
		}
	}

	private void applyMax() {
		if (seekBar != null) {
			// For example min 10 and max 110 give a bar max of 100.
			seekBar.setMax(max - min);
		}
	}

	private static String formatPercent(int value, int max) {
		// A zero max returns fixed text so the division below never divides by zero.
		if (max == 0) {
			return "0.00%";
		}
		double rate = value / (double) max;
		// Rates at or above 0.99999 are shown as exactly 100%.
		if (rate >= 0.99999) {
			rate = 1;
		}
		NumberFormat percentInstance = NumberFormat.getPercentInstance();
		percentInstance.setMinimumFractionDigits(2);
		return percentInstance.format(rate);
	}

	private void setEnabledRecursive(View view, boolean enabled) {
		if (view == null) {
			return;
		}
		// Only leaf views get setEnabled here; the groups themselves are walked but not changed.
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view;
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				setEnabledRecursive(parent.getChildAt(i), enabled);
			}
		} else {
			view.setEnabled(enabled);
		}
	}

	private void onAliquotClick(Aliquot aliquot) {
		// With no button listener, the step is applied at once and onSeek follows after the
		// debounce.
		if (btnClickListener == null) {
			applyAliquot(aliquot);
			postSeekCallback();
		} else {
			// With a listener, the bar is left unchanged and the listener only gets flags:
			// progress 98, step 5 and bar max 100 give overflow true.
			int value = aliquot.mAliquotValue + seekBar.getProgress();
			boolean overflow = value > seekBar.getMax();
			boolean overmin = value < 0;
			btnClickListener.onClick(seekBar.getProgress(), aliquot.mAliquotValue, overflow, overmin);
		}
	}

	private void onAliquotLongPress(final View v, final Aliquot aliquot) {
		// One step is applied at once; in continuous mode the method reposts itself every 100 ms
		// until the button is no longer pressed, then reports.
		applyAliquot(aliquot);
		if(continuous){		
			// keep stepping while the button stays pressed
			if (v.isPressed()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onAliquotLongPress(v, aliquot);
					}
				}, 100);
			} else {
				postSeekCallback();
			}
		}else{
			postSeekCallback();
		}

	}

	private void applyAliquot(Aliquot aliquot) {
		// Adds the step to current progress; a result at or below 0 becomes 0, for example
		// progress 3 and step -5 give 0, and a result at or above the bar max is set to the max
		// field.
		int v = aliquot.mAliquotValue + seekBar.getProgress();
		if (v >= seekBar.getMax()) {
			v = max;
		} else if (v <= 0) {
			v = 0;
		}

		seekBar.setProgress(v);
		updateValue();
		seekBar.postInvalidate();
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// The layout is inflated into this view before the base init and before the findViewById
		// calls below.
		LayoutInflater.from(getContext()).inflate(R.layout.plugin_view_seekbar493, this, true);
		super.init(context, attrs, defStyle);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.plugin_attr);

		// Positions in the plugin attribute array: 0 is the subject text, 2 the subject color, 3
		// the value color.
		final int subjectColorIndex = 2;
		final int valueColorIndex = 3;
		final int subjectIndex = 0;
		if (a.hasValue(subjectColorIndex)) {
			mSubjectColor = a.getColor(subjectColorIndex, 0);
		}

		if (a.hasValue(valueColorIndex)) {
			mValueColor = a.getColor(valueColorIndex, 0);
		}

		if (a.hasValue(subjectIndex)) {
			subject = a.getString(subjectIndex);
		}

		leftView = (TextView) findViewById(R.id.ID__plugin_left);
		rightView = (TextView) findViewById(R.id.ID__plugin_right);
		subjectView = (TextView) findViewById(R.id.ID__plugin_subject);
		subjectValueView = (TextView) findViewById(R.id.ID__plugin_subject_value);
		seekBar = (IreaderSeekBar2) findViewById(R.id.ID__plugin_ctrl_skbProgress);
		seekBar.setScrollable(scrollable);
		// With no subject the whole row holding the label is hidden, not just the label.
		if (TextUtils.isEmpty(subject)) {
			((View) subjectView.getParent()).setVisibility(View.GONE);
		} else {
			subjectView.setText(subject);
		}

		// A color of 0 means unset; the subject color also tints the value label, and a set value
		// color then overrides it.
		if (mSubjectColor != 0) {
			subjectView.setTextColor(mSubjectColor);
			subjectValueView.setTextColor(mSubjectColor);
		}

		if (mValueColor != 0) {
			subjectValueView.setTextColor(mValueColor);
		}

		continuous = true;
		a.recycle();
	}


	/**
	 * The progress argument is in caller units and is converted by setProgressValue.
	 */
	public void setRange(int max, int min, int progress) {
		this.max = max;
		this.min = min;
		applyMax();
		setProgressValue(progress);
	}

	public void setSeekBarPadding(int left, int top, int right, int bottom) {
		if (seekBar != null) {
			seekBar.setPadding(left, top, right, bottom);
		}
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void setData(int max, int min, int progress, Aliquot left, Aliquot right, boolean percentMode) {
		// Returns without doing anything if either button's Aliquot is null, since the click
		// handlers cast the view tags to Aliquot.
		if (left == null || right == null) {
			return;
		}
		this.percentMode = percentMode;
		this.min = min;
		this.max = max;
		this.progress = progress;
		applyMin();
		applyMax();
		setProgressValue(this.progress);
		// Shows the initial text and fires adjust once, even before any user input.
		updateValue();
		if (left.mBackgroundId != 0) {
			// A failing background resource is logged and the button keeps its current background.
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
		if (!TextUtils.isEmpty(left.mContent)) {
			leftView.setText(left.mContent);
		}
		if (!TextUtils.isEmpty(right.mContent)) {
			rightView.setText(right.mContent);
		}

		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		leftView.setOnClickListener(clickListener);
		rightView.setOnClickListener(clickListener);
		leftView.setOnLongClickListener(longClickListener);
		rightView.setOnLongClickListener(longClickListener);
		leftView.setTag(left);
		rightView.setTag(right);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
		if(seekBar != null)
			seekBar.setScrollable(scrollable);
	}
	
		
    public void refreshDrawables() {
        Drawable drawable = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        drawable = ReadThemeUtil2.applyThemeTint(drawable);
        seekBar.setSecondaryProgressDrawable(drawable);
        
        drawable = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        ClipDrawable d = new ClipDrawable(ReadThemeUtil2.applyThemeTint(drawable), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        seekBar.setProgressDrawable(d);
        // nudge the progress so the new drawables are redrawn
        if(seekBar.getProgress() == seekBar.getMax())
        {
        	// At max, stepping up first would be clamped and change nothing, so it steps down then
        	// up; either path fires onProgressChanged and thus adjust.
        	seekBar.setProgress(seekBar.getProgress()-1);
        	seekBar.setProgress(seekBar.getProgress()+1);
        }else{
        	seekBar.setProgress(seekBar.getProgress()+1);
        	seekBar.setProgress(seekBar.getProgress()-1);
        }
        // The tinted thumb is built once and reused here and by setEnabled.
        if (thumbDrawable == null) {
        	thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
        	thumbDrawable = ReadThemeUtil2.applyThemeTint(thumbDrawable);
		}
        seekBar.setThumb(thumbDrawable);

    }

	public void setProgressValue(int value) {
		if (null == seekBar) {
			return;
		}
		// Converts to the bar offset: min 10 and value 35 give progress 25. Before the bar is
		// found this does nothing.
		seekBar.setProgress(value - min);
	}

	public void setValueAndUpdate(int value) {
		setProgressValue(value);
		updateValue();
	}

	public IreaderSeekBar2 getSeekBar() {
		return seekBar;
	}

	public View getLeftView() {
		return leftView;
	}

	public View getRightView() {
		return rightView;
	}

	public int getValue() {
		// Returns 0 until the bar has been found.
		return (null != seekBar) ? ((seekBar.getProgress()) + min) : 0;
	}
	
	public void setBtnClickListener(ListenerSeekBtnClick listener) {
		btnClickListener = listener;
	}

	@Override
	public void setSubjectColor(int mSubjectColor) {
		super.setSubjectColor(mSubjectColor);
	}

	public void setSeekListener(ListenerSeek listener) {
		seekListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Skips the thumb and child updates when the state is unchanged.
		if (enabled == isEnabled()) {
			return;
		}

		super.setEnabled(enabled);
		if(thumbDrawable == null) {
			thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_thumb);
			thumbDrawable = ReadThemeUtil2.applyThemeTint(thumbDrawable);
		}
		if (enabled && thumbDrawable != null) {
			seekBar.setThumb(thumbDrawable);
		} else {
			// A disabled slider shows no thumb.
			seekBar.setThumb(null);
		}

		setEnabledRecursive(this, enabled);
		seekBar.requestLayout();
	}
	
	public void setTrackHeight(int trackHeight) {
		
		try {
			// Uses reflection on the class three levels above the bar's runtime class to set both
			// mMaxHeight and mMinHeight to the same height; any failure is printed and the height
			// stays as it was.
			Field declaredField = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass()
					.getDeclaredField("mMaxHeight");

			// 如果没有这一句，下面抛异常，私有得禁止访问
			declaredField.setAccessible(true);
			declaredField.set(seekBar, trackHeight);

			declaredField = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mMinHeight");
			declaredField.setAccessible(true);
			declaredField.set(seekBar, trackHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setProgressDrawable(Drawable d) {
		// A null drawable is ignored here, while setSecondaryProgressDrawable passes null straight
		// to the bar.
		if(d!=null)
			seekBar.setProgressDrawable(d);
	}

	public void setSecondaryProgressDrawable(Drawable d) {
		seekBar.setSecondaryProgressDrawable(d);
	}
	/**
	 * This setter and the ones after it forward straight to the bar and expect init to have set
	 * seekBar.
	 */
	public void setThumbOffset(int offset) {
		seekBar.setThumbOffset(offset);
	}

	public void setProgressText(String text) {
		seekBar.setProgressText(text);
	}

	public void setSplitTrack(boolean splitTrack) {
		seekBar.setSplitTrack( splitTrack);
	}

	public void setThumbSize(int size) {
		seekBar.setThumbSize(size);
	}

	public void setThumb(Drawable thumb) {
		seekBar.setThumb(thumb);	
	}

	public void setThumbInset(int thumbInset) {
		seekBar.setThumbInset(thumbInset);
	}

	public void setTrackPadding(int padding) {
		seekBar.setTrackPadding(padding);
	}

	public void setDragEnabled(boolean draggable) {
		seekBar.setDragEnabled(draggable);	
	}

	public void setOverlayDrawable(Drawable resid) {
		seekBar.setOverlayDrawable(resid);
	}

	public int getThumbOffset() {
		return seekBar.getThumbOffset();
	}

	public void setProgressHint(String hint) {
		seekBar.setProgressHint(hint);
	}

	public void setSeekBarBackground(Drawable drawable) {
		seekBar.setBarBackground(drawable);
	}

	public void setStepCount(int stepCount) {
		seekBar.setStepCount(stepCount);
	}

	public void setShowTicks(boolean showTicks) {
		seekBar.setShowTicks(showTicks);
		
	}

	public void setTouchable(boolean touchable) {
		
		seekBar.setTouchable(touchable);
	}

	public void setUnitText(String  unit) {
		seekBar.setUnitText(unit);
	}
}
