package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Bundle;
import android.text.TextUtils;

/** The listening reservoir: tasks that store up listening minutes, as the ad config gives them. */
public class ReservoirManager {

    /** The ad config carries reservoir tasks. */
    public static boolean isSupportReservoir(Bundle bundle) {
        return bundle != null && !TextUtils.isEmpty(bundle.getString("param_tts_reservoir_task", ""));
    }
}
