package com.torbedor.iReader.bookshelf.search;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * Pinyin of book and folder names, for the shelf's name sort and the A-Z index of the local
 * import.
 */
public class SearchLocalBookUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The full pinyin of the text in lower case, each Chinese character by its first reading;
     * other characters stay, in lower case. "" for an empty text.
     */
    public static String getPinYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            if (c > 127) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception e) {
                    readings = null;
                }
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * The index letter of a name: the upper-case first letter of its pinyin, or "#".
     */
    public static String getIndexLetter(String text) {
        String pinyin = getPinYin(text);
        if (pinyin.length() > 0) {
            char c = pinyin.charAt(0);
            if (c >= 'a' && c <= 'z') {
                return String.valueOf(c).toUpperCase(Locale.ROOT);
            }
        }
        return "#";
    }
}
