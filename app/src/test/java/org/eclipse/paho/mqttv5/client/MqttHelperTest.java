/*
 * Runs the app's MQTT push path end to end under Robolectric against an embedded HiveMQ broker on
 * a free loopback port. Each test calls connect(), which starts the broker, passes its address in
 * the ireader.mqtt system property, records privacy consent and opens the bookshelf screen, then
 * waits until MqttHelper reports a connection. A separate client then publishes to a push topic,
 * and shownTitle() polls the shadow NotificationManager for the title that appeared. stop() closes
 * the activity, the app's connection, the property and the broker after every test.
 */
package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.hivemq.embedded.EmbeddedHiveMQ;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    /**
     * Set by startBroker(); stays null if a test fails before that, which is why stop() checks it.
     */
    private EmbeddedHiveMQ broker;
    /**
     * The bookshelf activity opened by connect(); stop() drives it through pause, stop and
     * destroy.
     */
    private ActivityController<ActivityBookShelf> main;

    /**
     * A push shows once, however often it comes.
     */
    @Test
    public void pushFromBrokerShowsOnce() throws Exception {
        String address = connect();
        byte[] push = "{\"id\":\"p-17\",\"title\":\"新书上架\",\"content\":\"《河边》更新了\"}".getBytes(StandardCharsets.UTF_8);
        // Both copies carry the same id "p-17" and go out on one connection, so the size check
        // below passes only if the second copy adds no notification.
        publish(address, "push/all", new MqttMessage(push), new MqttMessage(push));

        assertEquals("新书上架", shownTitle());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    /** A user who logs in while connected gets the pushes sent to that user. */
    @Test
    public void aUserLoggingInWhileConnectedGetsTheirPushes() throws Exception {
        String address = connect();
        // The login comes after the connection is up, so the user topic has to be subscribed at
        // login rather than at connect.
        AccountTestSupport.loginByPhone("13800000025");
        MqttMessage push = new MqttMessage("{\"id\":\"u-25\",\"title\":\"你的书更新了\"}".getBytes(StandardCharsets.UTF_8));
        // kept by the broker for the user's subscription, which the login makes
        push.setRetained(true);
        publish(address, "push/user/" + Account.getInstance().getUserName(), push);

        assertEquals("你的书更新了", shownTitle());
    }

    /**
     * With consent the start config (the server has a broker) switches the long connection on and
     * the main screen connects to the broker the schedule names; its address.
     */
    private String connect() throws Exception {
        String address = startBroker();
        // The broker address travels in this property; stop() clears it again so it does not carry
        // over to later tests.
        System.setProperty("ireader.mqtt", address);
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        IreaderApplication.getInstance().onConsent();
        main = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        // Polls for up to 10 s, idling the Robolectric main looper on each pass so work posted to
        // the main thread can run; on timeout the assertTrue below fails the test.
        long connecting = System.currentTimeMillis() + 10000;
        while (!MqttHelper.getInstance().isConnected() && System.currentTimeMillis() < connecting) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(MqttHelper.getInstance().isConnected());
        return address;
    }

    private static void publish(String address, String topic, MqttMessage... messages) throws Exception {
        // A second client with its own client id and in-memory persistence stands in for the
        // server that sends pushes.
        MqttClient server = new MqttClient(address, "server", new MemoryPersistence());
        server.connect();
        for (MqttMessage message : messages) {
            server.publish(topic, message);
        }
        server.disconnect();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The title of the first notification shown, within 10 s (and a while for any that follow). */
    private static String shownTitle() throws InterruptedException {
        // Waits up to 10 s for the first notification, then a further 300 ms so a late duplicate
        // is also counted by the caller; returns null if nothing was shown.
        long until = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications()).getAllNotifications().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return shadowOf(notifications()).getAllNotifications().isEmpty() ? null
                : shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @After
    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        MqttHelper.getInstance().disconnect();
        System.clearProperty("ireader.mqtt");
        if (broker != null) {
            // join() blocks until the broker has fully stopped.
            broker.stop().join();
        }
    }

    private String startBroker() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the broker
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path conf = Files.createTempDirectory("hivemq-conf");
        Files.writeString(conf.resolve("config.xml"), "<hivemq><listeners><tcp-listener><port>" + port
                + "</port><bind-address>127.0.0.1</bind-address></tcp-listener></listeners>"
                + "<anonymous-usage-statistics><enabled>false</enabled></anonymous-usage-statistics></hivemq>");
        // Home, config, data and extensions folders are all fresh temporary directories, so no
        // broker state remains from an earlier test.
        System.setProperty("hivemq.home", Files.createTempDirectory("hivemq-home").toString());
        broker = EmbeddedHiveMQ.builder().withConfigurationFolder(conf)
                .withDataFolder(Files.createTempDirectory("hivemq-data"))
                .withExtensionsFolder(Files.createTempDirectory("hivemq-ext")).build();
        broker.start().join();
        return "tcp://127.0.0.1:" + port;
    }
}
