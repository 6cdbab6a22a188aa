/*
 * Stand-in for the Volcengine metasec (security) SDK, whose names are obfuscated: its command
 * entry. 67108867 reads the token, 67108868 and 67108869 switch the token service on and off.
 */
package com.volcengine.mobsecBiz.matrix;

import java.util.UUID;

public class pgla {
    private static boolean sActive;
    private static String sToken;

    public static synchronized Object a(int command, int arg, long value, Object extra1, Object extra2) {
        switch (command) {
            case 67108867:
                return sActive ? sToken : null;
            case 67108868:
                if (!sActive) {
                    sActive = true;
                    sToken = UUID.randomUUID().toString();
                }
                return null;
            case 67108869:
                sActive = false;
                sToken = null;
                return null;
            default:
                return null;
        }
    }
}
