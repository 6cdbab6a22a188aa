/*
 * Topic name strings that label uploaded log streams, one public static field per kind of event:
 * failures, exceptions, reading time, ad events, user clicks and behavior, and more. Every field
 * except failedSilentTopic is non-final, so any code can reassign it at runtime. Readers see
 * whatever value is current at each access.
 */
package com.dj.guaman.gMgNMgNN;

public class LogTopics {

    public static String  defaultTopic          = "topic";

    public static String  failedEventTopic      = "android.ireader.failed";

    public static String  readTimeRtTopic          = "dj.read.time.rt";

    public static String  realtimeEventTopic      = "android.ireader.realtime.event";

    public static String  localTxtUploadTopic      = "android.ireader.localtxt.upload";

    /**
     * The only final field: as a compile-time constant its value is copied into calling classes at
     * compile time, so changing it requires rebuilding those callers.
     */
    public static final String  failedSilentTopic      = "android.ireader.failed.slient";

    public static String  userClientDataTopic      = "android.ireader.user.clientdata";

    public static String  userExperienceTopic      = "android.ireader.user.experience";

    public static String  clickLogTopic         = "android.ireader.clicklog ";

    public static String  exceptionTopic        = "android.ireader.exception";

    public static String  treaderExceptionTopic = "android.treader.exception";

    public static String  readTimeTopic         = "dj.read.time";

    public static String  localBookRecTopic         = "book.local.rec";

    public static String  commercialAdTopic = "dj.commercial.ad";

    public static String  userFeedbackTopic         = "android.ireader.user.feedback";

    public static String  userBehaviorTopic     = "android.ireader.user.behavior";

    public static String  readingPartyPlayTopic = "app.reading_party.play";

    public static String  userShownTopic = "ireader.user.shown";

    public static String  failedResendTopic = "ireader.failed.resend";

    public static String networkingExceptionTopic = "android.ireader.networking.exception";

    public static String  userClickNrtTopic = "ireader.user.clicknrt";

    public static String  userShownRtTopic = "ireader.user.shown.rt";

    public static String  adShowNrtTopic = "ad.show.nrt";

    public static String  rashPushTopic = "user.rash.push";

    public static String  userClickTopic = "ireader.user.click";

    public static String  treaderUserBehaviorTopic = "android.treader.user.behavior";


    public static String  userBehaviorV2Topic     = "android.ireader.user.behaviorv2";

    public static String toufangTopic = "v6.php.toufang";


    public static String  userAllAppsTopic         = "ireader.user.allapps";

    public static String  userStaticTopic         = "android.ireader.user.static";


}
