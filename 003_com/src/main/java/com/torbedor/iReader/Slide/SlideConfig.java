/*
 * Holds the slide panel configuration as a lazily created singleton. The constructor parses the
 * bundled slide_config.xml into groups and a banner URL, and parseConfig later replaces them with
 * server XML and tells the registered SlideListener. Groups are returned and replaced only while
 * CoverDownloadSwitch is on. The class also keeps a stored pdf plugin update flag derived from the
 * plugin row's version. It uses a server response and a per-user stored value to decide when to
 * fetch the experience ranking, which is then saved and passed to the listener, and it refreshes
 * the account session.
 */
package com.torbedor.iReader.Slide;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.UserInfoCallback;
import com.torbedor.iReader.account.UserInfoFetcher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideConfig {
    public static final String SLIDE_CONFIG_FILE = "slide_config.xml";
    private static final String PDF_UPDATE_KEY = "pdf_update";
    private static volatile SlideConfig instance;
    public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";
    /**
     * Receives the new groups after a successful server update and the ranking after each
     * successful ranking fetch.
     */
    private SlideListener slideListener;
    private ArrayList<SlideGroup> groups;
    private String bannerURL;
    private AtomicBoolean loaded = new AtomicBoolean(true);
    private boolean experienceRankingEnabled = false;

    /**
     * The first getInstance call therefore reads the asset and loads the prediction records on the
     * calling thread.
     */
    private SlideConfig() {
        loadConfig();
    }

    private void loadConfig() {
        InputStream is = null;
        try {
            SlideParser slideParser = new SlideParser();
            is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
            // The second onParser argument is true for the bundled asset and false for server XML
            // in update; if parsing fails, groups and bannerURL stay null.
            if (slideParser.onParser(is, true)) {
                this.bannerURL = slideParser.getBannerURL();
                this.groups = slideParser.getArrayList();
                this.bannerURL = slideParser.getBannerURL();
            }
            // Point manager setup and record loading run even when the parse returned false, but
            // are skipped if opening or parsing throws.
            PointManager.getInstance().init();

            PredRecordCache.getInstance().loadRecords();
        } catch (Exception e) {

            if (is == null) {
                try {
                    is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            FILE.close(is);
        }
    }

    /**
     * The volatile field with the second null check under the class lock ensures only one instance
     * is built, even under concurrent first calls.
     */
    public static SlideConfig getInstance() {
        if (instance == null) {
            synchronized (SlideConfig.class) {
                if (instance == null) {
                    instance = new SlideConfig();
                }
            }
        }
        return instance;
    }

    private void parseExperienceRanking(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // "time" is an hour of day used as a threshold and defaults to "0"; "url" is where the
            // ranking is fetched.
            String spanH = obj.optString("time", "0");
            String url = obj.optString("url", "");
            String userName = Account.getInstance().getUserName();
            String prefix = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + userName, "");
            // The stored value has the form "<rankingTW>.<day>" written by requestRanking; if this
            // user has none stored, the ranking is fetched right away.
            if (STR.isEmptyNull(prefix)) {
                requestRanking(url);
            } else if (prefix.contains(".")) {
                // Splits on a literal dot because split takes a regex; strs[1] is the day the
                // ranking was saved. A stored value without a dot fetches nothing.
                String[] strs = prefix.split("\\.");
                String time = strs[1];
                // A ranking saved on another day is refreshed. On the same day it is refreshed
                // only after the current hour passes the threshold: with time "20", hour 21
                // fetches and hour 20 does not.
                if (DATE.compareYMD(DATE.getDateYMD(), time) != 0) {
                    requestRanking(url);
                } else {
                    int now = Integer.decode(DATE.getDateH());
                    int spanHInt = Integer.decode(spanH);
                    if (now > spanHInt) {
                        requestRanking(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void update(String xmlStr) {
        ByteArrayInputStream is = null;
        try {
            // An empty body or a bare "ok" carries no new config, so the current groups are kept.
            if (STR.isEmptyNull(xmlStr) || xmlStr.equalsIgnoreCase("ok"))
                return;

            byte[] byteStr;

            byteStr = xmlStr.getBytes("UTF-8");

            is = new ByteArrayInputStream(byteStr);
            SlideParser slideParser = new SlideParser();
            // A parse failure or any exception leaves bannerURL and groups as they were; on
            // success both are replaced and the listener gets the newly parsed list.
            if (slideParser.onParser(is, false)) {
                this.bannerURL = slideParser.getBannerURL();
                this.groups = slideParser.getArrayList();
                if (slideListener != null) {
                    ArrayList<SlideGroup> _groups = slideParser.getArrayList();
                    slideListener.onSlideUpdate(_groups);
                }
            }
        } catch (Exception e) {

        } finally {
            FILE.close(is);
        }
    }

    public synchronized ArrayList<SlideGroup> getGroups() {
        // Returns null whenever CoverDownloadSwitch is off, even if groups were loaded.
        if (!CoverDownloadSwitch.isEnabled()) {
            return null;
        }
        return groups;
    }

    /**
     * 侧滑中存在pdf插件时，比较其版本与本地记录的版本，记录插件是否需要更新;
     */
    public void checkPdfPlugin() {
        try {
            SlideConfig config = SlideConfig.getInstance();
            SlideRow row = config.findPluginRow();
            if (row == null) {
                return;
            }
            if (row.mArrayList == null) {
                return;
            }
            // Only the first child named pluginwebdiff_pdf is checked, as a float against
            // pdf_new_plug_version (default 0.0). Version "1.2" against a stored 1.1 sets the flag
            // true; against 1.2 it sets it false. A non-numeric version throws, which is caught
            // and leaves the flag unchanged.
            for (SlideRowChildren srcen : row.mArrayList) {
                if ("pluginwebdiff_pdf".equalsIgnoreCase(srcen.mName)) {
                    float newPreVersion = SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0.0f);
                    if (Float.parseFloat(srcen.mVersion) > newPreVersion) {
                        SlideConfig.getInstance().setPdfUpdate(true);
                    } else {
                        SlideConfig.getInstance().setPdfUpdate(false);
                    }

                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized SlideRow findPluginRow() {
        // Scans the groups and their rows in order and returns the first row whose isPlugin is
        // true. Null groups are skipped, and null is returned when no groups are loaded or none
        // match.
        int groupSize = groups == null ? 0 : groups.size();
        for (int i = 0; i < groupSize; i++) {
            SlideGroup group = groups.get(i);
            int rowSize = group == null ? 0 : group.rows.size();
            for (int j = 0; j < rowSize; j++) {
                SlideRow row = group.rows.get(j);
                if (row.isPlugin()) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * 插件是否需要更新
     */
    public boolean isPdfUpdate() {
        // Reads the flag that checkPdfPlugin stored; returns false if it was never set.
        return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
    }

    public void parseConfig(String result) {
        // Receives server-sent config; empty input is ignored before update.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        update(result);
    }

    public boolean isExperienceRankingEnabled() {
        return experienceRankingEnabled;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public synchronized void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public void requestRanking(String url) {
        if (STR.isEmptyNull(url)) {
            return;
        }
        HttpChannel channel = new HttpChannel();

        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel abs, int event, Object obj) {
                // Only event 5 is handled, with obj cast to the response text; other events are
                // ignored.
                if (event == 5) {
                    String jsonData = (String) obj;
                    if (!STR.isEmptyNull(jsonData)) {
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            // A missing rankingTW reads as 0. It is saved with today's day after a
                            // dot, which is the format parseExperienceRanking splits to decide
                            // when to fetch again.
                            long rankingTW = json.optLong("rankingTW");
                            String userName = Account.getInstance().getUserName();
                            SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + userName,
                                    rankingTW + "." + DATE.getDateYMD());
                            if (slideListener != null) {
                                slideListener.onRankingUpdate(rankingTW + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // Common query parameters are appended without a signature before the request is sent; the
        // result arrives later through the listener above.
        url = URL.appendURLParamNoSign(url);
        channel.getUrlString(url);

    }

    public void setExperienceRankingEnabled(boolean experienceRankingEnabled) {
        // Only stored here; within this class it is read back only by isExperienceRankingEnabled.
        this.experienceRankingEnabled = experienceRankingEnabled;
    }

    /**
     * 插件有无更新
     */
    public void setPdfUpdate(boolean pdfUpdate) {
        SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, pdfUpdate);
    }

    public void refreshAccountSession() {
        // Runs only for a logged-in account that needs a session check. If the fetch fails with
        // errno 6 the session is cleared; other failures change nothing, and a null result bundle
        // is caught.
        if (Account.getInstance().isLoggedIn() && Account.getInstance().isSessionCheckNeeded()) {
            UserInfoFetcher fetcher = new UserInfoFetcher();
            fetcher.setCallback(new UserInfoCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(boolean isSucess, Bundle resultData) {
                    try {
                        if (!isSucess) {
                            int errno = resultData.getInt("errno", -1);
                            if (errno == 6) {
                                Account.getInstance().clearSession();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            fetcher.fetch();
        }
    }

    public synchronized void setGroups(ArrayList<SlideGroup> list) {
        // The new list is dropped while CoverDownloadSwitch is off, which matches getGroups
        // returning null in that state.
        if (CoverDownloadSwitch.isEnabled()) {
            groups = list;
        }
    }

    public void onExperienceRankingResponse(String data) {
        // Null or empty data is ignored; otherwise the response decides whether the ranking is
        // fetched.
        if (STR.isEmptyNull(data)) {
            return;
        }
        parseExperienceRanking(data);
    }
}
