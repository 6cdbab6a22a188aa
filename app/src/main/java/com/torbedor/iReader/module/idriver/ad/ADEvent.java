package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONException;

/**
 * Analytics events of the ad entrances shown to the user: the reward-video button, the ad wall and
 * the third-style ad wall.
 */
public class ADEvent {

    public static void adEvent2VideoEntrance(String entrance) {
        adEvent2VideoEntrance(EventBuild.createEventBuild().set_entrance(entrance));
    }

    public static void adEvent2VideoEntrance(EventBuild build) {
        send("video_entrance_show", build);
    }

    public static void adEvent2AdWallEntrance(String entrance) {
        adEvent2AdWallEntrance(EventBuild.createEventBuild().set_entrance(entrance));
    }

    public static void adEvent2AdWallEntrance(EventBuild build) {
        send("ad_wall_entrance_show", build);
    }

    public static void adEvent2AdWall3Entrance(EventBuild build) {
        send("ad_wall3_entrance_show", build);
    }

    private static void send(String eventName, EventBuild build) {
        try {
            MineRely.sensorsTrackNoReplace(eventName, build.toJson());
        } catch (JSONException e) {
            // not reached: strings are always accepted
        }
    }
}
