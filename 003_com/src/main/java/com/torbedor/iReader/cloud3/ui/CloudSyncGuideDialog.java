/*
 * A bookshelf dialog, queued through SyncDialog, shows a one-time cloud sync guide window.
 * markGuideNeeded must be called before canShow allows it, and canShow also needs the stored
 * KEY_CLOUD_SYNC_GUIDE flag to be unset and the fragment to be present. show builds the ZYDialog
 * on first use, and its dismiss listener calls onFinish and, while the guide is still needed,
 * stores the flag so the guide is not offered again. onFinish marks the shelf data as pending a
 * notify before handing back to SyncDialog.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.dj.guaman.R;
import com.dj.guaman.popup.SyncDialog;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class CloudSyncGuideDialog extends SyncDialog<BookShelfFragment> {
    private final static String newUserTag = "cloud_new_user_tag";
    public static boolean isNewUser;
    public static boolean isGuideEnabled;
    private ZYDialog mDialog;
    private View mDialogView;
    private ViewGroup mBookRoot;
    private ImageView mImageView;
    private TextView mKnowButton;
    private TextView mHintBackupView;
    private ImageView mCloseButton;
    private boolean isNeedShowGuide;

    /**
     * Only true is ever written, so passing false leaves the stored value as it is.
     */
    public static void setNewUserTag(boolean tag) {
        if (tag) {
            SPHelper.getInstance().setBoolean(newUserTag, true);
        }
    }

    public CloudSyncGuideDialog(BookShelfFragment fragment) {
        super(fragment);
    }

    @Override
    public void dismiss() {
        // Dismissing the live dialog runs its dismiss listener, and the references are cleared so
        // the next show builds a new view.
        if (isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mDialogView = null;
        mImageView = null;
        mKnowButton = null;
        mCloseButton = null;
    }

    @Override
    public boolean canShow() {
        // The flag is stored once the guide has been dismissed while still needed.
        boolean isHide = SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false);
        if (!isHide && isNeedShowGuide) {
            return getFragment() != null;
        }
        return false;
    }

    @Override
    public void onFinish() {
        // The shelf notify is marked only while the guide is needed, so hideGuide skips it.
        if (isNeedShowGuide) {
            ShelfDataManager.getInstance().markPendingNotify();
        }
        super.onFinish();
    }

    public void hideGuide() {
        // Clearing the need first means the dismiss below neither stores the flag nor marks the
        // shelf notify.
        isNeedShowGuide = false;
        dismiss();
    }

    public void showGuideWindow() {
        requestShow();
    }

    public void markGuideNeeded() {
        isNeedShowGuide = true;
    }

    @Override
    public void requestShow() {
        super.requestShow();
    }


    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void show() {
        Fragment fragment = getFragment();
        if (mDialog == null) {
            mDialogView = View.inflate(fragment.getActivity(), R.layout.cloud_window, null);
            mImageView = (ImageView) mDialogView.findViewById(R.id.cloud_image);
            mKnowButton = (TextView) mDialogView.findViewById(R.id.cloud_btn_know);
            mCloseButton = (ImageView) mDialogView.findViewById(R.id.cloud_close);
            mBookRoot = (ViewGroup) mDialogView.findViewById(R.id.cloud_book_root);
            mHintBackupView = (TextView) mDialogView.findViewById(R.id.cloud_hint_backup);

            // Both the know button and the close area end the guide, and only the close area logs
            // cldButton with tg=0.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (v.getId() == R.id.cloud_btn_know) {
                        CloudSyncGuideDialog.this.onFinish();
                    } else if (v.getId() == R.id.cloud_close_layout) {
                        CloudSyncGuideDialog.this.onFinish();
                        ArrayMap<String, String> properties = new ArrayMap<String, String>();
                        properties.put("tg", "0");
                        BEvent.event("cldButton", properties);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            View cover = mDialogView.findViewById(R.id.cloud_close_layout);
            cover.setOnClickListener(click);
            mKnowButton.setOnClickListener(click);
            mDialog = ZYDialog.newDialog(fragment.getActivity()).setTheme(R.style.search_Dialog)
                    .setWindowFormat(WindowManager.LayoutParams.FORMAT_TRANSLUCENT)
                    .setGravity(Gravity.CENTER)
                    .setTransparent(true)
                    .setRootView(mDialogView)
                    .create();
            // Every dismissal passes through onFinish here, whether it came from a button or from
            // dismiss.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CloudSyncGuideDialog.this.onFinish();
                    if (isNeedShowGuide) {
                        SPHelper.getInstance().setBoolean("KEY_CLOUD_SYNC_GUIDE", true);
                    }
                }
            });
        }
        // Calling show again while the dialog is up does nothing.
        if (!isShowing()) {
            boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            mDialog.show();
        }
    }


    @Override
    public int getPriority() {
        return 2;
    }
}
