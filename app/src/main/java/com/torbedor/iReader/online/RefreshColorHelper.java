package com.torbedor.iReader.online;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

/**
 * The colours of the pull-to-refresh spinner of the online lists.
 */
public class RefreshColorHelper {

    public static int[] getColorSchemeColors() {
        return new int[]{APP.getAppContext().getResources().getColor(R.color.message_refresh_color)};
    }
}
