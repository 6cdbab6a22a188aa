package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.dj.qinxian.R;
import com.torbedor.iReader.Platform.Splash.SplashInfor;
import com.torbedor.iReader.Platform.Splash.SplashManager;
import com.torbedor.iReader.adThird.IntegrateAdManagerHolder;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher. Nothing that collects or sends the user's data starts before the user agrees to
 * the privacy policy (PrivacyDialogHelper):
 * <ul>
 * <li>first launch: the privacy dialog; refusing it shows the retry dialog; refusing that too
 * puts the agreement off (two days, then the retry dialog asks again) and opens the main screen
 * with nothing started;</li>
 * <li>after agreement: the network-use warning until it is accepted for good, then the starts the
 * agreement allows (onPrivacyAgreed, the ad SDK) while the start screen's picture shows (for its
 * time, where SplashManager has one); once the ad SDK reports,
 * a new user answers the reading-preference questions, everyone else goes to the main screen.</li>
 * </ul>
 * A link or shortcut Uri that started the app is handed on to the main screen.
 */
public class WelcomeActivity extends ActivityBase {
    private static final String TAG = "WelcomeActivity_DJ";
    /** How long the splash waits at most for the ad SDK to report its start. */
    private static final long AD_SDK_WAIT_MAX = 3000;
    /** A new user's agreement kept at the network warning's exit: the next launch is still the first. */
    private static final String NEW_USER_KEY = "sp_key_new_user_first_launch";

    private boolean mLeaving;
    /** A first launch: the privacy step (the network warning allowed, or the refusal) was never passed. */
    private boolean mNewUser;
    /** Until when (uptime) the start screen's picture shows. */
    private long mSplashUntil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        recordUserVersion();
        mNewUser = !PrivacyDialogHelper.isPrivacyHandled() || SPHelper.getInstance().getBoolean(NEW_USER_KEY, false);
        APP.isNewUserFirstLaunch |= mNewUser;
        if (PrivacyDialogHelper.isUserAgreed()) {
            onAgreed();
        } else if (!PrivacyDialogHelper.isPrivacyHandled()) {
            showPrivacyDialog(false);
        } else if (PrivacyDialogHelper.isPrivacyDialogDue()) {
            showPrivacyDialog(true);
        } else {
            goOn(false);
        }
    }

    /**
     * Which guides the user gets: a first launch is a new user of this version, a launch after an
     * update an old user (of the version it updated from); the version is kept for the next launch.
     */
    private static void recordUserVersion() {
        String lastVersion = SPHelper.getInstance().getString("iReader_version", "");
        if (GuideUtil.isFirstLaunch()) {
            GuideUtil.saveNewUser();
        } else if (!lastVersion.equals(Device.APP_UPDATE_VERSION)) {
            GuideUtil.saveOldUser(lastVersion);
        }
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    /** The first dialog, or (retry) the one after a refusal. */
    private void showPrivacyDialog(final boolean retry) {
        PrivacyDialogHelper.buildPrivacyDialog(this, retry, (eventId, data) -> {
            if (eventId == 11) {
                // kept whatever the network warning's answer; nothing starts before its 允许
                PrivacyDialogHelper.markAgreedSilently();
                SPHelper.getInstance().commitBoolean(NEW_USER_KEY, mNewUser);
                onAgreed();
            } else if (eventId == 12) {
                if (!retry) {
                    showPrivacyDialog(true);
                } else {
                    PrivacyDialogHelper.recordDisagree();
                    PrivacyDialogHelper.setDelayAgreePrivacy(true);
                    goOn(false);
                }
            }
        });
    }

    /**
     * On each launch with the user's agreement: what the agreement allows starts once the network
     * warning is allowed (now, or for good before); its exit leaves nothing started.
     */
    private void onAgreed() {
        askNetWarn(this, () -> {
            SPHelper.getInstance().setBoolean(NEW_USER_KEY, false);
            PrivacyDialogHelper.onPrivacyAgreed();
            startAfterConsent();
        }, this::finish);
    }

    /**
     * The network warning, unless it was allowed for good before: 允许 runs onAllowed (the starts
     * the agreement allows), 退出 runs onExit. The launcher asks it, and so does consent given
     * inside the app (PrivacyDialogUtil).
     */
    static void askNetWarn(Activity activity, Runnable onAllowed, Runnable onExit) {
        if (PrivacyDialogHelper.isNetWarnAccepted()) {
            onAllowed.run();
            return;
        }
        // the right button (11) allows; the box ticked keeps the answer for later launches
        PrivacyDialogHelper.showNetWarnDialog(activity, activity.getString(R.string.net_warn_title),
                activity.getString(R.string.net_warn_hint), activity.getString(R.string.net_warn_exit),
                activity.getString(R.string.net_warn_allow), (eventId, data) -> {
                    if (eventId == 11) {
                        PrivacyDialogHelper.netWarnChecked = true;
                        onAllowed.run();
                        if (Boolean.TRUE.equals(data)) {
                            PrivacyDialogHelper.acceptNetWarn();
                        }
                    } else if (eventId == 12) {
                        onExit.run();
                    }
                });
    }

    private void startAfterConsent() {
        SplashInfor splash = SplashManager.getSplash();
        if (splash != null) {
            ImageView picture = findViewById(R.id.welcome_splash);
            try (InputStream in = new FileInputStream(splash.mFilePath)) {
                picture.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                LOG.e(e);
            }
            picture.setVisibility(View.VISIBLE);
            mSplashUntil = SystemClock.uptimeMillis() + splash.mShowTime;
        }
        IntegrateAdManagerHolder.init(this);
        // the ad SDK reports once a process, and not at all below Android 8
        getHandler().postDelayed(this::onAdSdkInitFinished, AD_SDK_WAIT_MAX);
    }

    /** The ad SDK has started (or failed to): the splash goes on, once its picture has shown. */
    public void onAdSdkInitFinished() {
        LOG.I(TAG, "onAdSdkInitFinished");
        getHandler().postAtTime(() -> goOn(true), mSplashUntil);
    }

    /**
     * To the main screen, or first to the new user's questions, which send the answers with the
     * device's ids and so need the agreement.
     */
    private void goOn(boolean agreed) {
        if (mLeaving || isFinishing()) {
            return;
        }
        mLeaving = true;
        Intent mainIntent = new Intent(this, ActivityBookShelf.class);
        Intent launch = getIntent();
        if (launch != null) {
            mainIntent.setData(launch.getData());
            if (launch.getExtras() != null) {
                mainIntent.putExtras(launch.getExtras());
            }
        }
        if (agreed && mNewUser && !SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false)) {
            // it finishes this screen
            CollectUserInfoActivity.launch(this, mainIntent);
            return;
        }
        ZYStateRecover.recoverState(this, mainIntent);
        finish();
    }
}
