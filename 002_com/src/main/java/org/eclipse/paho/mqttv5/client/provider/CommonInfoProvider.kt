/*
 * Supplies the MQTT client's connect credentials: the client id from PushAliasUtil, and the
 * password and user name from the current Account, read on each call.
 */
package org.eclipse.paho.mqttv5.client.provider

import com.torbedor.iReader.account.Account
import com.torbedor.iReader.thirdplatform.push.PushAliasUtil
import org.eclipse.paho.mqttv5.client.IMqttInfoProvider

class CommonInfoProvider : IMqttInfoProvider {

    override fun clientId(): String {
        return PushAliasUtil.getSelrerixCid()
    }

    override fun password(): String {
        return Account.getInstance().getZyeid()
    }

    override fun username(): String {
        return Account.getInstance().getUserName()
    }

}
