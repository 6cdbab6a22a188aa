/*
 * Lets the user pick a timing from a two-row grid of six bordered text cells. The constructor
 * chain runs initViews, which builds each cell through createItemView, stores it with its label
 * and minute value in items, and makes the first five cells clickable with their index as tag. A
 * click passes that tag to selectIndex, which restores the previously highlighted cell, highlights
 * the new one, records selectedIndex and then notifies the listener. Callers can also call
 * selectIndex directly to preset the highlight; index -1 only un-highlights the current cell and
 * does not call the listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

public class PlayerSelectTimingView extends LinearLayout implements View.OnClickListener {
    /**
     * Pairs a cell's view with its label and minute value; initViews gives the first cell -1 and
     * the blank last cell -2 instead of a real duration.
     */
    public static class TimingItem {
        TextView view;
        public String label;
        public long minutes;
    }

    /**
     * Called only from selectIndex, with an index of 0 or more, after the new cell is already
     * highlighted.
     */
    public interface OnTimingSelectedListener {
        void onTimingSelected(int index, TimingItem item);
    }

    private TimingItem[] items;
    private OnTimingSelectedListener listener;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * Stays -1 until the first selection; selectIndex uses it to find the cell whose colours must
     * be reset.
     */
    private int selectedIndex = -1;
    private int selectedTextColor;
    private int textColor;

    public PlayerSelectTimingView(Context context) {
        this(context, null);
    }

    public PlayerSelectTimingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSelectTimingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Both colours must be read before any cell is built, because createItemView applies
        // textColor and selectedBackground reuses selectedTextColor as its stroke colour.
        this.textColor = getResources().getColor(R.color.item_h1_text_color);
        this.selectedTextColor = getResources().getColor(R.color.theme_color_font);
        int verMargin = Util.dipToPixel(context, 12);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // Orientation 1 is vertical, so the two row layouts stack one under the other.
        setOrientation(1);
        setBackgroundColor(-657931);
        LinearLayout ll_first_line = new LinearLayout(context);
        LayoutParams params_ll1 = new LayoutParams(-1, -2);
        // Gravity 1 is CENTER_HORIZONTAL, which centres the three cells within each full-width
        // row.
        ll_first_line.setGravity(1);
        params_ll1.bottomMargin = verMargin;
        params_ll1.topMargin = Util.dipToPixel(context, 6);
        ll_first_line.setLayoutParams(params_ll1);
        addView(ll_first_line);
        LinearLayout ll_second_line = new LinearLayout(context);
        LayoutParams params_ll2 = new LayoutParams(-1, -2);
        ll_second_line.setGravity(1);
        params_ll2.bottomMargin = Util.dipToPixel(context, 28);
        ll_second_line.setLayoutParams(params_ll2);
        addView(ll_second_line);
        int itemHeight = Util.dipToPixel(context, 40);
        int itemWidth = Util.dipToPixel(context, 93);
        int speedItemGap = Util.dipToPixel(context, 10.0f);
        int strokeWidth = Util.dipToPixel(context, 0.67f);
        // If the 0.67dp conversion yields 0 px, the border would be invisible, so it is forced to
        // at least 1 px.
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }
        float radius = Util.dipToPixel(context, 2.67f);
        // Built before the loop because createItemView assigns normalBackground; every unselected
        // cell shares this one Drawable instance.
        this.normalBackground = Util.getShapeRoundBg(strokeWidth, -6842473, radius, 0);
        this.selectedBackground = Util.getShapeRoundBg(strokeWidth, this.selectedTextColor, radius, 0);
        // labels and minutes are parallel arrays read by the same index; the blank last entry
        // fills the third slot of the second row.
        String[] labels = new String[]{"关闭定时", "15分钟", "30分钟", "60分钟", "90分钟", "  "};
        long[] minutes = new long[]{-1, 15, 30, 60, 90, -2};
        this.items = new TimingItem[6];
        for (int i = 0; i < 6; i++) {
            this.items[i] = new TimingItem();
            this.items[i].label = labels[i];
            this.items[i].minutes = minutes[i];
            this.items[i].view = createItemView(context, labels[i], itemHeight, itemWidth, speedItemGap, i);
            // the last cell is only a placeholder and is not selectable
            if (i != 5) {
                this.items[i].view.setTag(Integer.valueOf(i));
                this.items[i].view.setOnClickListener(this);
            }
            // Indices 0 to 2 go to the first row and 3 to 5 to the second.
            if (i < 3) {
                ll_first_line.addView(this.items[i].view);
            } else {
                ll_second_line.addView(this.items[i].view);
            }
        }
    }

    private TextView createItemView(Context context, String text, int itemHeight, int itemWidth, int speedItemGap, int index) {
        TextView item = new TextView(context);
        LayoutParams params = new LayoutParams(itemWidth, itemHeight);
        // Only the middle cell of each row gets side margins, so a row spans 93 + 10 + 93 + 10 +
        // 93 = 299dp.
        if (index == 1 || index == 4) {
            params.leftMargin = speedItemGap;
            params.rightMargin = speedItemGap;
        }
        item.setLayoutParams(params);
        // Gravity 17 is CENTER, which centres the label both ways in the cell.
        item.setGravity(17);
        // The placeholder cell gets no border, so it shows as empty space.
        if (index != 5) {
            item.setBackgroundDrawable(this.normalBackground);
        }
        item.setText(text);
        item.setTextColor(this.textColor);
        // Unit 1 is COMPLEX_UNIT_DIP, so the 13 is in dp.
        item.setTextSize(1, 13.0f);
        item.setMaxLines(1);
        item.setEllipsize(TextUtils.TruncateAt.END);
        return item;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only cells 0 to 4 carry an Integer tag.
        if (tag instanceof Integer) {
            selectIndex((Integer) tag);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnTimingSelectedListener(OnTimingSelectedListener listener) {
        this.listener = listener;
    }

    public void selectIndex(int index) {
        // Accepts -1 through items.length - 1; anything else is ignored with no change and no
        // callback.
        if (this.items != null && index >= -1 && index < this.items.length) {
            // The old cell is reset first, so re-selecting the same index still ends with that
            // cell highlighted.
            if (this.selectedIndex > -1) {
                this.items[this.selectedIndex].view.setTextColor(this.textColor);
                this.items[this.selectedIndex].view.setBackgroundDrawable(this.normalBackground);
            }
            if (index >= 0) {
                this.items[index].view.setTextColor(this.selectedTextColor);
                this.items[index].view.setBackgroundDrawable(this.selectedBackground);
                this.selectedIndex = index;
                if (this.listener != null) {
                    this.listener.onTimingSelected(index, this.items[index]);
                }
            }
        }
    }
}
