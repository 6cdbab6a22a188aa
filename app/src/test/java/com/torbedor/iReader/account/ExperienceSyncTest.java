package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExperienceSyncTest {

    private final CopyOnWriteArrayList<AccountExperienceResp> shown = new CopyOnWriteArrayList<>();

    /**
     * A user's reading is synced when the account is put in place: the sessions the reader logged go
     * up, the log is emptied, and the experience the server reckons from them comes down to the screen.
     */
    @Test
    public void readingIsSyncedWhenTheAccountIsPutInPlace() throws Exception {
        ExperienceSyncManager.getInstance().setListener(new ExperienceCallback() {
            @Override
            public void onExperienceSuccess(AccountExperienceResp result) {
                shown.add(result);
            }

            @Override
            public void onExperienceError(int code) {
            }

            @Override
            public void onExperienceEvent(ExperienceReadLog log) {
            }
        });
        BookItem item = new BookItem();
        item.mName = "云上书院";
        ExperienceOpenBookManager.getInstance().openBook(item);
        Thread.sleep(1100);
        ExperienceOpenBookManager.getInstance().closeBook("expReader", item, true);

        Account.getInstance().saveAccountInfo(null, "expReader", "1", "", "", "t1", "");
        AccountExperienceResp experience = awaitExperience("expReader", "1");
        assertNotNull(experience);
        assertEquals("1", experience.mReadCompleteName);
        assertTrue(Integer.parseInt(experience.mSecondNum) >= 1);
        assertEquals(24, experience.mTimeLines.size());
        assertTrue(FILE.getSize(ReadStatsFile.pendingFilePath) == 0);
    }

    private AccountExperienceResp awaitExperience(String user, String books) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (AccountExperienceResp resp : shown) {
                if (user.equals(resp.mUserName) && books.equals(resp.mReadNum)) {
                    return resp;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
