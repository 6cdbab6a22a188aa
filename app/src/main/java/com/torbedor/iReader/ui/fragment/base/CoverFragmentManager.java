/*
 * Keeps an ordered list of BaseFragments, bottom first, together with the container each was added
 * to and the status bar mode some of them asked for. Every change builds one transaction on the
 * activity's support fragment manager and uses setMaxLifecycle so that only the top fragment
 * resumes, while covered ones stay started. The list changes right after the asynchronous commit,
 * so it reflects each change before the transaction runs. Finishing the top hands its result to
 * the new top, and an emptied stack finishes the activity.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The stack of cover fragments of one activity: each started fragment covers the ones below it in
 * the activity's content (or in a given container). Only the top one is resumed; finishing it
 * resumes the one below, and finishing the last one closes the activity.
 */
public class CoverFragmentManager {

    private final FragmentActivity mActivity;
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * The container id each fragment was added to, reused when replaceFragment puts another
     * fragment in its place.
     */
    private final Map<BaseFragment, Integer> mContainers = new HashMap<>();
    /**
     * Holds only the fragments that called setStatusLightMode; when the top has no entry, the
     * status bar flags are left as they are.
     */
    private final Map<BaseFragment, Boolean> mStatusLightModes = new HashMap<>();

    public CoverFragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, null);
    }

    /** When it finishes, the fragment's result goes to the one below with this request code. */
    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        fragment.mRequestCode = requestCode;
        startFragment(fragment, null);
    }

    public void startFragment(BaseFragment fragment, ViewGroup container) {
        int containerId = android.R.id.content;
        if (container != null) {
            if (container.getId() == View.NO_ID) {
                // transaction.add needs a container id, so a view without one gets a generated id.
                container.setId(View.generateViewId());
            }
            containerId = container.getId();
        }
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        BaseFragment covered = getTopFragment();
        if (covered != null) {
            // The covered fragment is paused but left in place under the new one.
            transaction.setMaxLifecycle(covered, Lifecycle.State.STARTED);
        }
        transaction.setCustomAnimations(android.R.anim.fade_in, 0);
        transaction.add(containerId, fragment);
        transaction.commitAllowingStateLoss();
        mFragments.add(fragment);
        mContainers.put(fragment, containerId);
        applyStatusLightMode();
    }

    /** The new fragment takes the old one's place in the stack and in its container. */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        int index = mFragments.indexOf(oldFragment);
        if (index < 0) {
            startFragment(newFragment);
            return;
        }
        // Unboxing holds because every fragment in the list got a container entry when it was
        // added; the old fragment's light mode is not carried over.
        int containerId = mContainers.remove(oldFragment);
        mStatusLightModes.remove(oldFragment);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(oldFragment);
        transaction.add(containerId, newFragment);
        if (index != mFragments.size() - 1) {
            // A replacement below the top is capped like the other covered fragments: in [A, B,
            // C], replacing B caps the new one at STARTED.
            transaction.setMaxLifecycle(newFragment, Lifecycle.State.STARTED);
        }
        transaction.commitAllowingStateLoss();
        mFragments.set(index, newFragment);
        mContainers.put(newFragment, containerId);
        applyStatusLightMode();
    }

    public void finishFragment(BaseFragment fragment) {
        finishFragment(fragment, true);
    }

    public void finishFragment(BaseFragment fragment, boolean animated) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        mFragments.remove(index);
        mContainers.remove(fragment);
        mStatusLightModes.remove(fragment);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(0, android.R.anim.slide_out_right);
        }
        transaction.remove(fragment);
        BaseFragment top = getTopFragment();
        // An index equal to the new size means the finished fragment was the top: finishing C in
        // [A, B, C] resumes B and gives it C's result, while finishing B leaves C in front and
        // does neither.
        if (top != null && index == mFragments.size()) {
            transaction.setMaxLifecycle(top, Lifecycle.State.RESUMED);
        }
        transaction.commitAllowingStateLoss();
        // Only a fragment started with a request code other than -1 delivers a result.
        if (top != null && index == mFragments.size() && fragment.mRequestCode != -1) {
            top.onFragmentResult(fragment.mRequestCode, fragment.mResultCode, fragment.mResultData);
        }
        if (mFragments.isEmpty()) {
            mActivity.finish();
        } else {
            applyStatusLightMode();
        }
    }

    public BaseFragment getTopFragment() {
        return getFragmentByLastIndex(0);
    }

    /** The fragment {@code lastIndex} places below the top one (0 is the top), or null. */
    public BaseFragment getFragmentByLastIndex(int lastIndex) {
        int index = mFragments.size() - 1 - lastIndex;
        // With three fragments, lastIndex 0 gives the top and 2 the bottom, while 3 or a negative
        // value gives null.
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    public boolean contains(BaseFragment fragment) {
        return mFragments.contains(fragment);
    }

    /** Dark status bar icons (light mode) while this fragment is on top. */
    public void setStatusLightMode(BaseFragment fragment, boolean lightMode) {
        mStatusLightModes.put(fragment, lightMode);
        applyStatusLightMode();
    }

    private void applyStatusLightMode() {
        BaseFragment top = getTopFragment();
        // The light status bar flag exists from API 23 (M).
        if (top == null || !mStatusLightModes.containsKey(top) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit changes; the other system UI flags are kept.
        if (mStatusLightModes.get(top)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
