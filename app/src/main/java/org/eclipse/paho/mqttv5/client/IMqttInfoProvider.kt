package org.eclipse.paho.mqttv5.client

/**
 * What the push long connection (MqttHelper) logs in with: its client id, user name and password,
 * read anew at each connect.
 */
interface IMqttInfoProvider {
    fun clientId(): String

    fun username(): String

    fun password(): String
}
