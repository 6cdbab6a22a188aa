/*
 * Serves the root views of already-created message fragments as ViewPager pages, without using a
 * fragment manager. A page's key object is its view, so identity comparison matches pages. When
 * the primary page changes, it calls the fragments' lifecycle methods by hand, pausing and
 * stopping the old one and starting and resuming the new one. Tab titles come from each fragment.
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
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        // The key is the view returned by instantiateItem, so it is removed from the container
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTabTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment must already have created its view; it is added as is and not inflated
        // here.
        View view = fragments.get(position).getView();
        try {
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        MessageBaseFragment fragment = null;
        // An empty or null list leaves fragment null, so the current fragment is paused and no new
        // one is started.
        if (fragments != null && fragments.size() > 0 && null != fragments.get(position)) {
            fragment = fragments.get(position);
        }
        if (fragment != currentFragment) {
            // Lifecycle calls are made only while the container is shown, but currentFragment
            // moves to the new page either way.
            if (currentFragment != null && container.isShown()) {
                currentFragment.onPause();
                currentFragment.onStop();
            }
            if (fragment != null && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            currentFragment = fragment;
            container.clearDisappearingChildren();
        }
    }
}
