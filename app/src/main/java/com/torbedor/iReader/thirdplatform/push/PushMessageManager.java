package com.torbedor.iReader.thirdplatform.push;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread badges of the message centre's groups that pushed messages raise: a group's badge is
 * set (to 0 once its messages are read).
 */
public class PushMessageManager {

    private static final PushMessageManager INSTANCE = new PushMessageManager();

    private final Map<String, Integer> mBadges = new HashMap<>();

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMessageBadge(int count, String groupType) {
        mBadges.put(groupType == null ? "" : groupType, Math.max(0, count));
    }
}
