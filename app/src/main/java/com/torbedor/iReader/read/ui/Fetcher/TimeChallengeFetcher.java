/*
 * Keeps one shared instance that requests the day's reading-time challenge and caches the parsed
 * answer. fetch builds a signed request. On a reply it turns the body into a bean stamped with the
 * next local midnight, replaces the cache and only then tells the listener, so getTimeChallenge is
 * current inside onSuccess. A failed request leaves the previous bean in place.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The day's reading-time challenge (URL_GET_CHALLENGE_INFO, signed): the user's state today
 * (status_today: 0 none, 1 won and taken, 2 won not yet taken), the prize pool, the target minutes
 * and the activity page. The last answer is kept for the reading screen until the day ends.
 */
public class TimeChallengeFetcher {

    private static final TimeChallengeFetcher INSTANCE = new TimeChallengeFetcher();

    /**
     * Null until the first successful fetch; each later success replaces it whole.
     */
    private TimeChallengeBean timeChallenge;

    public static TimeChallengeFetcher getInstance() {
        return INSTANCE;
    }

    public TimeChallengeBean getTimeChallenge() {
        return timeChallenge;
    }

    public void fetch(final Listener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        String url = PluginRely.appendURLParam(URL.URL_GET_CHALLENGE_INFO);
        // Signing runs on the same params map that getUrledParamStr then turns into the query
        // joined after '&', so it has to come before that string is built.
        AccountHandler.signWithQueryParams(url, params);
        FetchReply.get(url + "&" + Util.getUrledParamStr(params, "usr"), new FetchReply() {
            @Override
            void onBody(JSONObject body) {
                TimeChallengeBean bean = new TimeChallengeBean();
                bean.setActUrl(body.optString("act_url", ""));
                // Missing numeric fields default to -1 and missing strings to an empty string, so
                // -1 marks an absent status or target.
                bean.setChallengeStatus(body.optInt("status_today", -1));
                bean.setTargetTime(body.optInt("reading_target", -1));
                bean.setGoldNum(body.optString("prize_pool_today", ""));
                // Start of tomorrow in local time: at 14:30 on 31 January, adding a day gives 1
                // February 14:30, and zeroing the clock gives 1 February 00:00:00.000, when the
                // cached answer stops being today's.
                Calendar midnight = Calendar.getInstance();
                midnight.add(Calendar.DAY_OF_MONTH, 1);
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                bean.setToday24(midnight.getTimeInMillis());
                timeChallenge = bean;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            void onError() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    public interface Listener {
        void onSuccess();

        void onFail();
    }
}
