// Stands in for the dictionary plugin (plugin_dict) and its engine, which cannot be had: once an
// installed plugin has handed its folder to initDict, it looks words up in that folder's words.txt,
// else in the small word list it ships (resources/dict/words.txt). A line is "zh<TAB>word<TAB>pinyin<TAB>meaning|meaning<TAB>example|example"
// or "en<TAB>word<TAB>uk<TAB>us<TAB>pos:meaning;meaning|pos:...<TAB>past,ing,done,third,plural".
// The search pages of the "more" buttons are the backend stand-in's (the setting ireader.backend).
package com.torbedor.iReader.dict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DictWrapper {
    private static Map<String, String[]> words;
    private static String dictDir;

    /** The dictionary in the plugin's folder dir is used from now on (the shipped one when it has none). */
    public static synchronized void initDict(String dir, boolean reload) {
        if (reload || dictDir == null || !dictDir.equals(dir)) {
            dictDir = dir;
            words = null;
        }
    }

    /** Looks the word up and tells the listener at once; an error while no plugin has handed its dictionary (initDict). */
    public static void translateWord(String word, TranslateWordListener listener) {
        DictParaphrasisInfo info = dictDir == null ? null : lookup(word);
        if (info == null) {
            listener.TranslateError();
        } else {
            listener.TranslateOk(info);
        }
    }

    public static String generateBaikeSearchUrl(String word) {
        return searchUrl("baike", word);
    }

    public static String generateIcibaSearchUrl(String word) {
        return searchUrl("iciba", word);
    }

    public static String generateYoudaoSearchUrl(String word) {
        return searchUrl("youdao", word);
    }

    private static String searchUrl(String site, String word) {
        return System.getProperty("ireader.backend", "http://127.0.0.1:8787") + "/dict/search?site=" + site + "&word="
                + URLEncoder.encode(word == null ? "" : word, StandardCharsets.UTF_8);
    }

    /** The word's entry, null when the list has none. */
    public static DictParaphrasisInfo lookup(String word) {
        if (word == null) {
            return null;
        }
        String[] f = words().get(word.trim().toLowerCase(Locale.ROOT));
        if (f == null) {
            return null;
        }
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        if ("zh".equals(f[0])) {
            DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
            spell.mSpell = f[2];
            spell.mMeans = f[3].split("\\|");
            spell.mWords = new String[spell.mMeans.length];
            String[] examples = f.length > 4 ? f[4].split("\\|") : new String[0];
            for (int i = 0; i < spell.mWords.length; i++) {
                spell.mWords[i] = i < examples.length ? examples[i] : "";
            }
            info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
            info.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
        } else {
            DictParaphrasisInfo.DictYbsInfo ybs = new DictParaphrasisInfo.DictYbsInfo();
            ybs.mDjFy = f[2];
            ybs.mKkFy = f[3];
            String[] parts = f[4].split("\\|");
            ybs.mCxsInfo = new DictParaphrasisInfo.DictCxsInfo[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] pos = parts[i].split(":", 2);
                ybs.mCxsInfo[i] = new DictParaphrasisInfo.DictCxsInfo();
                ybs.mCxsInfo[i].mCx = pos[0];
                ybs.mCxsInfo[i].mJxs = pos[1].split(";");
            }
            info.mYbsInfos = new DictParaphrasisInfo.DictYbsInfo[]{ybs};
            if (f.length > 5) {
                String[] forms = f[5].split(",", -1);
                info.mBxInfo = new DictParaphrasisInfo.DictBxInfo();
                info.mBxInfo.mPast = forms[0];
                info.mBxInfo.mIng = forms[1];
                info.mBxInfo.mDone = forms[2];
                info.mBxInfo.mThird = forms[3];
                info.mBxInfo.mPl = forms[4];
            }
        }
        return info;
    }

    private static synchronized Map<String, String[]> words() {
        if (words == null) {
            words = new HashMap<>();
            File own = dictDir == null ? null : new File(dictDir, "words.txt");
            try (InputStream in = own != null && own.isFile() ? new FileInputStream(own)
                    : DictWrapper.class.getResourceAsStream("/dict/words.txt");
                 BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    String[] f = line.split("\t");
                    if (f.length >= 4 && !line.startsWith("#")) {
                        words.put(f[1].toLowerCase(Locale.ROOT), f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return words;
    }
}
