/*
 * Shared table of parameter key strings and small int codes: kinds, on/off flags, modes and a
 * sentinel value. It holds no state or logic, and callers read the fields as compile-time
 * constants.
 */
package com.torbedor.iReader.idea;

public class ParamKeys {
    /**
     * The KIND values are 0, 1 and 2, declared out of numeric order. KIND_ZERO and FLAG_OFF are
     * both 0, so an int on its own does not show which group it came from.
     */
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_ZERO = 0;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final String PAGE = "page";
    public static final String SIZE = "size";
    public static final String USER = "user";
    public static final String USER_INFO = "user_info";
    public static final String NICK_NAME = "nick_name";
    public static final String ICON = "icon";
    public static final String BOOK_ID = "bookId";
    public static final String CHAPTER_ID = "chapterId";
    public static final String CHAPTER_IDS = "chapterIds";
    public static final String QUERY_TYPE = "queryType";
    public static final String LEVEL = "level";
    public static final String CODE = "code";
    public static final String CDN = "cdn";
    /**
     * Numerically equal to KIND_TWO, and MODE_ONE equals KIND_ONE.
     */
    public static final int MODE_TWO = 2;
    public static final int MODE_ONE = 1;
    public static final String FETCH_DATA = "fetchData";
    /**
     * Negative sentinel marking an invalid value; any real value of -9999 cannot be told apart
     * from it.
     */
    public static final int INVALID_VALUE = -9999;
    public static final String MSG = "msg";
    public static final String NICK = "nick";
    public static final String LIKE_NUM = "like_num";
    public static final String LIKED = "liked";
    public static final String VALUE = "value";
    public static final String START = "start";
    /**
     * Key strings are case-sensitive and mix styles: these are lowercase run together, while
     * others are camelCase or snake_case. A key must therefore match character for character.
     */
    public static final String POSITION_START = "positionstart";
    public static final String POSITION_END = "positionend";
    public static final String BODY = "body";
    public static final String REMARK = "remark";
    public static final String MARK_TIME = "marktime";
    public static final String CHAPTER_NAME = "chaptername";
    /**
     * Same string as CHAPTER_ID, so both constants address the same map entry or field.
     */
    public static final String NOTE_CHAPTER_ID = "chapterId";
    public static final String NOTES_TYPE = "notesType";
    public static final String UNIQUE_CHECK = "uniquecheck";
    public static final String AVATAR = "avatar";
    /**
     * Holds "step", the same string as STEP, so the two are interchangeable.
     */
    public static final String STEP_PARAM = "step";
    public static final String TOPIC_ID = "topic_id";
    public static final String AVATAR_FRAME = "avatarFrame";
    public static final String UUIDS = "uuids";
    public static final String CHAPTER_COUNTS = "chapter_counts";
    public static final String SUMMARY = "summary";
    public static final String DATA = "data";
    public static final String ACCESS_TYPE = "access_type";
    public static final String SCALE = "scale";
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timestamp";
    public static final String STEP = "step";
    public static final String CONTENT = "content";
    public static final String CIRCLE_ID = "circle_id";
    public static final String START_CHAPTER_ID = "startChapterId";
    public static final String IS_VIP = "isVip";
    /**
     * Differs from UNIQUE_CHECK ("uniquecheck"), so the two are separate keys despite their
     * similar names.
     */
    public static final String UNIQ_CHECK = "uniq_check";
    public static final String IS_AUTHOR = "is_author";
    public static final String FLOOR = "floor";
    /**
     * "usr" is a different key from USER ("user").
     */
    public static final String USR = "usr";
}
