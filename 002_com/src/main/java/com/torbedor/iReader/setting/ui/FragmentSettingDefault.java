/*
 * Runs a reader settings screen. Preferences are loaded from an XML resource and looked up by key
 * into fields. Their checked states and list summaries are filled from ConfigMgr's read and
 * general configs, and this class then listens for their changes and clicks. Each change is
 * written back through ConfigChanger, or GeneralConfig for font download, and logged through
 * BEvent, ReadEventTracker or SensorsDataHelper. syncSwitchStates reruns on resume and after
 * activity results, and it also removes several preferences from the screen, so initPreferences
 * must look them up before the first sync. The recommend switch also goes through
 * RecommendSettingModel, whose callback can update the switch and config without a click.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.setting.model.RecommendSettingModel;
import com.torbedor.iReader.tools.Util;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Most preference fields and the init, sync, bind and handle methods are protected, so a subclass
 * can reach or override each step of the setup and change handling.
 */
public class FragmentSettingDefault extends AbsReaderFragmentSetting
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    protected ListPreference progressModePreference;
    protected PreferenceSwitch systemBarSwitch;
    protected PreferenceSwitch showFloatSwitch;
    protected ListPreference sleepPreference;
    protected PreferenceSwitch openBookAnimationSwitch;
    protected PreferenceSwitch twoPageSwitch;
    protected PreferenceSwitch traditionalChineseSwitch;
    protected PreferenceSwitch autoDownloadFontSwitch;
    protected PreferenceSwitch topBarSwitch;
    protected PreferenceSwitch bottomBarSwitch;
    protected PreferenceSwitch batteryNumberSwitch;
    protected PreferenceRightIcon autoBuyPreference;
    protected PreferenceRightIcon notifyPushPreference;
    protected PreferenceSwitch volumeKeySwitch;
    protected ListPreference progressShowTypePreference;
    /**
     * Private and null-checked in bindPreferenceListeners and in the system-bar branch of
     * handleSwitchChange, unlike most other switches here.
     */
    private PreferenceSwitch immersiveSwitch;
    protected PreferenceItem protectEyesPreference;
    protected ListPreference screenCloseTimePreference;
    private String bookId;
    /**
     * Starts false and is only set when arguments exist, then with a default of true. A fragment
     * created without arguments therefore rejects the traditional-Chinese switch with a toast.
     */
    private boolean ableFanjianConversion;
    private boolean needsRefresh = false;
    private boolean pendingLoad = false;
    /**
     * Created in onCreate only after the listeners are bound; every change branch writes through
     * it, so it must exist before the first user change arrives.
     */
    protected ConfigChanger configChanger;
    protected PreferenceSwitch fullScreenNextPageSwitch;

    /**
     * While false, handleItemClick consumes clicks without acting. In the shown code it is only
     * set back to true, in onActivityResult.
     */
    protected boolean clickEnabled = true;
    protected PreferenceSwitch mineRecommendSwitch;
    /**
     * Its recommend-changed callback is registered in onCreate and keeps the recommend switch and
     * config in step with the model.
     */
    private final RecommendSettingModel settingModel = new RecommendSettingModel();
    /**
     * Request types for buildRecommendStateUrl; only TYPE_STATUS adds a status parameter.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_STATUS = 2;

    private void readBookshelfRecommend() {
        SPHelper.getInstance().getInt("sp_bkshelf_recommend", TYPE_DEFAULT);
    }

    private void showLoading() {
        APP.showProgressDialog("加载中");
    }

    private void hideLoading() {
        APP.hideProgressDialog();
    }

    /**
     * Example: recommend 2 and status 1 append "?type=2&status=1" to the base URL. Recommend 1
     * appends only "?type=1" and ignores status. The result then goes through URL.appendURLParam.
     */
    private String buildRecommendStateUrl(int recommend, int status) {
        StringBuilder builder = new StringBuilder(URL.URL_BKSHELF_RECOMMEND_STATE);
        builder.append("?type=").append(recommend);
        if (recommend == TYPE_STATUS) builder.append("&status=").append(status);
        return URL.appendURLParam(builder.toString());
    }

    /**
     * Started with startActivity, so no result comes back here; onResume's resync picks up
     * whatever the screen changed. The slide animation is set right after the launch.
     */
    private void openAutoBuyActivity() {
        Intent intent = new Intent(getActivity(), ActivitySettingAutoBuy.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tracing the condition: any other request code resyncs. Request 28672 with RESULT_OK and
        // non-null data also resyncs. Request 28672 with any other result, or with null data,
        // skips the resync and only re-enables clicks.
        if (requestCode != 28672 || resultCode == Activity.RESULT_OK && data != null) {
            syncSwitchStates();
            return;
        }
        clickEnabled = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initPreferences, whose findPreference lookups need the inflated screen.
        addPreferencesFromResource(R.xml.setting_txt);

        // Lookups happen before syncSwitchStates, because the sync removes some preferences from
        // the screen and findPreference would no longer find them afterwards.
        initPreferences();
        setPlaceHolder(getString(R.string.setting_key_place_holder));
        // The initial sync runs before the listeners are bound.
        syncSwitchStates();
        bindPreferenceListeners();
        // The listeners bound above use configChanger when they fire, so it is created here before
        // onCreate returns.
        configChanger = new ConfigChanger();
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            // Without arguments, bookId stays null and ableFanjianConversion stays false.
            ableFanjianConversion = bundle.getBoolean("ableFanjianConversion", true);
        }

        // Called after bookId is read, so the tracker sees the id from the arguments.
        syncBookId();
        settingModel.setOnRecommendChangedListener(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean value) {
                // Acts only when the model's value differs from the current plugin setting, so a
                // repeated report changes nothing.
                if (value != PluginRely.getEnableRecommend()) {
                    configChanger.enableRecommend(value);
                    PreferenceSwitch preferenceSwitch = FragmentSettingDefault.this.mineRecommendSwitch;
                    // Guards against the callback arriving while the field is not set.
                    if (preferenceSwitch != null) {
                        preferenceSwitch.setChecked(value);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        // Dispatches by preference type. Returning false for anything else rejects the change, so
        // the preference keeps its old value.
        if (preference instanceof ListPreference) {
            return handleListPreferenceChange(preference, object);
        }
        if (preference instanceof SwitchPreference) {
            return handleSwitchChange(preference, object);
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Resets the four list preferences' values from the current config before the click is
        // handled, whichever preference was clicked.
        refreshReadConfigSummaries();
        return handleItemClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs so that config changed on other screens, such as auto buy or protect eyes, shows
        // here.
        syncSwitchStates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void initPreferences() {
        // Each cast assumes the XML declares that preference type under that key. A key missing
        // from the XML leaves its field null, and syncSwitchStates and bindPreferenceListeners
        // dereference most fields without a check.
        immersiveSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_setting_show_immersive));
        systemBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_state));
        batteryNumberSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_battery_type));
        volumeKeySwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_sound_key));
        openBookAnimationSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_use_open_book_animation));
        protectEyesPreference = (PreferenceItem) findPreference(getString(R.string.setting_key_protect_eyes_model));
        autoBuyPreference = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_read_auto_buy));
        topBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_topbar));
        bottomBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_bottombar));
        traditionalChineseSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_font_traditional_chinese));
        showFloatSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_show_float));
        fullScreenNextPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_fullscreen_next_page));
        twoPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_cover_flower));
        autoDownloadFontSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_auto_download_font_string));
        screenCloseTimePreference = (ListPreference) findPreference(getString(R.string.setting_key_screen_close_time));
        sleepPreference = (ListPreference) findPreference(getString(R.string.setting_key_title_sleep));
        progressShowTypePreference = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_show_type));
        progressModePreference = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_mode));
        mineRecommendSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_mine_recommend));
        notifyPushPreference = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_notify_push));
    }

    /**
     * Does nothing when the key is no longer found, so repeated removals from later syncs do no
     * further work.
     */
    protected void removePreferenceByResId(int resId) {
        Preference preference = findPreference(getString(resId));
        if (preference != null)
            getPreferenceScreen().removePreference(preference);
    }

    /**
     * Removes the top bar, system state and immersive items from the screen. Their fields keep the
     * old references, so sync and change code can still set them.
     */
    protected void removeReadPreferences() {
        removePreferenceByResId(R.string.setting_key_read_show_topbar);
        removePreferenceByResId(R.string.setting_key_read_show_state);
        removePreferenceByResId(R.string.setting_key_setting_show_immersive);
    }

    protected void syncSwitchStates() {
        // Reads every value again from ConfigMgr and PluginRely, so it can run any number of
        // times.
        traditionalChineseSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mLanguage);
        showFloatSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mShowFloat);
        immersiveSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive);
        volumeKeySwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        // This switch shows the disable-animation flag, so checked means the open-book animation
        // is off; handleSwitchChange passes isOn straight to disableAnimation to match.
        openBookAnimationSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation);
        systemBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        topBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar);
        bottomBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar);
        batteryNumberSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber);
        autoDownloadFontSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont);
        twoPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableTwoPage);
        fullScreenNextPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage);
        mineRecommendSwitch.setChecked(PluginRely.getEnableRecommend());
        boolean protectEyes = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        // The protect-eyes summary is the on or off string, chosen by mProtectEyes.
        protectEyesPreference.setSummary(APP.getString(protectEyes ? R.string.setting_protect_eyes_model_on : R.string.setting_protect_eyes_model_off));
        refreshReadConfigSummaries();
        // Int config values become strings to match the ListPreference entry values. For example,
        // mRestMindTime 30 becomes "30", and the summary shows the entry at the index of "30".
        setListPreferenceSummary(screenCloseTimePreference, "" + ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime);
        setListPreferenceSummary(sleepPreference, "" + ConfigMgr.getInstance().getReadConfig().mRestMindTime);
        setListPreferenceSummary(progressShowTypePreference, "" + ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle);
        setListPreferenceSummary(progressModePreference, "" + ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode);
        // Removal comes after the values are set, so the removed items still carry current state
        // in their fields.
        removeReadPreferences();
        reserved();
        removePreferenceByResId(R.string.setting_key_protect_eyes_model);
    }

    protected void bindPreferenceListeners() {
        // immersiveSwitch is the only field checked for null here.
        if (immersiveSwitch != null) {
            immersiveSwitch.setOnPreferenceChangeListener(this);
        }
        volumeKeySwitch.setOnPreferenceChangeListener(this);
        this.openBookAnimationSwitch.setOnPreferenceChangeListener(this);
        protectEyesPreference.setOnPreferenceClickListener(this);
        systemBarSwitch.setOnPreferenceChangeListener(this);
        topBarSwitch.setOnPreferenceChangeListener(this);
        bottomBarSwitch.setOnPreferenceChangeListener(this);
        batteryNumberSwitch.setOnPreferenceChangeListener(this);
        traditionalChineseSwitch.setOnPreferenceChangeListener(this);
        showFloatSwitch.setOnPreferenceChangeListener(this);
        fullScreenNextPageSwitch.setOnPreferenceChangeListener(this);
        twoPageSwitch.setOnPreferenceChangeListener(this);
        mineRecommendSwitch.setOnPreferenceChangeListener(this);
        notifyPushPreference.setOnPreferenceClickListener(this);
        autoBuyPreference.setOnPreferenceClickListener(this);
        autoDownloadFontSwitch.setOnPreferenceChangeListener(this);
        // Each list preference gets a change listener, which applies the chosen value, and a click
        // listener, which resets its value from config through onPreferenceClick.
        screenCloseTimePreference.setOnPreferenceChangeListener(this);
        sleepPreference.setOnPreferenceChangeListener(this);
        progressShowTypePreference.setOnPreferenceChangeListener(this);
        screenCloseTimePreference.setOnPreferenceClickListener(this);
        sleepPreference.setOnPreferenceClickListener(this);
        progressShowTypePreference.setOnPreferenceClickListener(this);
        progressModePreference.setOnPreferenceChangeListener(this);
        progressModePreference.setOnPreferenceClickListener(this);
    }

    protected void setListPreferenceSummary(ListPreference preference, String value) {
        // findIndexOfValue returns -1 for a value not among the entry values, and getEntries()[-1]
        // then throws ArrayIndexOutOfBoundsException. Config values must therefore match an entry
        // value exactly.
        int index = preference.findIndexOfValue(value);
        preference.setSummary(preference.getEntries()[index]);
    }

    protected boolean handleItemClick(Preference preference) {
        // Returning true here still marks the click as handled, so nothing further runs for it.
        if (!clickEnabled) return true;
        if (protectEyesPreference == preference) {
            BEvent.event("mu050801");
            Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
            // Launched on the host activity with request code -1, which Android treats as not
            // wanting a result.
            getActivity().startActivityForResult(intent, -1);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }else if (autoBuyPreference == preference) {
            openAutoBuyActivity();
        } else if (notifyPushPreference == preference) {
            Bundle bundle = new Bundle();
            // Opened by page route through PluginRely with an empty bundle.
            PluginRely.startActivityOrFragment(getActivity(), "page://main/ActivityNotificationSetting", bundle);
        }
        // Returns true for every click, including list preferences that match no branch.
        return true;
    }

    public boolean handleListPreferenceChange(Preference preference, Object object) {
        // ListPreference hands over the chosen entry value as a String. The branches pick by
        // comparing the preference key with the key string resources.
        String value = (String) object;
        if (APP.getString(R.string.setting_key_screen_close_time).equals(preference.getKey())) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("set", value);
            BEvent.event("ScreenOffTime", statMap);
            reportListValue("closing_time", preference, object);
            // Integer.parseInt throws NumberFormatException if an entry value is not numeric,
            // before the config is changed.
            int val = Integer.parseInt(value);
            configChanger.customLightUpTimeTo(val);
        } else if (APP.getString(R.string.setting_key_title_sleep).equals(preference.getKey())) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("set", value);
            BEvent.event("breakTips_mode", statMap);
            reportListValue("rest_reminder", preference, object);
            int val = Integer.parseInt(value);
            configChanger.restMindTimeTo(val);
        } else if (APP.getString(R.string.setting_key_read_progress_show_type).equals(preference.getKey())) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("set", value + "");
            BEvent.event("proForm", statMap);
            SensorsDataHelper.trackProfileProp("page_display_form", value);
            configChanger.restReadProgStyleTo(Integer.parseInt(value));
        } else if (APP.getString(R.string.setting_key_read_progress_mode).equals(preference.getKey())) {
            SensorsDataHelper.trackProfileProp("progress_display_range", value);
            configChanger.restReadProgressModeTo(Integer.parseInt(value));
        }
        // Updates the summary from the passed value, because the preference has not stored it yet
        // while the listener runs.
        setListPreferenceSummary((ListPreference) preference, value);
        // Returning true lets the ListPreference keep the new value.
        return true;
    }

    public boolean handleSwitchChange(Preference preference, Object object) {
        // Switch changes deliver a Boolean; unboxing a null would throw.
        boolean isOn = (Boolean) object;
        if (preference == openBookAnimationSwitch) {
            configChanger.disableAnimation(isOn);
            Util.setContentDesc(preference, isOn ? "disable_animation/on" : "disable_animation/off");
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "cartoon_on" : "cartoon_off");
        } else if (twoPageSwitch == preference) {
            configChanger.enableTwoPage(isOn);
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "landscape_on" : "landscape_off");
            Util.setContentDesc(preference, isOn ? "enable_two_page/on" : "enable_two_page/off");
        } else if (mineRecommendSwitch == preference) {
            // Skips the server update when the switch already matches the current plugin setting.
            if (isOn != PluginRely.getEnableRecommend()) {
                // Config is applied only if the model reports success.
                boolean isUpdateSuccess = settingModel.updateRecommend(isOn);
                if (isUpdateSuccess) {
                    configChanger.enableRecommend(isOn);
                } else {
                    // On failure the switch button is toggled back, yet the method still returns
                    // true.
                    mineRecommendSwitch.getSwitchButton().toggle();
                }
            }
        } else if (volumeKeySwitch == preference) {
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "volume_button__on" : "volume_button_off");
            Util.setContentDesc(preference, isOn ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
            configChanger.enableVolumeKey(isOn);
        } else if (topBarSwitch == preference) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("tg", isOn ? "1" : "0");
            BEvent.event("mu050808", statMap);
            configChanger.enableShowTopInfoBar(isOn);
            Util.setContentDesc(preference, isOn ? "show_top_bar/on" : "show_top_bar/off");
        } else if (bottomBarSwitch == preference) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("tg", isOn ? "1" : "0");
            BEvent.event("mu050809", statMap);
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "information_on" : "information_off");
            configChanger.enableShowBottomInfoBar(isOn);
            Util.setContentDesc(preference, isOn ? "show_bottom_bar/on" : "show_bottom_bar/off");
        } else if (batteryNumberSwitch == preference) {
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "electricity_on" : "electricity_off");
            configChanger.enableShowBatteryNumber(isOn);
            Util.setContentDesc(preference, isOn ? "show_battery_number/on" : "show_battery_number/off");
        } else if (systemBarSwitch == preference) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("tg", isOn ? "1" : "0");
            BEvent.event("systemState", statMap);
            configChanger.enableShowSysBar(isOn);
            Util.setContentDesc(preference, isOn ? "show_system_bar/on" : "show_system_bar/off");
            // The system bar and immersive mode exclude each other: turning the system bar on
            // turns immersive off, both in the switch and in the config.
            if (isOn) {
                if (immersiveSwitch != null) {
                    immersiveSwitch.setChecked(false);
                }
                configChanger.enableShowImmersive(false);
                Util.setContentDesc(preference, "full_screen/off");
            }
        } else if (immersiveSwitch == preference) {
            ArrayMap<String, String> statMap = new ArrayMap<>();
            statMap.put("tg", isOn ? "1" : "0");
            BEvent.event("full_screen", statMap);
            configChanger.enableShowImmersive(isOn);
            Util.setContentDesc(preference, isOn ? "full_screen/on" : "full_screen/off");
            // Turning immersive on turns the system bar off, both in the switch and in the config.
            if (isOn) {
                systemBarSwitch.setChecked(false);
                configChanger.enableShowSysBar(false);
                Util.setContentDesc(preference, "show_system_bar/off");
            }
        } else if (autoDownloadFontSwitch == preference) {
            // This one setting is written directly to GeneralConfig rather than through
            // ConfigChanger.
            ConfigMgr.getInstance().getGeneralConfig().changeAutoDownloadFontSwitch(isOn);
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "wifi_font_on" : "wifi_font_off");
            Util.setContentDesc(preference, isOn ? "auto_download_font/on" : "auto_download_font/off");
        } else if (traditionalChineseSwitch == preference) {
            // Returning false rejects the change, so the switch keeps its old checked state and
            // the language is left as it was.
            if (!ableFanjianConversion) {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }
            configChanger.changeLauguage(isOn);
            ReadEventTracker.clickSettingEvent(bookId, isOn ? "traditional_on" : "traditional_off");
        } else if (showFloatSwitch == preference) {
            configChanger.changeShowFloat(isOn);
            JSONObject jsonObject = new JSONObject();
            // put declares JSONException. Any failure is swallowed, and the event is still sent,
            // possibly without a status.
            try {
                jsonObject.put("status", isOn ? "open" : "close");
            } catch (Throwable e) {
            }
            SensorsDataHelper.trackEvent2("switch_float_layer", jsonObject);
        } else if (fullScreenNextPageSwitch == preference) {
            configChanger.enableFullScreenNextPage(isOn);
            SensorsDataHelper.trackProfileProp("is_fullscreen_turning", isOn);
        }
        return true;
    }

    private void reserved() {
    }

    /**
     * Appends a new switch to the end of the screen, with the given key, title and change
     * listener, and returns it so the caller can keep a reference.
     */
    protected PreferenceSwitch addSwitchPreference(String key, String title, Preference.OnPreferenceChangeListener listener) {
        PreferenceSwitch preference = new PreferenceSwitch(getActivity());
        preference.setKey(key);
        preference.setTitleText(title);
        getPreferenceScreen().addPreference(preference);
        preference.setOnPreferenceChangeListener(listener);
        return preference;
    }

    // Reports the 1-based position of the chosen value among the entry values, 0 if not found.
    private void reportListValue(String key, Preference preference, Object object) {
        // Walks from the last entry value backwards. For example, with values {"0","15","30"}, a
        // match on the third entry stops at count 3 and reports "3".
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            CharSequence[] entryValues = listPreference.getEntryValues();
            if (entryValues != null) {
                int count = entryValues.length;
                while (count > 0 && entryValues[count - 1] != object)
                    count -= 1;
                SensorsDataHelper.trackProfileProp(key, String.valueOf(count));
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return APP.getString(R.string.setting);
    }

    @Override
    protected String getPageTag() {
        return APP.getString(R.string.setting);
    }

    @Override
    protected void syncBookId() {
        // A null or empty bookId is sent as "" with the flag false (opened outside the reader).
        ReadEventTracker.showSettingFrom(TextUtils.isEmpty(bookId) ? "" : bookId, !TextUtils.isEmpty(bookId));
    }

    private void refreshReadConfigSummaries() {
        // Despite the name, this sets the stored values, not the summaries; the summaries come
        // from setListPreferenceSummary.
        screenCloseTimePreference.setValue("" + ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime);
        sleepPreference.setValue("" + ConfigMgr.getInstance().getReadConfig().mRestMindTime);
        progressShowTypePreference.setValue("" + ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle);
        progressModePreference.setValue("" + ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode);
    }
}
