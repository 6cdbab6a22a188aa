package com.torbedor.iReader.cloud3.vo;

import android.view.View;

/**
 * Told when a cloud book row's status control is tapped.
 */
public interface ICloudBookStatus {
    void onEventChangeStatus(View v);
}
