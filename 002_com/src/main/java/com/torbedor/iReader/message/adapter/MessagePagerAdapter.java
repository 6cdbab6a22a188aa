/*
 * Shows already-created message fragments as ViewPager pages. It adds each fragment's existing
 * root view to the pager and uses that view as the page key. setPrimaryItem drives the fragments'
 * pause, stop, start and resume calls by hand as the selected page changes, tracking the selected
 * fragment in currentFragment.
 */
package com.torbedor.iReader.message.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.ui.fragment.MessageBaseFragment;

import java.util.List;

public class MessagePagerAdapter extends PagerAdapter {
    private List<MessageBaseFragment> fragments;
    private MessageBaseFragment currentFragment;

    public MessagePagerAdapter(List<MessageBaseFragment> fragments) {
        super();
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        container.removeView(((View) object));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getPageType();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View fragmentView = fragments.get(position).getView();
        // If adding the view fails, the stack trace is printed and the same view is still returned
        // as the page key.
        try {
            container.addView(fragmentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        MessageBaseFragment mFragment = null;
        if (fragments != null && fragments.size() > 0 && fragments.get(position) != null) {
            mFragment = fragments.get(position);
        }
        // Lifecycle calls run only when the primary page changes and only while the container is
        // shown. currentFragment is updated either way, so a change made while hidden triggers no
        // lifecycle calls later.
        if (mFragment != currentFragment) {
            if (currentFragment != null && container.isShown()) {
                currentFragment.onPause();
                currentFragment.onStop();
            }
            if (mFragment != null && container.isShown()) {
                mFragment.onStart();
                mFragment.onResume();
            }
            currentFragment = mFragment;
            container.clearDisappearingChildren();
        }
    }
}
