/*
 * Holds the string names used as request parameters and response fields for idea and bookmark
 * data, plus a few fixed integer codes. IdeaLoader builds its list and post URLs from bookIdKey,
 * chapterIdsKey, userKey, timestampKey, signKey, fetchDataKey, chapterIdParamKey, sizeKey,
 * valueKey and pageKey, so changing one of those values changes the parameter name those requests
 * send.
 */
package com.torbedor.iReader.idea;

/**
 * 云书签相关的 key
 */
public class IdeaKeys {

    public static final String uniqCheckKey = "uniq_check";
    public static final String contentKey = "content";
    public static final String markTimeKey = "marktime";
    public static final String isAuthorKey = "is_author";
    public static final String topicIdKey = "topic_id";
    public static final String circleIdKey = "circle_id";
    public static final String likeNumKey = "like_num";
    public static final String likedKey = "liked";
    public static final String isVipKey = "isVip";
    public static final String levelKey = "level";
    public static final String avatarFrameKey = "avatarFrame";
    public static final String iconKey = "icon";
    public static final String queryTypeKey = "queryType";
    public static final String bookIdKey = "bookId";
    public static final String fetchDataKey = "fetchData";
    public static final String chapterIdsKey = "chapterIds";
    public static final String uuidsKey = "uuids";
    public static final String sizeKey = "size";
    public static final String pageKey = "page";
    public static final String stepKey = "step";
    public static final String startChapterIdKey = "startChapterId";
    public static final String timestampKey = "timestamp";
    /**
     * IdeaLoader reads timestampKey and signKey back out of the map it hands to
     * PluginRely.addSignParam, so these names must match the entries that call puts into the map.
     */
    public static final String signKey = "sign";
    public static final String notesTypeKey = "notesType";

    /**
     * The short value "usr" is the parameter that carries the Account user name in both the idea
     * list request and the post request.
     */
    public static final String userKey = "usr";
    public static final String userInfoKey = "user_info";
    public static final String userObjKey = "user";
    public static final String avatarKey = "avatar";
    public static final String nickKey = "nick";
    public static final String nickNameKey = "nick_name";

    public static final String summaryKey = "summary";


    public static final String bodyKey = "body";
    public static final String codeKey = "code";
    public static final String dataKey = "data";
    public static final String msgKey = "msg";

    public static final int noValue = -9999;

    public static final String remarkKey = "remark";
    public static final String chapterNameKey = "chaptername";
    public static final String positionStartKey = "positionstart";
    public static final String positionEndKey = "positionend";
    public static final String uniqueCheckKey = "uniquecheck";

    public static final String cdnKey = "cdn";
    public static final String accessTypeKey = "access_type";

    public static final String floorKey = "floor";
    public static final String chapterIdKey = "chapterId";
    /**
     * Same string as chapterIdKey, so the two are interchangeable as map keys: a value put under
     * one replaces a value put under the other.
     */
    public static final String chapterIdParamKey = "chapterId";
    /**
     * Resolves to the same name as stepKey.
     */
    public static final String stepKey2 = "step";
    public static final String scaleKey = "scale";
    public static final String valueKey = "value";

    public static final String chapterCountsKey = "chapter_counts";
    public static final String startKey = "start";

    public static final int codeZero = 0;
    public static final int codeOne = 1;
    public static final int codeTwo = 2;


    public static final int queryTypeTwo = 2;
    public static final int modeOne = 1;
    public static final int modeTwo = 1;
    public static final int valueZero = 0;
}
