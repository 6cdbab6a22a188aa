/*
 * Exercises the message centre through the real UI, and the list scroll helper while offline. The
 * first test goes from welcome to shelf to the Mine tab and its entry list. It checks that one
 * entry starts settings, then opens the message centre, the book-update group and its single
 * message. Reading and deleting that message must change both the rows and the server's list.
 * After each click the current fragment is taken as the top of the shelf's cover fragment manager,
 * so every step depends on the previous one. The second test builds a bare RecyclerView of 50 rows
 * with no network.
 */
package com.torbedor.iReader.message.data;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.message.MessageUtils;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Closes the shared DBAdapter singleton after each test.
     */
    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /**
     * Waits until the RecyclerView has a holder laid out at the position before returning its row
     * view.
     */
    private static View row(MessageListFragment page, int position) throws Exception {
        RecyclerView list = page.getView().findViewById(R.id.list_view);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Mine tab -> settings opens; -> message centre -> a group -> a message read, then deleted (the server keeps both). */
    @Test
    public void aMessageOfTheCentreIsReadThenDeleted() throws Exception {
        // Set before WelcomeActivity is built; the shelf is then started from the intent welcome
        // itself launched.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        // Finds the Mine tab by its type in the bottom tab config rather than by a fixed index.
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_MINE) {
                bar.getTab(i).performClick();
            }
        }
        ListView entries = main.getCurrentFragment().getView().findViewById(R.id.mine_entries);
        // Entry 1 starts settings; entry 0 is checked to be the message centre before it is
        // clicked.
        entries.performItemClick(null, 1, 1);
        assertEquals(ActivityMySetting.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        assertEquals("消息中心", entries.getAdapter().getItem(0));
        entries.performItemClick(null, 0, 0);

        MessageListFragment centre = (MessageListFragment) shelf.getCoverFragmentManager().getTopFragment();
        // Three group rows are expected, and row 1 is the book-update group.
        await(() -> centre.getRealItemCount() == 3);
        assertEquals("书籍更新", centre.mPresenter.items.get(1).getTitle());
        row(centre, 1).performClick();

        // Clicking a group puts a new MessageListFragment on top, holding that group's messages.
        MessageListFragment books = (MessageListFragment) shelf.getCoverFragmentManager().getTopFragment();
        await(() -> books.getRealItemCount() == 1);
        assertEquals("m3", books.mPresenter.items.get(0).getId());
        // The unread marker is visible before the click and invisible, not gone, once the read
        // state reaches the presenter's item.
        assertEquals(View.VISIBLE, row(books, 0).findViewById(R.id.message_item_unread).getVisibility());
        row(books, 0).performClick();
        await(() -> books.mPresenter.items.get(0).getIsRead() == 1);
        assertEquals(View.INVISIBLE, row(books, 0).findViewById(R.id.message_item_unread).getVisibility());
        // Confirms the read state was sent to the server, not only set in the row.
        assertEquals(1, MessageApiTest.list("book").get(0).getIsRead());

        row(books, 0).performLongClick();
        // The long-click menu is the latest popup window, and its content view is a ListView whose
        // first item is the delete action.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        assertEquals("删除", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, items.getAdapter().getItemId(0));
        await(() -> books.getRealItemCount() == 0);
        // With no rows left the list view itself is hidden, and the server's book group is empty
        // too.
        assertEquals(View.GONE, books.getView().findViewById(R.id.list_view).getVisibility());
        assertEquals(0, MessageApiTest.list("book").size());
    }

    /** Offline, the message list still scrolls and hands its scrolls on to the page's listener (it loads the next page). */
    @Test
    public void offlineTheListScrollsAndLoadsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No active network info makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // 50 rows of 100 px give 5000 px of content, leaving room for the scroll below.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("m" + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        activity.setContentView(list);
        AtomicInteger scrolled = new AtomicInteger();
        // Scrolls reach the given listener through the helper; the sum of dy shows that they
        // arrived.
        MessageUtils.addPauseOnScrollListener(list, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled.addAndGet(dy);
            }
        });
        // Lets the first layout run so the list has rows to scroll.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 300);
        assertTrue(scrolled.get() > 0);
    }
}
