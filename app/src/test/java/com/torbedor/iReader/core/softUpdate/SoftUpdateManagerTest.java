package com.torbedor.iReader.core.softUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateManagerTest {

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The newer version the backend offers is downloaded: first its diff, whose patched package is
     * refused, then the whole package, which, signed by another key, is refused too.
     */
    @Test
    public void badlySignedUpdateIsRefused() throws Exception {
        // A device with its shared storage mounted and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        SoftUpdateManager.startCheckUpdate(false);
        // the reply is kept once its package's address is
        await(() -> !SPHelper.getInstance().getString("SoftUpdateDownloadURL", "").isEmpty());
        String apk = SoftUpdateManager.getDownloadFilePath();

        SoftUpdateManager.handleUpdateClick(APP.getAppContext());
        // the whole package's own download is done (the patched one stands at its path only while it is checked)
        await(() -> SoftUpdateManager.getUpdateStatus() == 4 && FileDownloadManager.getInstance().getProperty(apk) != null
                && FileDownloadManager.getInstance().getProperty(apk).mDownload_INFO.downloadStatus == 4);
        assertTrue(new File(apk).exists());

        SoftUpdateManager.installOrRetry(APP.getAppContext());
        assertFalse(new File(apk).exists());
        assertEquals(APP.getString(R.string.update_apk_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The main screen's launch asks the server quietly (its newer version is kept; not forced, so not
     * offered there); a forced one that such a check brought is offered at the next launch.
     */
    @Test
    public void forcedUpdateIsOfferedAtLaunch() throws Exception {
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        await(() -> "90000300".equals(SPHelper.getInstance().getString("SoftUpdateDownloadVersion", "")));
        assertFalse(SoftUpdateManager.isPopupShowing());

        SoftUpdateManager.handleUpdateResponse("{\"VesionId\":\"90000301\",\"VersionName\":\"9.2.0\","
                + "\"UpdateUrl\":\"/static/update/ireader_90000301.apk\",\"Force\":true,\"Updateinfo\":[]}", true, true);
        // offline at the next launch: what is known is offered
        shadowOf(APP.getAppContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SoftUpdateManager.isPopupShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a forced update can't be put off: its dialog has no cancel button
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * A quiet check at a launch without network shows the user nothing; a newer version the server
     * then offers without release notes is kept, its package's address too.
     */
    @Test
    public void quietCheckStaysQuietAndUpdateWithoutNotesIsKept() {
        shadowOf(APP.getAppContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SoftUpdateManager.startCheckUpdate(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        SoftUpdateManager.handleUpdateResponse("{\"VesionId\":\"90000302\",\"VersionName\":\"9.3.0\","
                + "\"UpdateUrl\":\"/static/update/ireader_90000302.apk\"}", true, true);
        assertEquals("/static/update/ireader_90000302.apk", SPHelper.getInstance().getString("SoftUpdateDownloadURL", ""));
    }
}
