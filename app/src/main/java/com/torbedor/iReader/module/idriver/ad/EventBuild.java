/*
 * Collects the fields of one ad-entrance event through chained setters and turns them into a JSON
 * object with snake_case keys. createEventBuild starts a chain, each set_ call returns the same
 * object, and toJson, visible only inside the package, reads the values as they are at call time.
 */
package com.torbedor.iReader.module.idriver.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values of one ad-entrance event, set one by one and sent by ADEvent.
 */
public class EventBuild {
    private String entrance;
    private String scene;
    private String style1;
    private String rewardType;
    private String rewardAmount;

    public static EventBuild createEventBuild() {
        return new EventBuild();
    }

    /** The styles an ad-wall entrance is drawn in: 1 and 2. */
    public static boolean isValidStyle1Value(int style1) {
        // Checks the int form of a style; set_style1 takes any string and does not call this.
        return style1 == 1 || style1 == 2;
    }

    public EventBuild set_entrance(String entrance) {
        this.entrance = entrance;
        return this;
    }

    public EventBuild set_scene(String scene) {
        this.scene = scene;
        return this;
    }

    public EventBuild set_style1(String style1) {
        this.style1 = style1;
        return this;
    }

    public EventBuild set_reward_type(String rewardType) {
        this.rewardType = rewardType;
        return this;
    }

    public EventBuild set_reward_amount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }

    JSONObject toJson() throws JSONException {
        // A field never set is null, and JSONObject.put with a null value leaves the key out, so
        // unset values are missing rather than sent as null.
        JSONObject json = new JSONObject();
        json.put("entrance", entrance);
        json.put("scene", scene);
        json.put("style1", style1);
        json.put("reward_type", rewardType);
        json.put("reward_amount", rewardAmount);
        return json;
    }
}
