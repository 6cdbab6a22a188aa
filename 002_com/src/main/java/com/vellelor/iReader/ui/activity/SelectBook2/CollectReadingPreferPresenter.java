/*
 * Applies a reading-preference choice from CollectReadingPreferFragment to the hosting
 * CollectUserInfoActivity and picks the next step. savePreference reaches the activity only
 * through the reference stored in onAttach, so onAttach must run first.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.lang.ref.WeakReference;

public class CollectReadingPreferPresenter extends FragmentPresenter<CollectReadingPreferFragment> {

    /**
     * Set only when the host is a CollectUserInfoActivity, and read through get() on each use in
     * savePreference.
     */
    private WeakReference<CollectUserInfoActivity> activityRef;
    public static final int ALL = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int NONE = -1;


    public CollectReadingPreferPresenter(CollectReadingPreferFragment fragment) {
        super(fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CollectUserInfoActivity) {
            activityRef = new WeakReference<>((CollectUserInfoActivity) activity);
        }
    }

    /**
     * Negative input such as NONE stores "0" and loads at once. ALL becomes "1,2" and MALE or
     * FEMALE become "1" or "2". After that, from-type 2 shows fragment 1 instead of loading.
     */
    public void savePreference(int preference) {
        if (preference < 0) {
            activityRef.get().setCategories("0");
            activityRef.get().loadCategories();
        } else {
            String categories = String.valueOf(preference);
            if (preference == ALL) {
                categories = "1,2";
            }
            activityRef.get().setCategories(categories);
            if (activityRef.get().getFromType() == 2) {
                activityRef.get().showFragment(1);
            } else {
                activityRef.get().loadCategories();
            }
        }
    }


}
