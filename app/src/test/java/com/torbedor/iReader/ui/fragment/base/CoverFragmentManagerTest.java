/*
 * Checks how ActivityBase's cover fragment manager stacks pages and passes data between them. Each
 * test starts pages and then idles the main looper, so the queued fragment work and lifecycle
 * callbacks have run before anything is asserted. Page is a bare BaseFragment that records the
 * results it receives. Presenter counts its resumes and the messages routed to it. The tests cover
 * stacking and popping with back, presenter attachment and message routing, replacing a page in
 * place, and delivering a result to the page under the one that finishes.
 */
package com.torbedor.iReader.ui.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoverFragmentManagerTest {

    /**
     * Keeps a count of onFragmentResult calls and the last Intent it got, so a test can tell which
     * page received a result and whether it was the same object.
     */
    public static class Page extends BaseFragment {
        int results;
        Intent lastResult;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty FrameLayout is enough, since only stacking, visibility and lifecycle are
            // checked, never content.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
            results++;
            lastResult = data;
        }
    }

    /**
     * Counts onResume calls and matching messages, so the test can check that the presenter
     * follows its page's lifecycle and receives both the page's and the activity's messages.
     */
    public static class Presenter extends FragmentPresenter<Page> {
        int resumed;
        int messages;

        Presenter(Page page) {
            super(page);
        }

        @Override
        public void onResume() {
            resumed++;
        }

        /** Counts this test's two messages (what an earlier test's late work sends to the app's current activity is not). */
        @Override
        public boolean handleMessage(Message msg) {
            // Only the two codes this test sends are counted, so a stray message reaching the top
            // page does not change the total.
            if (msg.what == 910028 || msg.what == 8101) {
                messages++;
            }
            // Returns true only for the page's own code; for the activity's code it returns false.
            return msg.what == 910028;
        }
    }

    /**
     * Runs everything already posted on the main looper, so the manager's queued starts, pops and
     * callbacks take effect before the next assertion.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startCoversAndBackReturnsToThePreviousPage() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        CoverFragmentManager manager = activity.getCoverFragmentManager();
        Page first = new Page();
        Page second = new Page();
        manager.startFragment(first);
        idle();
        manager.startFragment(second);
        idle();
        assertSame(second, manager.getTopFragment());
        // Indexes count down from the top. Index 1 is the page directly under the top one, and
        // with two pages, index 2 runs past the bottom and gives null.
        assertSame(first, manager.getFragmentByLastIndex(1));
        assertNull(manager.getFragmentByLastIndex(2));
        assertTrue(second.isShowing());
        assertFalse("the covered page is paused", first.isShowing());

        // The first back pops only the top page. The covered page shows again and is resumed, and
        // the activity keeps running.
        activity.onBackPressed();
        idle();
        assertSame(first, manager.getTopFragment());
        assertTrue(first.isShowing());
        assertFalse(second.isAdded());
        assertFalse(activity.isFinishing());

        // No idle comes before the check, so finishing is requested inside onBackPressed itself.
        activity.onBackPressed();
        assertTrue("back on the last page closes the activity", activity.isFinishing());
    }

    @Test
    public void thePresenterFollowsItsPageAndGetsItsMessages() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        Page page = new Page();
        Presenter presenter = new Presenter(page);
        // The presenter is set before the page starts, so the page's first resume is counted and
        // resumed comes to exactly 1.
        page.setPresenter(presenter);
        activity.getCoverFragmentManager().startFragment(page);
        idle();
        assertEquals(1, presenter.resumed);
        assertTrue(presenter.isViewAttached());

        // One message goes through the page's handler and one through the activity's, so a total
        // of 2 means both paths reach this presenter.
        page.getHandler().sendEmptyMessage(910028);
        activity.getHandler().sendEmptyMessage(8101);
        idle();
        assertEquals("the page's own message, then the activity's handed to the top page", 2, presenter.messages);

        // Finishing the page detaches its presenter once the looper has run.
        page.finish();
        idle();
        assertFalse(presenter.isViewAttached());
    }

    @Test
    public void replaceKeepsThePlaceAndFinishHandsTheResultDown() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        CoverFragmentManager manager = activity.getCoverFragmentManager();
        Page bottom = new Page();
        Page middle = new Page();
        Page top = new Page();
        // Both starts are queued before a single idle and still land in order, with bottom under
        // middle.
        manager.startFragment(bottom);
        manager.startFragment(middle);
        idle();
        // The new page takes the old one's slot: top ends up on top with bottom still at index 1,
        // and middle is removed.
        manager.replaceFragment(middle, top);
        idle();
        assertSame(top, manager.getTopFragment());
        assertSame(bottom, manager.getFragmentByLastIndex(1));
        assertFalse(middle.isAdded());

        Page child = new Page();
        // Request code 1000 ties the child's result to the page that was on top when it started,
        // which here is top.
        manager.startFragmentForResult(child, 1000);
        idle();
        Intent data = new Intent().putExtra("MsgCount", 0);
        child.setResult(1000, data);
        // After finishing without animation, top gets exactly one result call carrying the same
        // Intent object that was set.
        child.finishWithoutAnimation();
        idle();
        assertEquals(1, top.results);
        assertSame(data, top.lastResult);

        // Top was started with plain startFragment and no request code, so its finish delivers
        // nothing to bottom and bottom.results stays 0.
        top.finish();
        idle();
        assertEquals("no request code, no result", 0, bottom.results);
        assertSame(bottom, manager.getTopFragment());
    }
}
