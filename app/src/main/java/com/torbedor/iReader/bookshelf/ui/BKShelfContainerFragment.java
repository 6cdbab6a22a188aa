/*
 * Hosts the shelf tab's single child page and lays a pendant from the server over it. When its
 * view is created, it attaches a BookShelfFragment into bkshelf_container unless the child manager
 * already holds a page there. It then asks FloatAdManager for a shelf float and, on success,
 * builds the pendant on the main thread. Back presses and the tab coming back into view are passed
 * to whatever page getCurrentFragment finds, so the shelf page refreshes each time the tab is
 * shown again.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dj.qinxian.R;
import com.dj.qinxian.bookshelf.presenter.ShelfContainerPresenter;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FloatAdManager;
import com.torbedor.iReader.ui.fetcher.FloatItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The bookshelf tab: the container of the shelf's pages (bkshelf_container), which shows the
 * shelf page (BookShelfFragment), and over it the operation pendant the server places on the shelf
 * (FloatAdManager.requestShelfFloat).
 */
public class BKShelfContainerFragment extends BaseFragment<ShelfContainerPresenter> {

    /**
     * The presenter is attached in the constructor, so it exists before any lifecycle callback
     * runs.
     */
    public BKShelfContainerFragment() {
        setPresenter(new ShelfContainerPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bkshelf_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change the child manager restores the old page itself; adding only
        // when none is found keeps a second copy from stacking over it. commitNow makes the page
        // findable by getCurrentFragment as soon as this returns.
        if (getCurrentFragment() == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.bkshelf_container, new BookShelfFragment()).commitNow();
        }
        FloatAdManager.getInstance().requestShelfFloat(new FloatAdManager.FloatCallback() {
            @Override
            public void onSuccess(FloatItem item) {
                // Posting to the view runs showPendant on the main thread. The cast relies on the
                // layout's root view being a FrameLayout.
                view.post(() -> showPendant((FrameLayout) view, item));
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // On failure no pendant is built and the manager's shelf-ready flag is cleared.
                FloatAdManager.getInstance().setShelfReady(false);
            }
        });
    }

    /** The shelf's pendant at the top right: the float's picture and name; a tap opens its address. */
    private void showPendant(FrameLayout root, FloatItem item) {
        // The float answer can arrive after the fragment has left its activity; getContext would
        // then return null, so nothing is built.
        if (item == null || !isAdded()) {
            return;
        }
        // 48 dp in pixels: the side of the square picture and also the size the image is decoded
        // at.
        int size = Util.dipToPixel2(48);
        LinearLayout pendant = new LinearLayout(getContext());
        pendant.setId(R.id.bkshelf_pendant);
        pendant.setGravity(Gravity.CENTER_VERTICAL);
        pendant.setBackgroundColor(0xFFFFF1E0);
        ImageView picture = new ImageView(getContext());
        pendant.addView(picture, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(getContext());
        name.setText(item.getDisplayName());
        name.setTextColor(0xFFE8554D);
        name.setPadding(Util.dipToPixel2(6), 0, Util.dipToPixel2(10), 0);
        pendant.addView(name);
        // The image loads asynchronously into the already added picture; on error the picture
        // stays empty while the name still shows.
        PluginRely.loadImage(item.getPicUrl(), new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                picture.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
            }
        }, size, size, Bitmap.Config.ARGB_8888);
        pendant.setOnClickListener(v -> UrlLauncher.open(item.getJumpUrl()));
        // Anchored to the top right of the root frame, 52 dp below its top edge, over the shelf
        // page.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        params.topMargin = Util.dipToPixel2(52);
        root.addView(pendant, params);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BaseFragment page = getCurrentFragment();
        // Only the shelf page has refresh; any other page, or an empty container, is left alone.
        if (!hidden && page instanceof BookShelfFragment) {
            ((BookShelfFragment) page).refresh();
        }
    }

    @Override
    public boolean onBackPress() {
        BaseFragment page = getCurrentFragment();
        // The child page gets the first chance to consume back; the base handling runs only if the
        // child returns false or there is no child.
        return (page != null && page.onBackPress()) || super.onBackPress();
    }

    /** The shelf page shown in the container. */
    public BaseFragment getCurrentFragment() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.bkshelf_container);
        // Returns null when the container is empty or holds a page that is not a BaseFragment.
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }
}
