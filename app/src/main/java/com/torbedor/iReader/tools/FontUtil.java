package com.torbedor.iReader.tools;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/** The reading font kept in the settings. */
public class FontUtil {

    /** A kept font whose file is gone (deleted, or on a removed card) falls back to the default. */
    public static void fixUseFontShowName() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        String family = config.mFontFamily;
        if (family != null && family.indexOf('/') >= 0 && !FILE.isExist(family)) {
            config.changeFontFamily(null);
        }
    }
}
