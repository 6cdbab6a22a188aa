/*
 * Builds its view in code: a FrameLayout with a BubbleView filled to the water level and, over it,
 * a centred white count of rewards. The presenter is made in the constructor and drives the
 * fragment through setWaterLevel and addReward. Both methods change state and then call show,
 * which redraws only once the view exists.
 */
package com.torbedor.iReader.read.TtsNew.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.chamei.rewardbubble.RewardBubblePresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The listening page's reward bubble: a round bubble filled to its water level, with the number
 * of tasks whose rewards it holds. Its presenter adds the rewards, sets the level and closes it.
 */
public class RewardBubbleFragment extends BaseFragment<RewardBubblePresenter> {

    /**
     * A set, so a task added twice counts once; LinkedHashSet keeps the order the rewards arrived
     * in.
     */
    private final Set<Integer> rewards = new LinkedHashSet<>();
    private float waterLevel;
    private BubbleView bubble;
    private TextView countView;

    /**
     * Setting the presenter here means it exists before any lifecycle callback runs.
     */
    public RewardBubbleFragment() {
        setPresenter(new RewardBubblePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        bubble = new BubbleView(context);
        root.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setGravity(Gravity.CENTER);
        root.addView(countView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shows rewards and a level set before the view was created.
        show();
        return root;
    }

    /** The bubble's water level, 0 (empty) to 1 (full). */
    public void setWaterLevel(float level) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, which keeps the clip in onDraw
        // inside the circle.
        waterLevel = Math.max(0f, Math.min(1f, level));
        show();
    }

    public float getWaterLevel() {
        return waterLevel;
    }

    /** A task's reward into the bubble (once per task). */
    public void addReward(int taskId) {
        rewards.add(taskId);
        show();
    }

    public int getRewardCount() {
        return rewards.size();
    }

    /**
     * countView is null until onCreateView, so earlier calls only change state. bubble is assigned
     * before countView, so checking countView also covers bubble.
     */
    private void show() {
        if (countView != null) {
            countView.setText(String.valueOf(rewards.size()));
            bubble.invalidate();
        }
    }

    /** The round bubble, its lower part filled up to the water level. */
    private class BubbleView extends View {
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);

        BubbleView(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(4f);
            ring.setColor(Color.rgb(255, 152, 0));
            water.setColor(Color.rgb(230, 81, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The 4px stroke is centred on the circle's edge, so it reaches 2px beyond the radius;
            // subtracting 2 keeps the ring inside the view.
            float radius = Math.min(getWidth(), getHeight()) / 2f - 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.save();
            // The clip's top is the water line, from the circle's bottom (level 0) to its top
            // (level 1). With a 100x100 view, radius 48 and cy 50, level 0.25 puts it at 50 + 48 -
            // 24 = 74.
            canvas.clipRect(0, cy + radius - 2 * radius * waterLevel, getWidth(), getHeight());
            canvas.drawCircle(cx, cy, radius, water);
            canvas.restore();
            // Drawn after restore, so the ring is not clipped and outlines the whole bubble.
            canvas.drawCircle(cx, cy, radius, ring);
        }
    }
}
