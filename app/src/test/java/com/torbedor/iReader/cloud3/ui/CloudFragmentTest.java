package com.torbedor.iReader.cloud3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The owned books come from the backend, a search narrows them, a hidden one is gone for good. */
    @Test
    public void cloudBooksListSearchAndHide() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudFragment fragment = new CloudFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = find(fragment.getView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 3);

        EditText search = find(fragment.getView(), EditText.class);
        search.setText("灯火");
        await(() -> list.getAdapter().getCount() == 1);
        CloudBook book = (CloudBook) list.getAdapter().getItem(0);
        assertEquals("长街灯火", book.getBookName());

        list.getAdapter().getView(0, null, list).performLongClick();
        list.performItemClick(null, 0, 0);
        ((CloudFragment.BooksAdapter) list.getAdapter()).showDeleteDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        search.setText("");
        await(() -> list.getAdapter().getCount() == 2);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        CloudFragment again = new CloudFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        ListView list2 = find(again.getView(), ListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> list2.getAdapter().getCount() == 2);

        again.selectTab(CloudFragment.TAB_ALBUMS);
        await(() -> list2.getAdapter().getCount() == 2 && list2.getAdapter().getItem(0).toString().contains("山河"));
        again.selectTab(CloudFragment.TAB_RESERVE);
        await(() -> list2.getAdapter().getItem(0).toString().contains("纸书"));
    }
}
