/*
 * Round-trips the ReadSetting shared preferences through the backup endpoint. A font size is
 * committed so the file exists on disk, and its text is saved. After a backup is uploaded, the
 * file is overwritten with an empty map. The restore must then write back exactly the saved text.
 * Each step counts as done when its toast text appears, which await polls for.
 */
package com.torbedor.iReader.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreManagerTest {

    /** The reading settings are backed up to the backend and a restore brings them back. */
    @Test
    public void backupThenRestoreBringsSettingsBack() throws Exception {
        String url = URL.URL_BASE_PHP + "/zyapi/backup/config";
        // commit, not apply, so ReadSetting.xml is on disk before it is read two lines down.
        APP.getAppContext().getSharedPreferences("ReadSetting", Context.MODE_PRIVATE).edit()
                .putInt("fontSize", 22).commit();
        File settings = new File(PATH.getSharePrefsDir() + "ReadSetting.xml");
        String saved = Files.readString(settings.toPath());

        BackupRestoreManager.getInstance().backup(url);
        await(CoreResources.STR_BACKUP_SUCCESS);

        Files.writeString(settings.toPath(), "<map />");
        // The restore is given the URL with URL.appendURLParam applied, while the backup took the
        // plain one.
        BackupRestoreManager.getInstance().restore(URL.appendURLParam(url));
        await(CoreResources.STR_RESTORE_SUCCESS);
        assertEquals(saved, Files.readString(settings.toPath()));
    }

    private static void await(String toast) throws Exception {
        // Polls up to 500 times, sleeping 10 ms and idling the main looper so a toast posted from
        // a worker can show.
        for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
