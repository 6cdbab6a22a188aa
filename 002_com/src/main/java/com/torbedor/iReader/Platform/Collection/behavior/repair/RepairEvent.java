/*
 * One log event with a scene, a topic and a JSON string payload, which toLogLine turns into one
 * tab-separated line. Constructors take the payload either as a ready JSON string or as a string
 * map that mapToJson converts. Plugin name and version are set only by the six-argument
 * constructors and reach output only for the ad scenes. Each line also carries a JSON of user,
 * device, network and app fields gathered when the line is built.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.util.NetworkStateUtils;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairEvent extends BaseEvent {
    private int scene;
    private String topic;
    private String data;
    private String pluginName;
    private String pluginVersion;

    /**
     * Leaves pluginName and pluginVersion null, so ad-scene lines report "unKnow" for both.
     */
    public RepairEvent(String eventType, int scene, String topic,
                       String jsonStrData) {
        super(eventType);
        this.topic = topic;
        this.data = jsonStrData;
        this.scene = scene;
    }

    public RepairEvent(String eventType, int scene, String topic,
                       Map<String, String> map) {
        super(eventType);
        this.topic = topic;
        this.data = mapToJson(map);
        this.scene = scene;
    }

    public RepairEvent(String eventType, int scene, String topic,
                       Map<String, String> map, String pluginName, String pluginVersion) {
        super(eventType);
        this.scene = scene;
        this.topic = topic;
        this.data = mapToJson(map);
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    public RepairEvent(String eventType, int scene, String topic,
                       String jsonStrData, String pluginName, String pluginVersion) {
        super(eventType);
        this.scene = scene;
        this.topic = topic;
        this.data = jsonStrData;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    /**
     * Drops entries with a null or empty key or a null value, so {a=1, ""=x, b=null} becomes
     * {"a":"1"}. A null or empty map gives "{}", and any exception also falls back to "{}".
     */
    private String mapToJson(Map<String, String> map) {
        try {
            JSONObject json = new JSONObject();
            if (map != null && !map.isEmpty()) {
                Iterator<Map.Entry<String, String>> iter = map.entrySet()
                        .iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        json.put(key, value);
                    }
                }
            }
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Values are read at call time, not when the event was created, so ts and the network fields
     * describe the moment the queue flushes.
     */
    private String buildPublicParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", Account.getInstance().getUserName());
            json.put("device_id", UserCenterEventManager.getDeviceId(BEvent.getAppContext()));
            json.put("inner_version", Device.APP_UPDATE_VERSION);
            json.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
            json.put("network_type", NetworkStateUtils.getNetworkState(BEvent.getAppContext()).name());
            json.put("channel_id", Device.CUSTOMER_ID);
            json.put("app_platform", "501656");
            json.put("ts", "" + System.currentTimeMillis());
            json.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            json.put("version_code", String.valueOf(90000256));
            json.put("os_ver", DeviceInfor.mAndroidVersion);
            json.put("os_type", "android");
            json.put("app_package", "com.dj.qinxian");
            json.put("screen_size", UserCenterEventManager.getScreenSize(BEvent.getAppContext()));
            json.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            json.put("oper_sys_rom", DeviceInfor.getRomId());
            json.put("android_id", DeviceInfor.getAndroidId());
            json.put("oaid", DeviceInfor.getOaid());
            // Only scenes 6 and 7 carry plugin fields; a null or empty name or version is written
            // as "unKnow".
            if (scene == EventConfig.SCENE_AD_SHOW || scene == EventConfig.SCENE_AD_SHOW_AB) { // 广告场景上传插件信息
                if (!TextUtils.isEmpty(pluginName)) {
                    json.put("plugin_name", pluginName);
                } else {
                    json.put("plugin_name", "unKnow");
                }
                if (!TextUtils.isEmpty(pluginVersion)) {
                    json.put("plugin_ver", pluginVersion);
                } else {
                    json.put("plugin_ver", "unKnow");
                }
            }
            return json.toString();
        } catch (JSONException e) {
            LOG.e("buildPublicParams fail::", e);
            return "";
        }
    }

    @Override
    public String toLogLine() {
        // The time uses the default time zone and is taken when the line is built; with a cache
        // size above 1, that can be later than the enqueue.
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(System.currentTimeMillis());
        // Both branches build the same four fields: time, topic, public parameters and data,
        // separated by tabs.
        if (scene == EventConfig.SCENE_BOOKSTORE_SHOW || scene == EventConfig.SCENE_COLLECT_APP || scene == EventConfig.SCENE_REALTIME_REPAIR || scene == EventConfig.SCENE_AD_SHOW) {
            StringBuilder str = new StringBuilder();
            str.append(ts).append("\t");
            // topic and data are appended unescaped, so a tab or line break in them shifts the
            // fields or splits the line.
            str.append(topic).append("\t");
            str.append(buildPublicParams()).append("\t");
            str.append(data);
            return str.toString();
        } else {
            StringBuilder str = new StringBuilder();
            str.append(ts).append("\t");
            str.append(topic).append("\t");
            str.append(buildPublicParams()).append("\t");
            str.append(data);
            return str.toString();
        }
    }

    @Override
    JSONObject toJson() {
        return null;
    }
}
