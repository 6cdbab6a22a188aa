package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes the user back to where the start was going (the main screen or the page a link opened)
 * once a screen put in between, such as the new user's questions, is done.
 */
public class ZYStateRecover {
    public static void recoverState(Activity activity, Intent mainIntent) {
        activity.startActivity(mainIntent);
    }
}
