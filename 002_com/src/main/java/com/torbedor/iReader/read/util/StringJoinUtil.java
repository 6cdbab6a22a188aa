/*
 * Joins strings with a separator, dropping null and empty entries so that no doubled or trailing
 * separators appear.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.List;

public class StringJoinUtil {

    /**
     * 字符串拼接方法，忽略为空时候的符号
     *
     * @param separator 分隔符，比如逗号
     * @param list      字符串列表
     * @return 拼接字符串，如果list都为''或者null，则返回""
     */

    public static String joinNonEmpty(String separator, List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (String str : list) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            // The separator goes before every kept item except the first: a, empty, null, b joined
            // with a comma gives a,b, and a list of only empty items gives an empty string.
            if (!isFirst) {
                stringBuilder.append(separator);
            }
            stringBuilder.append(str);
            if (isFirst) {
                isFirst = false;
            }
        }
        return stringBuilder.toString();
    }
}
