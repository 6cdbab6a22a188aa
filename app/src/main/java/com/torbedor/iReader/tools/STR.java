package com.torbedor.iReader.tools;

/**
 * String checks.
 */
public class STR {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Also empty: only blanks, or the text "null" that a JSON null becomes. */
    public static boolean isEmptyNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static String getNoneNullString(String s) {
        return s == null ? "" : s;
    }

    /** The number of Chinese (CJK) characters in s. */
    public static int chineseLength(String s) {
        int count = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
                    count++;
                }
            }
        }
        return count;
    }
}
