/*
 * Skips the Ks SDK's receiver register and unregister calls when the device channel appears in the
 * tt_toufang_channel string resource, and runs them otherwise. Both use the same test, so on a
 * matching channel neither runs and they stay paired.
 */
package com.zalmevel;

import com.dj.muxiang.R;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group("KSReceiveProxy")
public class KsReceiverProxy {

    private static final String TAG = "KSReceiveProxy";

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.app.b")
    @TargetMethod(methodName = "DD")
    public void registerReceiver() {
        String appString = APP.getString(R.string.tt_toufang_channel);
        // contains is a substring test. A resource of "a,b" matches channel "b", and an empty
        // channel always matches, so both calls are skipped.
        if (appString.contains(Device.getChannel())) {
            LOG.E(TAG, "registerReceiver - ");
            return;
        }
        Origin.callVoid();
    }


    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.app.b")
    @TargetMethod(methodName = "DC")
    public void unregisterReceiver() {
        String appString = APP.getString(R.string.tt_toufang_channel);
        if (appString.contains(Device.getChannel())) {
            LOG.E(TAG, "registerReceiver - ");
            return;
        }
        Origin.callVoid();
    }

}
