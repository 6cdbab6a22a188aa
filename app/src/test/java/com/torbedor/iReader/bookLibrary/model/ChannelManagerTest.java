/*
 * Saves two channel lists in turn through the channel manager and reads the stored one back
 * through the DAO, expecting the later key; closing the database after the test makes the next
 * test open its own.
 */
package com.torbedor.iReader.bookLibrary.model;

import static org.junit.Assert.assertEquals;

import com.dj.qinxian.channeldb.ChannelDao;
import com.torbedor.iReader.DB.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /** The stored channel list read back at the next start is the last one saved. */
    @Test
    public void theLatestSavedChannelListIsReadBack() {
        // Both beans carry an empty JSON list and differ only in key, so the key shows which save
        // the stored row came from.
        for (String key : new String[]{"MF0062", "MF0063"}) {
            ChannelListBean bean = new ChannelListBean();
            bean.myChannelStr = "[]";
            bean.preferenceKey = key;
            ChannelManager.getInstance().saveChannelBean(bean);
        }
        assertEquals("MF0063", ChannelDao.getInstance().queryByUserId().preferenceKey);
    }
}
