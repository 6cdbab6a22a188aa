/*
 * Stand-in for the QA test tool's ad-id override: in a shipped app no test id is switched on.
 */
package com.cy.library.test_tools.dialog.appid;

public class AppId {
    public static final Entry Sigmob = new Entry();
    public static final Entry FL = new Entry();

    /** One platform's test id; isEnable says whether QA switched it on. */
    public static class Entry {
        public boolean isEnable;
        public String testId;
        public String testKey;
    }
}
