/*
 * Shows a bottom-sheet dialog that offers to install a downloaded update package, either right
 * away through showNow or by storing the text and handing off through hideFragment via
 * showSilently. Both entry methods must run before show(), because show reads activityRef, content
 * and title. show() inflates the layout, binds the text through bindContent, builds and opens a
 * ZYDialog, stores the show time in SilentUpdateHelper and sends an exposure event. Both buttons
 * end in dismissOrDefer: while silentPending is set it refreshes the popup, otherwise it closes
 * the dialog and clears SoftUpdateManager's current popup.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.shelfpopup.BasePopup;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilentUpdateDialog extends BasePopup<BaseFragment> implements UpdatePopupHandler {
    /**
     * Held weakly so a stored popup does not keep a finished Activity alive; show() simply returns
     * if it has been collected.
     */
    private WeakReference<Activity> activityRef;
    private boolean scrollTopShown = false;
    private ZYDialog dialog;
    private String content;
    private String title;
    /**
     * Set only by showSilently; it decides whether the buttons refresh the popup or dismiss it,
     * and it takes part in equals.
     */
    private boolean silentPending;


    /**
     * Builds the analytics payload with fixed block, position and window_name values; button and
     * content are added only for a non-empty value, so the exposure call with null sends just the
     * three fixed keys. Any exception from JSON or tracking is swallowed, so analytics can never
     * break the dialog.
     */
    private void trackEvent(String key, String value) {
        try {
            JSONObject block = new JSONObject();
            block.put("block", "弹窗");
            block.put("position", "版本升级静默下载弹窗");
            block.put("window_name", "版本升级静默下载弹窗");
            if (!TextUtils.isEmpty(value)) {
                block.put("content", value);
                block.put("button", value);
            }
            SensorsDataHelper.trackEvent2(key, block);
        } catch (Exception e) {
        }

    }

    public SilentUpdateDialog(BaseFragment fragment) {
        super(fragment);
    }


    private void bindContent(View rootView, String content, String title) {
        final ImageView titleView = (ImageView) rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        final TextView contentView = (TextView) rootView.findViewById(R.id.soft_update_listViewId);
        final TextView titleTextView = (TextView) rootView.findViewById(R.id.update_title);
        final View bottomBg = rootView.findViewById(R.id.view_bottom_bg);
        final View topBg = rootView.findViewById(R.id.view_top_bg);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText(title);
        // Measure the text first; only long content becomes scrollable with the fade backgrounds
        StaticLayout layout = new StaticLayout(content, contentView.getPaint(), DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = layout.getHeight();
        if (height > Util.dipToPixel2(250)) {
            bottomBg.setVisibility(View.VISIBLE);
            topBg.setVisibility(View.VISIBLE);
            contentView.setMovementMethod(new ScrollingMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    return super.onTouchEvent(widget, buffer, event);
                }
            });
        } else {
            // The top fade is left at its layout default here; only the bottom fade is hidden for
            // short text.
            bottomBg.setVisibility(View.GONE);
        }
        contentView.setText(content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Scroll callbacks need API 23, so on older devices the bottom fade keeps the state
            // set above.
            contentView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollTopShown) {
                        topBg.setVisibility(View.VISIBLE);
                    }

                    // Hide the bottom fade once the end of the text is reached
                    if (getTextHeight(contentView) <= (contentView.getHeight() + scrollY)) {
                        bottomBg.setVisibility(View.GONE);
                    } else {
                        bottomBg.setVisibility(View.VISIBLE);

                    }
                }
            });
        }
        View updateAgreeId = rootView.findViewById(R.id.Id_update_agree);
        updateAgreeId.setOnClickListener(agreeClickListener);
        titleView.setOnClickListener(closeClickListener);
    }


    /**
     * Installs using the dialog's context before dismissOrDefer runs, because dismiss sets dialog
     * to null.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SoftUpdateManager.installDownloadedApk(dialog.getContext());
            dismissOrDefer();
            trackEvent("click_window", "立即安装");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            dismissOrDefer();
            trackEvent("click_window", "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void dismiss() {
        // Setting dialog to null after closing makes isShowing false and lets repeated dismiss
        // calls pass the null check without effect.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        SoftUpdateManager.clearCurrentPopup();
    }

    @Override
    public boolean equals(Object obj) {
        // Two popups count as equal when content, title and silentPending all match, so the same
        // pending update compares equal across instances; other types fall back to the base
        // comparison.
        if (obj instanceof SilentUpdateDialog) {
            SilentUpdateDialog other = (SilentUpdateDialog) obj;
            return Objects.equals(content, other.content) &&
                    Objects.equals(title, other.title) && silentPending == other.silentPending;
        }
        return super.equals(obj);
    }

    @Override
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @Override
    public void hideFragment() {
        super.hideFragment();
    }

    @Override
    public void dismissOrDefer() {
        if (silentPending) {
            super.refresh();
        } else {
            dismiss();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public boolean canHide() {
        if (isShowing()) {
            return false;
        }
        if (!BookshelfSyncManager.getInstance().deferIfRestoring(this)) {
            return false;
        }
        return true;
    }

    /**
     * A null activity returns early, before any field is changed, so an earlier popup's stored
     * text remains.
     */
    public void showSilently(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.content = content;
        this.title = title;
        silentPending = true;
        hideFragment();
    }

    public void showNow(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.content = content;
        this.title = title;
        // Unlike showSilently this leaves silentPending unchanged, so the buttons keep whatever
        // mode was set before.
        show();
    }

    // Full height of the laid-out text including the compound paddings
    public int getTextHeight(TextView textView) {
        // getLineTop at index lineCount gives the bottom of the last line, so the sum is the full
        // text height compared against the view height during scrolling.
        Layout layout = textView.getLayout();
        int topY = layout.getLineTop(textView.getLineCount());
        return topY + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    @Override
    public void show() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Recorded before the dialog opens, so SilentUpdateHelper.isVersionMatched reports true
        // for the rest of the day even if inflation or showing fails.
        SilentUpdateHelper.recordSilentTime();
        View root = View.inflate(activity, R.layout.soft_silence_update_des, null);
        bindContent(root, content, title);
        dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setContent(root)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWindowWidth(-1)
                .create();
        dialog.show();
        trackEvent("pop_window", null);
    }


    @Override
    public int getPriority() {
        return 4;
    }


    static private class UpdateDescAdapter extends BaseAdapter {
        private ArrayList<String> items = null;

        private UpdateDescAdapter(JSONArray des) {
            // A null array yields an empty list; entries that are empty or fail to read are
            // skipped, so positions count only usable strings.
            int count = (des == null) ? 0 : des.length();
            items = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                try {
                    String d = des.getString(i);
                    if (!STR.isEmptyNull(d)) {
                        items.add(d);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String d = (String) getItem(position);
            TextView textView = null;
            if (convertView == null) {
                // The found TextView is stored as the row's tag below, so a recycled row reads it
                // from the tag instead of searching again.
                convertView = View.inflate(parent.getContext(), R.layout.soft_update_des_item, null);
                textView = (TextView) convertView.findViewById(R.id.soft_update_des);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(d);
            convertView.setTag(textView);
            return convertView;
        }
    }
}
