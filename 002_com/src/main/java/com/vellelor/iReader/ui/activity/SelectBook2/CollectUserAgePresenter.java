/*
 * Binds a presenter to CollectUserAgeFragment with no behaviour beyond what FragmentPresenter
 * gives.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class CollectUserAgePresenter extends FragmentPresenter<CollectUserAgeFragment> {

    public CollectUserAgePresenter(CollectUserAgeFragment fragment) {
        super(fragment);
    }
}
