package com.torbedor.iReader.ui.fragment.base;

/** A page of a fragment pager: the fragment it shows. */
public class PagerFragmentItem {

    private final BaseFragment mFragment;

    public PagerFragmentItem(BaseFragment fragment) {
        mFragment = fragment;
    }

    public BaseFragment getFragment() {
        return mFragment;
    }
}
