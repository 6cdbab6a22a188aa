/*
 * Hosts the two subscription lists as pages of a ViewPager, under a title bar and a tab strip.
 * Each page is a SubscribeListFragment created with its page index as its type, and this fragment
 * registers itself as that page's listener. When any page reports a change, onSubscribeChanged
 * reloads every page that has a pager item. Pause, resume and stop are forwarded to the pager's
 * current page only.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.adapter.FragmentPagerAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.PagerFragmentItem;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class SubscribeMgrFragment extends BaseFragment implements SubscribeListFragment.OnSubscribeChangedListener {

    private TitleBar titleBar;
    private TabStripView tabStrip;
    private ZYViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected String getFragmentTitle() {
        return "追更提醒管理";
    }

    @Override
    protected String getFragmentScreenName() {
        return "追更提醒管理";
    }

    public static SubscribeMgrFragment newInstance() {
        return new SubscribeMgrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // 10dp in pixels, used below as the tab indicator's bottom offset.
        int strokeWidth = Util.dipToPixel2(10);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabStrip = (TabStripView) findViewById(R.id.tab_strip_selections);
        viewPager = (ZYViewPager) findViewById(R.id.view_pager);

        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Title-bar clicks only report the click to the analytics helper.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle("追更提醒管理");

        pagerAdapter = new FragmentPagerAdapter() {
            @Override
            public BaseFragment createFragment(int page) {
                // The page index becomes the list type. So page 0 is type 0, which matches both
                // the tab title and the title getStatusText gives that type.
                SubscribeListFragment fragment = SubscribeListFragment.newInstance(page);
                fragment.setListener(SubscribeMgrFragment.this);

                return fragment;
            }

            @Override
            public int getCount() {
                // Fixed at two pages. The tab titles below handle index 0 and any other index.
                return 2;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setIndicatorInterpolatorLinear();
        tabStrip.setIndicatorBottomOffset(strokeWidth);
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                if (position == 0) {
                    return "已开启提醒";
                } else {
                    return "未开启提醒";
                }
            }
        });
        // Tapping a tab switches the pager. setViewPager then links the strip to the pager's
        // pages.
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                viewPager.setCurrentItem(position);
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the page the adapter reports as current gets the call. Other created pages are not
        // paused here.
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        // Page type and name are assigned before super.onResume, so the base class's resume work
        // sees them.
        mPageType = "书架";
        mPage = getFragmentScreenName();
        super.onResume();

        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onStop();
        }
    }

    @Override
    public void onSubscribeChanged(int type) {
        // 由于订阅状态发生变化，需要同步更改两个列表
        int count = pagerAdapter.getCount();
        // type is not used: every page is reloaded, including the one that reported the change.
        for (int i = 0; i < count; i++) {
            PagerFragmentItem item = pagerAdapter.getFragmentItem(i);

            // Indexes that have no pager item yet are skipped.
            if (item == null) {
                continue;
            }

            BaseFragment fragment = item.getFragment();
            if (fragment instanceof SubscribeListFragment) {
                SubscribeListFragment subscribeListFragment = (SubscribeListFragment) fragment;

                subscribeListFragment.reloadData();
            }
        }
    }
}
