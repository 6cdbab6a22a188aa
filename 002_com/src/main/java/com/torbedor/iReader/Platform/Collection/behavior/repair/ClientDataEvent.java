/*
 * Upload task named "client" that takes its queue from UserCenterEventManager.initQueue(). After a
 * successful upload it reads the cache file and saves the returned string in SPHelperTemp under
 * CLIENT_DATA_SIGN_KEY; a failed upload changes nothing.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

public class ClientDataEvent extends BaseUploadTask {

    public ClientDataEvent() {
        super("client", UserCenterEventManager.initQueue());
    }

    @Override
    protected void onUploadSuccess() {
        LOG.d("ClientData Upload success");
        String sign = UserCenterEventManager.readCacheFile(BEvent.getAppContext());
        SPHelperTemp.getInstance().setString(RepairConfig.CLIENT_DATA_SIGN_KEY, sign);
    }

    @Override
    protected void onUploadFail() {

    }
}
