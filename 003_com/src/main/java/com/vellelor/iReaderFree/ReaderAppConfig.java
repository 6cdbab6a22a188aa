/*
 * Holds the app's build settings as constants: string identifiers, comma-joined id lists, sizes
 * stored as doubles, counts and on/off flags, none of them computed or changed at run time. Every
 * field is a static final primitive or String with a constant initializer, so javac copies the
 * value into each class that reads it, and changing a value here means recompiling those readers
 * as well, not just this class.
 */
package com.vellelor.iReaderFree;

public final class ReaderAppConfig {
    public static final String defaultExtra = "";
    public static final String keyA = "YOUR_KEY_A";
    public static final String cipherKey = "YOUR_CIPHER_KEY";
    public static final double widthSmall = 920;
    public static final String channelCode = "qidu";
    public static final String productId = "25240156";
    /**
     * Ids are joined by commas without spaces, so split(",") yields the 27 ids with no trimming;
     * 124010, 124012, 124293 and 124297 also appear in adIdListC.
     */
    public static final String adIdListB = "124003,124004,124005,124007,124006,124008,124009,124010,124012,124014,124019,124020,124259,124261,124262,124275,124285,124286,124287,124288,124289,124290,124291,124293,124297,132548,132584";
    public static final String keyB = "YOUR_KEY_B";
    public static final double heightMedium = 1310;
    public static final String versionName = "7.10.0";
    public static final String shortCode = "ca5a4094";
    public static final String slotIdFive = "193370";
    public static final String appCodeName = "guaman";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * 1111482376 is below 2147483647, so this one still parses as an int.
     */
    public static final String accountIdC = "1111482376";
    public static final String packageName = "com.dj.guaman";
    /**
     * Thirteen digits is beyond the int maximum of 2147483647, so parsing this needs
     * Long.parseLong; Integer.parseInt would throw.
     */
    public static final String accountIdB = "5971902185876";
    public static final double widthLarge = 760;
    /**
     * 557788597931 also exceeds the int range and must be parsed as a long.
     */
    public static final String numericAccountId = "557788597931";
    public static final String configIdA = "34294848";
    public static final String pushAppId = "YOUR_PUSH_APP_ID";
    public static final String environment = "production";
    public static final double heightLarge = 1430;
    public static final String slotIdEight = "1262";
    /**
     * Same text as defaultText, but the two are separate constants, so editing one leaves the
     * other unchanged.
     */
    public static final String unknownLabel = "未知";
    public static final String encodedPublicKey = "rAA761A1/tF+Qo8NBUKOMBObG/Q173yFa718eM8a8fvuAt57W91QHHr5gK7aTfOYPUx9IPeH3oK5IQyJ360VUMv6rwXj+1NIOMtIS1TIZbz+XRznkGpdls8xdOK7WFzoIPwz+8aKX2b8JjGZGTzCr8JVQ4aiLkNqfOHJq/k9DtFo2lT3MtLWejuxL4qzwDxQ61MS0EKyrAvkR/sl1PfUwNL/RrP723p921rUxmRBWM3xwkHPbGToAWvxocbVQdHcxgoRKaOVJQAUr0jFh7o6w3GMUrIfPxafwRgRi4PsVQbiwMSIcqlrxA==";
    /**
     * Six ids; 124298 also appears in adIdListD, while 124301 appears in no other list here.
     */
    public static final String adIdListC = "124301,124298,124012,124010,124293,124297";
    public static final String keyC = "YOUR_KEY_C";
    /**
     * Because this is a constant false, javac may leave out code under if (splashEnabled), so
     * switching it on takes a rebuild of every class that tests it.
     */
    public static final boolean splashEnabled = false;
    public static final String channelName = "dejian";
    public static final double heightSmall = 280;
    public static final String deviceSalt = "YOUR_DEVICE_SALT";
    public static final String thirdPartyAppId = "YOUR_THIRD_PARTY_APP_ID";
    /**
     * Declared double although the value is whole, so passing it to an int or long parameter needs
     * an explicit cast.
     */
    public static final double requestTimeoutMs = 2000;
    public static final String androidIdSalt = "YOUR_ANDROID_ID_SALT";
    /**
     * Same compile-time rule as splashEnabled: readers must be rebuilt after a change.
     */
    public static final boolean rewardEnabled = false;
    public static final String slotIdNine = "10096";
    public static final String sdkVersion = "5.4.8.3";
    public static final String slotIdOne = "496875";
    public static final String slotIdTwo = "132633";
    public static final String deviceCodeSeed = "YOUR_DEVICE_CODE_SEED";
    public static final double widthMin = 320;
    public static final String slotIdSeven = "115931";
    public static final boolean interstitialEnabled = false;
    public static final String shortToken = "208f535d0c";
    /**
     * 31 ids; its first entry, 131131, is also the value of slotIdFour, so the two must be changed
     * together to stay equal.
     */
    public static final String adIdListE = "131131,131132,131139,131143,131144,131145,135201,135313,135697,131179,132777,132860,132861,132862,132876,132877,132878,132859,131174,131172,131790,137171,137172,137174,137175,137176,137177,137178,137179,703095,703195";
    public static final double widthMedium = 500;
    public static final boolean testFlag = false;
    public static final String accountIdD = "5147536";
    public static final String buildType = "publish";
    public static final String sourceCode = "506200011";
    public static final int maxCount = 5;
    /**
     * Three ids, none of which occurs in any other list here.
     */
    public static final String adIdListA = "135985,137180,703174";
    public static final String adAppId = "YOUR_AD_APP_ID";
    public static final String appIdD = "103826239";
    public static final boolean analyticsEnabled = true;
    public static final boolean cacheEnabled = false;
    public static final String adIdListD = "124011,124013,124274,124292,124298,124299";
    public static final String hashSalt = "YOUR_HASH_SALT";
    public static final String appName = "guaman";
    public static final String defaultText = "未知";
    /**
     * Equal to versionCodeAlt; these are separate literals, so updating only one leaves them
     * different.
     */
    public static final int versionCode = 25240356;
    public static final String signKey = "YOUR_SIGN_KEY";
    public static final String platformName = "android_sevenread";
    public static final String regionCode = "A0369";
    public static final int maxRetryCount = 3;
    public static final String slotIdSix = "30074";
    public static final double refreshIntervalSeconds = 30;
    public static final String slotIdEleven = "44066";
    /**
     * 2835800399 is larger than 2147483647, so this id also needs long parsing.
     */
    public static final String sdkNumericId = "2835800399";
    public static final double adHeightLarge = 3335;
    public static final int minSdkLevel = 2;
    public static final String slotIdTen = "10527";
    public static final String placementId = "10018";
    public static final boolean logEnabled = false;
    public static final String appIdE = "840321736";
    public static final boolean bannerEnabled = false;
    public static final double splashHeight = 292;
    public static final String slotIdThree = "10131";
    public static final int versionCodeAlt = 25240356;
    public static final boolean autoLoadEnabled = true;
    /**
     * The L suffix is required because 1761052239268 is outside the int range, and without it the
     * literal would not compile.
     */
    public static final long buildTimestamp = 1761052239268L;
    public static final boolean flagX = false;
    public static final String secondKey = "YOUR_SECOND_KEY";
    /**
     * Same value as the first id in adIdListE.
     */
    public static final String slotIdFour = "131131";
    public static final boolean flagY = true;
}
