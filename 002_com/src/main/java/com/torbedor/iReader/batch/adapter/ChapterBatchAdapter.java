/*
 * Fills one batch-list row for a ChapterBean, showing its name and a line with duration and file
 * size; the cover, author and status views are hidden. In edit mode a check box appears and the
 * content shifts right. Row taps, check box changes and the popup menu's delete entry report
 * through the inherited listener when it is set. The check state is stored on the chapter, copied
 * into the box on bind and written back on every change.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

class ChapterBatchAdapter extends BatchItemAdapter<ChapterBean> {
	
	private static final String DURATION_LABEL = "时长 ";

	ChapterBatchAdapter(Context context, DownloadItemLayout parent){
		super(context, parent);
	}

	@Override
	void bind(final BatchItemAdapter holder, final ChapterBean chapter, final boolean inEditMode) {
		// Padding is reset on every bind: EDGE_PADDING on both sides, TOP_PADDING on top and
		// nothing at the bottom.
		holder.contentLayout.setPadding(EDGE_PADDING, TOP_PADDING, EDGE_PADDING, 0);
		holder.cover.setShowFlag(false);
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
		holder.itemView.setBackgroundDrawable(sd);
		
		// The cast requires the check box's parent params to be FrameLayout params. They are
		// edited in place to push the box down by EDGE_PADDING.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.checkBox.getLayoutParams();
		params.topMargin = EDGE_PADDING;
		// This callback is replaced on every bind and stores 1 for checked or 0 for unchecked on
		// the chapter now shown.
		holder.checkBox.setCheckStateListener(new ThreeStateCheckBox.CheckStateListener() {

			@Override
			public void onCheckChanged(boolean isChecked) {
				chapter.setCheckStatus(isChecked ? 1 : 0);
				if(listener != null){
					listener.onSelectionChanged();
				}
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// In edit mode a tap stores 0 when the box reads 1 and stores 1 for any other
				// status, then toggles the box to match.
				if(inEditMode){
					chapter.setCheckStatus(holder.checkBox.getCheckStatus() == 1 ? 0 : 1);
					holder.checkBox.toggle();
				}
				if(listener != null){
					listener.onItemClick(chapter);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// The box takes its state from the chapter, so it never carries over a status from an
		// earlier item.
		holder.checkBox.setCheckedStatus(chapter.getCheckedStatus());
		// Edit mode shifts the content by ITEM_CHECKEDX and shows the box; normal mode resets the
		// shift to 0.
		if(inEditMode){
			holder.contentLayout.setTranslationX(ITEM_CHECKEDX);
		}else{
			holder.contentLayout.setTranslationX(0.0F);
		}
		holder.checkBox.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
		holder.authorView.setVisibility(View.GONE);
		holder.cover.setVisibility(View.GONE);
		holder.statusView.setVisibility(View.GONE);
		holder.nameView.setText(chapter.mChapterName);
		
		// mDuration is integer-divided by 1000 before formatting, so 90500 becomes 90, and the
		// label 时长 goes in front.
		String title = DURATION_LABEL + Util.getFormatDuration(chapter.mDuration / 1000L);
		// The size is set to 12 dip on every bind.
		holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// mSize is a string: when STR.isEmpty reports it empty, 0 is used, and otherwise
		// Long.parseLong must succeed or it throws.
		holder.infoView.setText(title + "    " + Util.fastFileSizeToM(STR.isEmpty(chapter.mSize) ? 0 : Long.parseLong(chapter.mSize)));
		// INVISIBLE keeps the button's space in the layout during edit mode.
		holder.menuButton.setVisibility(inEditMode ? View.INVISIBLE : View.VISIBLE);
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// A new popup is inflated on each tap, with a night-aware background and
				// colorContent text at several alpha levels.
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View contentView = inflater.inflate(R.layout.download_op_menu, null);
				
				final TextView deleteView = (TextView)contentView.findViewById(R.id.menu_delete);
				
				int backId = 0;
				if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
					backId = R.drawable.booklibrary_right_menu_night_bg;
				} else {
					backId = R.drawable.booklibrary_right_menu_bg;
				}
				deleteView.setBackgroundResource(backId);
				int color = context.getResources().getColor(R.color.colorContent);
				color = ReadThemeUtil2.withAlpha(color, 0.65f);
				deleteView.setTextColor(Util.createColorStateList(color, ReadThemeUtil2.withAlpha(color, 0.5f), 
						ReadThemeUtil2.withAlpha(color, 0.3f)));
				
				// The background drawable lets this focusable popup close on an outside touch.
				final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setOutsideTouchable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				
				// The negative offsets move the popup left and up from its default spot below the
				// button.
				popup.showAsDropDown(holder.menuButton, -MENU_OFFSET_X, -MENU_OFFSET_X);
				
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The popup closes first, then the listener, if present, is asked to
						// delete this chapter.
						popup.dismiss();
						if(listener != null){
							listener.onItemDelete(chapter);
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Every chapter row body is fixed to ITEM_HEIGHT.
		holder.itemBody.getLayoutParams().height = ITEM_HEIGHT;
	}
}
