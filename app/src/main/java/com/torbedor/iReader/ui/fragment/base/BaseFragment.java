package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.widget.floatingview.SerialFloatingManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The base of the app's screens inside an {@link ActivityBase}. Cover fragments are stacked by the
 * activity's {@link CoverFragmentManager}; each lifecycle step is handed on to the presenter.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements OnThemeChangedListener {

    public P mPresenter;
    /** The windows open over this page (menus, panels, tips), by id. */
    public WindowControl mControl;
    /** page name and page type of the page-view events */
    protected String mPage;
    protected String mPageType;
    private Handler mHandler;
    int mRequestCode = -1;

    public int getRequestCode() {
        return mRequestCode;
    }

    /** A page that takes another's place answers the request that one was started for. */
    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }
    int mResultCode;
    Intent mResultData;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    protected String getFragmentScreenName() {
        return getClass().getSimpleName();
    }

    /** The screen name, for code outside the fragment's family. */
    public String getFragmentScreenName2() {
        return getFragmentScreenName();
    }

    protected String getFragmentTitle() {
        return null;
    }

    public boolean needCheckHaveUpdate() {
        return true;
    }

    /**
     * The back key reaches the top cover fragment first: true when it is handled here.
     */
    public boolean onBackPress() {
        return false;
    }

    /**
     * Key and touch events of the activity reach the top cover fragment first: true consumes. A
     * key goes on to onKeyDown or onKeyUp.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return onKeyDown(event.getKeyCode(), event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return onKeyUp(event.getKeyCode(), event);
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** The app's broadcasts (LocalBroadcastManager) this page hears while it exists; null for none. */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    /** A broadcast of {@link #getIntentFilter()} reached the page. */
    protected void handlerReceive(Context context, Intent intent) {
    }

    /** Whether the page takes the swipe gestures of its screen. */
    protected boolean enableGesture() {
        return true;
    }

    private BroadcastReceiver mReceiver;

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public void finish() {
        finish(true);
    }

    public void finishWithoutAnimation() {
        finish(false);
    }

    private void finish(boolean animated) {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            manager.finishFragment(this, animated);
        } else if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onThemeChanged(boolean changed) {
    }

    /** The result handed to the fragment below when this one finishes. */
    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /** The result of a fragment started from this one, handed on when it finishes (as an activity's). */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** True once the fragment is being removed or its activity is closing. */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return isRemoving() || activity == null || activity.isFinishing();
    }

    /** The views the floating (listen) button keeps clear of; null for none. */
    public List<WeakReference<View>> getFloatViews() {
        return null;
    }

    /** The app's waiting dialog over this page; the listener hears a cancel with the tag. */
    public void showProgressDialog(String message) {
        APP.showProgressDialog(getActivity(), message, null);
    }

    public void showProgressDialog(String message, APP.OnDialogEventListener listener) {
        APP.showProgressDialog(getActivity(), message, listener);
    }

    public void showProgressDialog(String message, APP.OnDialogEventListener listener, Object tag) {
        APP.showProgressDialog(message, listener, tag);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** True when the screen draws under a transparent status bar, so title bars pad for it. */
    public boolean getIsImmersive() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase && ((ActivityBase) activity).isTransparentStatusBarAble();
    }

    /** The handler of the main thread whose messages reach {@link #handleMessage(Message)}. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    public boolean handleMessage(Message msg) {
        return mPresenter != null && mPresenter.handleMessage(msg);
    }

    /** True while this page is in front: resumed, not hidden and not covered by another. */
    public boolean isShowing() {
        return isResumed() && !isHidden();
    }

    public CoverFragmentManager getCoverFragmentManager() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase ? ((ActivityBase) activity).getCoverFragmentManager() : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mControl = new WindowControl((Activity) context);
        }
        if (mPresenter != null && context instanceof Activity) {
            mPresenter.onAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = getIntentFilter();
        if (filter != null && getContext() != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        // The floats over the pages (coin task, task reward) follow the page shown.
        Activity activity = getActivity();
        if (activity != null) {
            SerialFloatingManager.INSTANCE.onResumeFromFragment(activity, getFragmentScreenName(),
                    getFragmentScreenName(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
