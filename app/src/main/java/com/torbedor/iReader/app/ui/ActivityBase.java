package com.torbedor.iReader.app.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The base of the app's activities: it holds the stack of cover fragments, the alert dialog
 * controller and a main-thread handler, hands key, touch and back events to the top cover
 * fragment first, draws under a transparent status bar where the system can, and closes on a
 * swipe from the left edge while the gesture is enabled.
 */
public class ActivityBase extends AppCompatActivity {

    /** message: show an alert; obj = {title, message}, arg1 = the button array */
    public static final int MSG_SHOW_ALERT = 3103;
    /** message: a new version is known, offer it (SoftUpdateManager) */
    public static final int MSG_SHOW_UPDATE = 1111113;
    /** message: the silently downloaded new version is ready, offer to install it */
    public static final int MSG_SHOW_SILENT_UPDATE = 1111116;

    /** the title bar found in the content view, null when it has none */
    protected ZYToolbar mToolbar;
    private CoverFragmentManager mCoverFragmentManager;
    private AlertDialogController mAlertDialogController;
    private IDefaultFooterListener mDialogEventListener;
    private Handler mHandler;
    private boolean mGuestureEnable;
    private float mSwipeDownX = -1;
    private float mSwipeDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGuestureEnable = isEnableGuesture();
        if (isTransparentStatusBarAble()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupToolbar();
    }

    /** The content's title bar: its back button closes the page; then the page fills it in. */
    private void setupToolbar() {
        mToolbar = findToolbar(findViewById(android.R.id.content));
        if (mToolbar == null) {
            return;
        }
        if (mToolbar.getNavigationIcon() == null) {
            mToolbar.setNavigationIcon(R.drawable.ic_title_back);
        }
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        mToolbar.onThemeChanged(true);
        assembleToolbar();
    }

    private static ZYToolbar findToolbar(View view) {
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZYToolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /** Fills in the title bar (title, menu views); called once the content view is set. */
    public void assembleToolbar() {
    }

    public CoverFragmentManager getCoverFragmentManager() {
        if (mCoverFragmentManager == null) {
            mCoverFragmentManager = new CoverFragmentManager(this);
        }
        return mCoverFragmentManager;
    }

    public AlertDialogController getAlertDialogController() {
        if (mAlertDialogController == null) {
            mAlertDialogController = new AlertDialogController();
        }
        return mAlertDialogController;
    }

    /** Closes the app's waiting dialog. */
    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** Closes the alert and the waiting dialog of this activity, if up. */
    public void tryDismissDialog() {
        hideProgressDialog();
        if (mAlertDialogController != null) {
            mAlertDialogController.dismiss();
        }
    }

    /** The listener of the alerts that messages to {@link #getHandler()} show. */
    public void setDialogEventListener(IDefaultFooterListener listener, Object reserve) {
        mDialogEventListener = listener;
    }

    /** The main-thread handler whose messages reach {@link #handleMessage(Message)}. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    /**
     * Shows the alerts asked for by message; any other message goes to the cover fragments, top
     * first, until one handles it.
     */
    protected boolean handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_ALERT && msg.obj instanceof String[]) {
            String[] texts = (String[]) msg.obj;
            AlertDialogController controller = getAlertDialogController();
            controller.setListenerResult(mDialogEventListener);
            controller.showDialog(this, texts.length > 1 ? texts[1] : "", texts[0], msg.arg1);
            return true;
        }
        // The update check's prompts (SoftUpdateManager): shown over any screen that checks for updates.
        if (msg.what == MSG_SHOW_UPDATE || msg.what == MSG_SHOW_SILENT_UPDATE) {
            BaseFragment top = getCoverFragmentManager().getTopFragment();
            if (needCheckHaveUpdate() && (top == null || top.needCheckHaveUpdate())) {
                if (msg.what == MSG_SHOW_UPDATE) {
                    SoftUpdateManager.showUpdateDialog(this);
                } else {
                    SoftUpdateManager.showUpdateDialogOnLaunch(this);
                }
            }
            return true;
        }
        CoverFragmentManager manager = getCoverFragmentManager();
        for (int i = 0; i < manager.getFragmentCount(); i++) {
            if (manager.getFragmentByLastIndex(i).handleMessage(msg)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isEnableGuesture() {
        return true;
    }

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
    }

    public boolean needCheckHaveUpdate() {
        return true;
    }

    /** True where the window can draw under a transparent status bar. */
    public boolean isTransparentStatusBarAble() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when the device shows a navigation bar beside the app's area. */
    public boolean phoneHasNav() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(app);
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The toolbar's navigation (back) button. */
    public void onNavigationClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        CoverFragmentManager manager = getCoverFragmentManager();
        BaseFragment top = manager.getTopFragment();
        if (top != null && top.onBackPress()) {
            return;
        }
        if (manager.getFragmentCount() > 1) {
            top.finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment top = getCoverFragmentManager().getTopFragment();
        if (top != null && top.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mGuestureEnable && isSwipeBack(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            onBackPressed();
            return true;
        }
        BaseFragment top = getCoverFragmentManager().getTopFragment();
        if (top != null && top.dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A swipe that starts at the left edge and runs right over a third of the width. */
    private boolean isSwipeBack(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwipeDownX = event.getX() <= 24 * density ? event.getX() : -1;
                mSwipeDownY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
                if (mSwipeDownX < 0) {
                    return false;
                }
                float dx = event.getX() - mSwipeDownX;
                float dy = Math.abs(event.getY() - mSwipeDownY);
                mSwipeDownX = -1;
                return dx > getWindow().getDecorView().getWidth() / 3f && dx > 2 * dy;
            default:
                return false;
        }
    }
}
