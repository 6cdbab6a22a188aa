/*
 * Adds a RewardBubbleFragment with commitNow so it is attached at once, then drives its presenter
 * directly. Completing task 1006 twice and 1007 once yields a reward count of 2. A water level set
 * on the presenter reads back from the fragment, and closing through the presenter removes the
 * fragment.
 */
package com.torbedor.iReader.read.TtsNew.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardBubbleTest {

    /** Done tasks fill the bubble once each, the level follows the presenter, and closing takes the bubble away. */
    @Test
    public void presenterFillsAndClosesTheBubble() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RewardBubbleFragment bubble = new RewardBubbleFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bubble).commitNow();

        bubble.mPresenter.completeTask(1006);
        bubble.mPresenter.completeTask(1006);
        bubble.mPresenter.completeTask(1007);
        assertEquals(2, bubble.mPresenter.getRewardCount());
        bubble.mPresenter.setWaterLevel(0.6f);
        assertEquals(0.6f, bubble.getWaterLevel(), 0.001f);

        bubble.mPresenter.close();
        // Idling the main looper lets a removal posted by close finish before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bubble.isAdded());
    }
}
