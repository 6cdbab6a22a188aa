/*
 * Keeps one MQTT client per process, driven by a periodic schedule request: schedule fetches the
 * broker and topic list, reuses the live connection when both match the last success, and
 * otherwise tears it down and connects and subscribes anew. The broker, topic list and client are
 * shared state; schedule, disconnect and the account callback's reset of the topic list all lock
 * the instance. Each schedule call re-arms the next one through the main application handler,
 * which hands the work back to the thread pool. Incoming messages go straight from the per-topic
 * listeners to onPush.
 */
package org.eclipse.paho.mqttv5.client

import com.dj.qinxian.qXqNNNXN.PushIdFilter
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.thirdplatform.push.PushChannel
import com.torbedor.iReader.thirdplatform.push.PushManager
import com.torbedor.iReader.threadpool.ThreadPoolManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.net.AbsHttpChannel
import com.torbedor.net.HttpChannel
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.client.provider.CommonInfoProvider
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.MqttSubscription
import org.eclipse.paho.mqttv5.common.packet.MqttProperties
import org.json.JSONObject

/**
 * The push long connection (MQTT 5). init2schedule asks the backend's schedule for the broker and
 * the topics, connects with the account (CommonInfoProvider) and shows each message whose id was
 * not seen yet (PushIdFilter) as a notification. The schedule is asked again every
 * init_config_schedule_req_interval seconds (from the start-up config), and when another account
 * is put in place while connected: the user's topics and login follow the account.
 */
class MqttHelper private constructor(private val infoProvider: IMqttInfoProvider) : MqttCallback,
    IAccountChangeCallback {
    /**
     * client, broker and subscribed describe the last successful connection and are what schedule
     * compares against before reconnecting.
     */
    private var client: MqttClient? = null
    private var broker: String? = null
    private var subscribed: String? = null
    /**
     * A single Runnable instance, so removeCallbacks in nextSchedule can find and drop the pending
     * run before posting a new one.
     */
    private val nextScheduleTask = Runnable { init2schedule() }

    companion object {
        private const val TAG = "MQTT_MqttHelper"

        @Volatile
        private var sInstance: MqttHelper? = null

        @JvmStatic
        fun getInstance(): MqttHelper {
            // Double-checked locking on the volatile field; the account callback is registered
            // once, when the instance is created.
            return sInstance ?: synchronized(this) {
                sInstance ?: MqttHelper(CommonInfoProvider()).also {
                    sInstance = it
                    Account.getInstance().addAccountChangeCallback(it)
                }
            }
        }

        /** Starts the long connection: asks the schedule now, and again at its interval. */
        @JvmStatic
        fun init2schedule() {
            // Runs schedule on the thread pool, so the blocking HTTP call and the connect never
            // run on the caller's thread.
            ThreadPoolManager.execute2 { getInstance().schedule() }
        }
    }

    /** Asks the schedule and connects to the broker it names; returns whether it is connected. */
    @Synchronized
    fun schedule(): Boolean {
        // Stays null unless the channel reports a finished string; a failed request leaves it null
        // and schedule returns false.
        var reply: String? = null
        val channel = HttpChannel()
        channel.setOnHttpEventListener { _, what, data ->
            if (what == AbsHttpChannel.EVENT_ON_FINISH_STRING) reply = data as String?
        }
        channel.getUrlStringSync(URL.appendURLParam(URL.URL_MQTT_SCHEDULE), null)
        // Re-armed before the reply is checked, so a failed or rejected request still schedules
        // the next attempt.
        nextSchedule()
        val body = try {
            // A missing reply, non-JSON text, a code other than 0 or a missing body all return
            // false without disconnecting, so an existing connection survives a bad schedule
            // reply.
            JSONObject(reply ?: return false).takeIf { it.optInt("code", -1) == 0 }?.optJSONObject("body")
        } catch (e: Exception) {
            null
        } ?: return false
        val address = body.optString("broker")
        val topics = body.optJSONArray("topics")
        // An empty broker or no topic list drops the current connection.
        if (address.isEmpty() || topics == null) {
            disconnect()
            return false
        }
        // Topics are compared as JSON text, so the same topics in another order count as a change
        // and cause a reconnect.
        if (address == broker && topics.toString() == subscribed && client?.isConnected == true) {
            return true
        }
        disconnect()
        return try {
            val mqtt = MqttClient(address, infoProvider.clientId(), MemoryPersistence())
            // Set before connect so that the failure path's disconnect also closes a half-built
            // client.
            client = mqtt
            val options = MqttConnectionOptions()
            options.userName = infoProvider.username()
            options.password = infoProvider.password().toByteArray()
            options.isAutomaticReconnect = true
            mqtt.setCallback(this)
            mqtt.connect(options)
            // Every topic is subscribed at QoS 1; the topic array and listener array have the same
            // length.
            val subscriptions = Array(topics.length()) { MqttSubscription(topics.getString(it), 1) }
            val listeners = Array<IMqttMessageListener>(topics.length()) { IMqttMessageListener { _, m -> onPush(m) } }
            mqtt.subscribe(subscriptions, listeners)
            // Recorded only after connect and subscribe both succeed, so a failure leaves nothing
            // that the reuse check could match.
            broker = address
            subscribed = topics.toString()
            true
        } catch (e: MqttException) {
            LOG.E(TAG, "connect $address: $e")
            disconnect()
            false
        }
    }

    private fun nextSchedule() {
        val seconds = SPHelperTemp.getInstance().getInt("init_config_schedule_req_interval", 0)
        if (seconds > 0) {
            val handler = IreaderApplication.getInstance().handler
            handler.removeCallbacks(nextScheduleTask)
            // Seconds to milliseconds as a Long, for example 300 becomes 300000; an interval of 0
            // or less stops the periodic requests.
            handler.postDelayed(nextScheduleTask, seconds * 1000L)
        }
    }

    /** A push: {"id", "title", "content", "url"}; an id seen among the last ones is dropped. */
    private fun onPush(message: MqttMessage) {
        try {
            // Malformed or non-JSON payloads throw here and are only logged below.
            val push = JSONObject(String(message.payload, Charsets.UTF_8))
            val id = push.optString("id")
            if (!PushIdFilter.isDuplicate(id)) {
                return
            }
            // The notification id is the hash of the push id string, so equal ids give equal
            // notification ids.
            PushManager.getInstance().showNotification(id.hashCode(), PushChannel.TYPE_PUSH,
                push.optString("title"), push.optString("content"), push.optString("url"))
        } catch (e: Exception) {
            LOG.e("MQTT push", e)
        }
    }

    fun isConnected(): Boolean = client?.isConnected == true

    override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean = false

    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        if (isConnected()) ThreadPoolManager.execute2 {
            // Clearing subscribed makes the reuse check fail, so schedule reconnects with the new
            // account's login and topics.
            synchronized(this) { subscribed = null }
            schedule()
        }
        return false
    }

    @Synchronized
    fun disconnect() {
        val mqtt = client ?: return
        // State is cleared before closing, so a failing close still leaves the helper
        // disconnected; with broker null, the stale subscribed value cannot match.
        client = null
        broker = null
        try {
            try {
                // A clean disconnect is tried first and, if it throws, a forced one; close runs
                // after either.
                if (mqtt.isConnected) mqtt.disconnect()
            } catch (e: MqttException) {
                LOG.e("MQTT disconnect", e)
                mqtt.disconnectForcibly()
            }
            mqtt.close()
        } catch (e: MqttException) {
            LOG.e("MQTT disconnect", e)
        }
    }

    override fun disconnected(response: MqttDisconnectResponse?) {
        LOG.E(TAG, "disconnected: ${response?.reasonString}")
    }

    override fun mqttErrorOccurred(exception: MqttException?) {
        LOG.E(TAG, "error: $exception")
    }

    /**
     * Messages reach onPush through the listeners given to subscribe, so nothing is handled here.
     */
    override fun messageArrived(topic: String?, message: MqttMessage?) {
    }

    override fun deliveryComplete(token: IMqttToken?) {
    }

    /**
     * With automatic reconnect on, this also logs each reconnect the client makes by itself.
     */
    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        LOG.E(TAG, "connected to $serverURI, reconnect $reconnect")
    }

    override fun authPacketArrived(reasonCode: Int, properties: MqttProperties?) {
    }
}
