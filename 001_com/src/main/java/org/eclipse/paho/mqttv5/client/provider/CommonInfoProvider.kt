/*
 * Supplies MQTT login details, taking the client id from PushSwitch and the username and password
 * from the Account singleton, read anew on each call.
 */
package org.eclipse.paho.mqttv5.client.provider

import com.torbedor.iReader.account.Account
import com.torbedor.iReader.thirdplatform.push.PushSwitch
import org.eclipse.paho.mqttv5.client.IMqttInfoProvider

class CommonInfoProvider : IMqttInfoProvider {
    override fun clientId(): String {
        return PushSwitch.getSelrerixCid()
    }

    /**
     * The password is the account's getZyeid value.
     */
    override fun password(): String {
        return Account.getInstance().getZyeid()
    }

    override fun username(): String {
        return Account.getInstance().getUserName()
    }
}
