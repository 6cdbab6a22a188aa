/*
 * Wraps a plugin page class with its arguments and turns it into either an Intent for an Activity
 * or a fragment instance, handing the same Bundle on as extras or as fragment arguments.
 */
package com.torbedor.iReader.plugin.dync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** The page of an installed plugin that an address opens: an Activity (type 1) or a fragment (type 2). */
public class PluginTarget {
    public final int type;
    public final Class<?> targetClass;
    private final Bundle arguments;

    public PluginTarget(int type, Class<?> targetClass, Bundle arguments) {
        this.type = type;
        this.targetClass = targetClass;
        this.arguments = arguments;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, targetClass);
        // Null arguments leave the intent without extras.
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    public BaseFragment createFragment() {
        // targetClass must extend BaseFragment, or the cast throws.
        return (BaseFragment) Fragment.instantiate(APP.getAppContext(), targetClass.getName(), arguments);
    }
}
