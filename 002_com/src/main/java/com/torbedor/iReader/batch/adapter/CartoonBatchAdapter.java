/*
 * Fills one batch-list row for a cartoon held in ParserPaints, showing its cover, author, name and
 * a count-plus-size line, and switches between normal mode and an edit mode with a check box. Row
 * taps, check box changes and the delete entry of the row's popup menu all report through the
 * inherited listener, and each report is skipped when that listener is null. The check state is
 * kept on the item itself, so bind copies it into the box and every change writes it back.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

class CartoonBatchAdapter extends BatchItemAdapter<ParserPaints> {
	
	CartoonBatchAdapter(Context context, DownloadItemLayout parent){
		super(context, parent);
	}

	@Override
	void bind(final BatchItemAdapter holder, final ParserPaints paints, final boolean inEditMode) {
		holder.cover.setShowFlag(false);
		// A new pressed-only background is made on each bind. Pressed rows show light grey, and
		// other states have no drawable, so they stay transparent.
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
		holder.itemView.setBackgroundDrawable(sd);
		// This listener is replaced on every bind so the callback writes into the item now shown,
		// storing 1 for checked and 0 for unchecked.
		holder.checkBox.setCheckStateListener(new ThreeStateCheckBox.CheckStateListener() {

			@Override
			public void onCheckChanged(boolean isChecked) {
				paints.setCheckStatus(isChecked ? 1 : 0);
				if(listener != null){
					listener.onSelectionChanged();
				}
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// In edit mode a tap flips the selection: status 1 becomes 0, and any other status
				// becomes 1. The box is then toggled to match.
				if(inEditMode){
					paints.setCheckStatus(holder.checkBox.getCheckStatus() == 1 ? 0:1);
					holder.checkBox.toggle();
				}
				// The listener hears every tap, in either mode, after the item's status has been
				// updated.
				if(listener != null){
					listener.onItemClick(paints);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// The box is set from the item's stored status, not from whatever the view showed before.
		holder.checkBox.setCheckedStatus(paints.getCheckedStatus());
		// Edit mode slides the content right by ITEM_CHECKEDX to make room for the check box,
		// which is GONE in normal mode.
		if(inEditMode){
			holder.contentLayout.setTranslationX(ITEM_CHECKEDX);
		}else{
			holder.contentLayout.setTranslationX(0.0F);
		}
		holder.checkBox.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
		
		holder.cover.setCoverType(2);
		holder.cover.setVisibility(View.VISIBLE);
		// When STR.isEmptyNull reports the id empty, 0 is used. Any other id must parse as a
		// decimal int, or parseInt throws.
		String coverUrl = BookshelfSyncManager.getCoverUrlForType(28,
				STR.isEmptyNull(paints.mCartoonId) ? 0 : Integer.parseInt(paints.mCartoonId));
		Util.setCover(holder.cover, coverUrl);
		
		if(!TextUtils.isEmpty(paints.mCartoonAuthor)){
			holder.authorView.setText(paints.mCartoonAuthor);
			holder.authorView.setVisibility(View.VISIBLE);
		}else{
			holder.authorView.setVisibility(View.GONE);
		}
		
		holder.nameView.setText(paints.mCartoonName);
		holder.extraView.setVisibility(View.GONE);
		holder.statusView.setVisibility(View.GONE);
		
		// The line is the count followed by 话, then four spaces, then storageSpace formatted by
		// Util.fastFileSizeToM.
		holder.infoView.setText(paints.count + "话" + "    " + Util.fastFileSizeToM(paints.storageSpace));
		
		// INVISIBLE rather than GONE keeps the button's space in the layout while edit mode is on.
		holder.menuButton.setVisibility(inEditMode ? View.INVISIBLE : View.VISIBLE);
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Each menu tap inflates a new popup. Its delete entry's background follows the
				// night-mode flag, and its text is colorContent at 0.65 alpha, with two more alpha
				// variants passed for the other states.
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
				
				// The popup is focusable, and the empty BitmapDrawable background lets PopupWindow
				// close it on an outside touch.
				final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setOutsideTouchable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				
				// The negative offsets move the popup left and up from its default spot below the
				// button.
				popup.showAsDropDown(holder.menuButton, -MENU_OFFSET_X, -MENU_OFFSET_Y);
				
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The popup is dismissed first, so it closes even when no listener is set.
						popup.dismiss();
						if(listener != null){
							listener.onItemDelete(paints);
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Every cartoon row body is fixed to ITEM_HEIGHT.
		holder.itemBody.getLayoutParams().height = ITEM_HEIGHT;
	}

}
