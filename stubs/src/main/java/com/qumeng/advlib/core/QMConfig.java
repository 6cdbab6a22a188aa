/*
 * Stand-in for the Qumeng (QM) ad SDK: start options.
 */
package com.qumeng.advlib.core;

import android.content.Context;

public class QMConfig {
    Context context;
    QMCustomControl customControl;
    String versionName;

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final QMConfig config = new QMConfig();

        public Builder customControl(QMCustomControl control) {
            config.customControl = control;
            return this;
        }

        public Builder versionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public QMConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
