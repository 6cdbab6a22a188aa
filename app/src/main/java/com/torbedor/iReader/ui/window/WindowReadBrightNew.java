/*
 * Builds a brightness bar with a follow-system checkbox and an eye-protection checkbox. A drag
 * writes the brightness into the day or night settings, whichever the reading config is in, turns
 * off following the system for that mode, and sets the activity window's brightness. Ticking the
 * checkbox switches following on or off and sets the window to the system's brightness or to the
 * stored one. Checkbox changes made in code are ignored by testing isPressed.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;

/**
 * The brightness panel (window 900000001): the brightness of the day or the night reading (kept
 * apart), following the system or not, and eye protection. Each change is kept and the reading
 * screen's window brightness follows it.
 */
public class WindowReadBrightNew extends WindowBase {
    protected int max = 100;
    protected int min;
    protected int value;
    protected boolean auto;
    protected CheckBox eyeBox;

    public WindowReadBrightNew(Context context) {
        super(context);
    }

    /**
     * Only max, min, value and auto are kept; they take effect when build runs, so init must come
     * first.
     */
    public void init(int max, int min, int value, int step, boolean auto, boolean showEyes) {
        this.max = max;
        this.min = min;
        this.value = value;
        this.auto = auto;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout row = addRow();
        addLabel(row, "\u4eae\u5ea6");
        // The bar runs from 0 to max - min: with max 100, min 10 and value 60 it has max 90 and
        // starts at 50.
        SeekBar seek = addSeek(row, max - min, value - min);
        final CheckBox autoBox = new CheckBox(getContext());
        autoBox.setText("\u7cfb\u7edf");
        autoBox.setTextColor(TEXT_COLOR);
        autoBox.setChecked(auto);
        row.addView(autoBox);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is shifted back by min and read as hundredths: progress 50 with min
                    // 10 gives 0.6.
                    changeBright((progress + min) / 100f);
                    // changeBright has already stored auto as off; unticking here is a change made
                    // in code, so the checkbox listener skips it.
                    autoBox.setChecked(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        autoBox.setOnCheckedChangeListener((box, on) -> {
            // Only a tap on the box counts, not setChecked from code.
            if (box.isPressed()) {
                changeAuto(on);
            }
        });
        LinearLayout eyes = addRow();
        eyeBox = new CheckBox(getContext());
        eyeBox.setText("\u62a4\u773c\u6a21\u5f0f");
        eyeBox.setTextColor(TEXT_COLOR);
        eyeBox.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        eyes.addView(eyeBox);
        eyeBox.setOnCheckedChangeListener((box, on) -> {
            if (box.isPressed()) {
                // Uses the same guard as autoBox; the box starts from the stored mProtectEyes.
                Util.changeProtectEyesMIUILocal(on);
            }
        });
    }

    protected void changeBright(float brightness) {
        ConfigChanger changer = new ConfigChanger();
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            changer.neightBrightnessTo(brightness);
            changer.enableNeightAutoBrightness(false);
        } else {
            changer.brightnessTo(brightness);
            changer.enableAutoBrightness(false);
        }
        applyToWindow(brightness);
    }

    protected void changeAuto(boolean on) {
        ConfigChanger changer = new ConfigChanger();
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            changer.enableNeightAutoBrightness(on);
        } else {
            changer.enableAutoBrightness(on);
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // On gives the override-none value, which is negative and makes the window follow the
        // system setting. Off gives the stored value of the current mode, read after the change
        // above.
        applyToWindow(on ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : config.isNightMode() ? config.mBrightnessForNight : config.mBrightness);
    }

    /** The screen of the activity the panel is in takes the brightness (0..1, or the system's). */
    private void applyToWindow(float brightness) {
        Context context = getContext();
        // Climbs the ContextWrapper chain until an Activity is found; if none is found, the window
        // is left alone.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Negative values pass unchanged; others are held to 0.01..1, so 0 becomes 0.01 and
            // 1.3 becomes 1.
            lp.screenBrightness = brightness < 0 ? brightness : Math.max(0.01f, Math.min(1f, brightness));
            window.setAttributes(lp);
        }
    }
}
