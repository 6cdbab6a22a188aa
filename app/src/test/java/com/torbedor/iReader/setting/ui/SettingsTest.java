package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.os.Looper;
import android.preference.ListPreference;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: each change is kept in the reading config and the pages that read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    private static FragmentSettingDefault open(boolean fanjianAllowed) {
        Intent intent = new Intent().putExtra("setting_type", "default").putExtra("bookId", "7001")
                .putExtra("ableFanjianConversion", fanjianAllowed);
        ActivityReaderSetting activity = Robolectric.buildActivity(ActivityReaderSetting.class, intent).setup().get();
        return (FragmentSettingDefault) activity.getFragmentManager().findFragmentById(R.id.setting_content);
    }

    @Test
    public void switchesAndListsAreKeptAndApplied() {
        FragmentSettingDefault page = open(false);
        Config_Read read = ConfigMgr.getInstance().getReadConfig();

        assertTrue(page.handleSwitchChange(page.volumeKeySwitch, true));
        assertTrue(read.mEnableVolumeKey);
        page.handleSwitchChange(page.twoPageSwitch, true);
        assertTrue(read.mEnableTwoPage);
        // the system bar and full screen exclude each other
        read.mEnableShowImmersive = true;
        page.handleSwitchChange(page.systemBarSwitch, true);
        assertTrue(read.mEnableShowSysBar);
        assertFalse(read.mEnableShowImmersive);

        ListPreference sleep = page.sleepPreference;
        page.handleListPreferenceChange(sleep, "60");
        assertEquals(60, read.mRestMindTime);
        assertEquals("60分钟", sleep.getSummary().toString());
        page.handleListPreferenceChange(page.screenCloseTimePreference, "10");
        assertEquals(10, read.mCustomLightUpTime);

        // this book may not be shown in traditional characters: the switch is refused
        assertFalse(page.handleSwitchChange(page.traditionalChineseSwitch, true));
        assertFalse(read.mLanguage);
        assertEquals(page.getString(R.string.book_forbiden_fjc), ShadowToast.getTextOfLatestToast());

        // the recommendation switch goes to the server, which keeps it
        page.handleSwitchChange(page.mineRecommendSwitch, false);
        assertFalse(PluginRely.getEnableRecommend());

        // a new screen shows what was kept
        FragmentSettingDefault again = open(true);
        assertTrue(again.volumeKeySwitch.isChecked());
        assertFalse(again.mineRecommendSwitch.isChecked());
        assertNull(again.findPreference(page.getString(R.string.setting_key_setting_show_immersive)));
        page.handleSwitchChange(page.mineRecommendSwitch, true);
    }

    @Test
    public void autoBuyEyeProtectionAndPushPages() {
        FragmentSettingDefault page = open(true);
        page.handleItemClick(page.autoBuyPreference);
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ActivitySettingAutoBuy.class.getName(), next.getComponent().getClassName());
        ActivitySettingAutoBuy autoBuy = Robolectric.buildActivity(ActivitySettingAutoBuy.class, next).setup().get();
        SwitchCompat autoBuySwitch = autoBuy.findViewById(R.id.setting_switch);
        assertFalse(autoBuySwitch.isChecked());
        autoBuySwitch.performClick();
        assertTrue(new FeePreInfo().getAutoBuySwitch());
        autoBuySwitch.performClick();
        assertFalse(new FeePreInfo().getAutoBuySwitch());

        ShadowSettings.setCanDrawOverlays(true);
        ActivitySettingProtectEyes eyes = Robolectric.buildActivity(ActivitySettingProtectEyes.class).setup().get();
        ((SwitchCompat) eyes.findViewById(R.id.setting_switch)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        ((SwitchCompat) eyes.findViewById(R.id.setting_switch)).performClick();
        assertFalse(ConfigMgr.getInstance().getReadConfig().mProtectEyes);

        // the push page: the system's switch, which a tap opens
        page.handleItemClick(page.notifyPushPreference);
        next = shadowOf(page.getActivity()).getNextStartedActivity();
        ActivityNotificationSetting push = Robolectric.buildActivity(ActivityNotificationSetting.class, next).setup().get();
        SwitchCompat pushSwitch = push.findViewById(R.id.setting_switch);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(push).getNextStartedActivity().getAction());
    }
}
