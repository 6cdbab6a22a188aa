package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.qinxian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseFragmentTest {

    /** The checks run one after another against this machine and the screen says the network is fine. */
    @Test
    public void diagnosisRunsAgainstThisMachine() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NetworkDiagnoseFragment fragment = new NetworkDiagnoseFragment();
        // commitNow attaches the fragment synchronously, so its views can be found in the activity
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView status = activity.findViewById(R.id.diagnose_status);
        // Gives the diagnosis up to 15 seconds. If it is still unfinished then, the loop ends and
        // the assertions check whatever the screen shows.
        long until = System.currentTimeMillis() + 15000;
        while (!fragment.mPresenter.isFinished() && System.currentTimeMillis() < until) {
            // Each round idles the main looper to deliver whatever the checks have posted to it
            // since the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle delivers any update posted after the last loop round.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络正常", status.getText().toString());
        String page = ((TextView) activity.findViewById(R.id.diagnose_http_download)).getText().toString();
        // The line's text is passed as the assertion message, so a failure shows what the screen
        // actually said.
        assertTrue(page, page.startsWith("下载访问 127.0.0.1：正常"));
    }
}
