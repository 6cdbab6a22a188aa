/*
 * Loads an ad SDK core through SdkCoreLoader and records whether the load worked. initialize
 * builds a default QMConfig from a context and passes it to loadSdk. loadSdk gives the loader a
 * provider that supplies the version strings, the vendor name and a map from local classes to
 * remote implementation class names. Readiness depends on two shared static values, the ready flag
 * and the saved class loader.
 */
package com.dj.qinxian.sdkbridge;

import android.content.Context;

import com.dj.qinxian.sdkcore.SdkConfigProvider;
import com.dj.qinxian.sdkcore.SdkCoreLoader;
import com.qumeng.advlib.common.d;
import com.qumeng.advlib.core.IADBrowser;
import com.qumeng.advlib.core.IInciteAd;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core._factory;
import com.qumeng.advlib.core.b;
import com.qumeng.advlib.ui.banner.Banner;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkInitializer {

    public static final String adVersion = "3.473";
    public static final String coreVersion = "12.439";
    public static final String vendorName = "qumeng";

    /**
     * This is null until the first successful loadSdk. A later failed load leaves it unchanged.
     */
    private static volatile ClassLoader classLoader;
    /**
     * Every loadSdk call overwrites this flag, including calls that fail.
     */
    private static volatile boolean ready;
    private static AtomicInteger refCount;
    private static String cachedVersion;

    static {
        // Publish the bundled versions to the ad library
        d.c = "12.439";
        // These literals are the same as coreVersion and adVersion, and they are assigned when the
        // class is first loaded.
        d.d_3 = "3.473";
        classLoader = null;
        refCount = new AtomicInteger(0);
    }

    public static boolean initialize(Context context) {

        // The builder gets only the context, so every other setting keeps its default.
        QMConfig config = new QMConfig.Builder().build(context);
        return loadSdk(config);
    }

    public static String getLibVersion() {
        try {
            // The field is read from a class looked up at runtime rather than from a compile-time
            // reference.
            Class<?> initClass = com.qumeng.advlib.common.b.c().b(b.class);
            Field field = initClass.getDeclaredField("aisdk_lib_version");
            field.setAccessible(true);
            Object v = field.get(null);
            // A missing field, an exception or a value that is not a String, such as an Integer,
            // all end up returning the empty string.
            if (v instanceof String) {
                return (String) v;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isReady() {
        // Both checks are needed because after a failed reload, ready is false while classLoader
        // still holds the earlier loader.
        return classLoader != null && ready;
    }

    private static boolean checkAssets(QMConfig config) {
        try {
            config.getContext().getAssets().open("universal_temp");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean loadSdk(QMConfig config) {
        // The result comes straight from the core loader, fed with this class's versions and class
        // map. A loaded core is kept with the class loader its classes were found in, the context's.
        ready = SdkCoreLoader.load(config, new SdkConfigProvider() {
            @Override
            public String getLibVersion() {
                return SdkInitializer.getLibVersion();
            }

            // Maps local interfaces to their remote implementation class names
            @Override
            public Map<Class, String> getClassMap() {
                // LinkedHashMap keeps the entries in the order they are put below, so iterating
                // the map follows that order.
                Map<Class, String> map = new LinkedHashMap<>();
                map.put(_factory.class, "com.qumeng.advlib.__remote__.core.ICliFactory");
                map.put(Banner.class, "com.qumeng.advlib.__remote__.ui.banner._imp_adbanner");
                map.put(IADBrowser.class, "com.qumeng.advlib.__remote__.ui.front._imp_adbrowser");
                map.put(IInciteAd.class, "com.qumeng.advlib.__remote__.ui.front._imp_inciteadactivity");
                map.put(IMultiAdRequest.class, "com.qumeng.advlib.__remote__.core.MultiAdRequest");
                map.put(IMultiAdObject.class, "com.qumeng.advlib.__remote__.core.MultiAdObject");
                map.put(b.class, "com.qumeng.advlib.__remote__.__bootstrap__.LibInit");
                return map;
            }

            @Override
            public String getAdVersion() {
                return adVersion;
            }

            @Override
            public String getVendorName() {
                return vendorName;
            }

            @Override
            public String getCoreVersion() {
                return coreVersion;
            }
        });
        // The class loader is saved only on success, so a failure never clears one saved earlier.
        if (ready) {
            classLoader = config.getContext().getClassLoader();
        }
        return ready;
    }

    public static ClassLoader getClassLoader() {
        // Returns null until some loadSdk call has succeeded.
        return classLoader;
    }
}
