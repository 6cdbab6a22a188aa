/*
 * Collects string keys for request parameters and response fields used by the idea and comment
 * code, plus a few named int constants. ChapterCommentDialog uses USR, CHAPTER_ID and CONTENT when
 * it builds its request map.
 */
package com.torbedor.iReader.idea;

public class IdeaKeys {

	public static final String SIGN = "sign";
	public static final String TIMESTAMP = "timestamp";

	public static final String PAGE = "page";
	public static final String CIRCLE_ID = "circle_id";
	/**
	 * ChapterCommentDialog uses this both as the user-name parameter key and as the extra argument
	 * to Util.getUrledParamStr.
	 */
	public static final String USR = "usr";

	public static final String FETCH_DATA = "fetchData";
	public static final String BOOK_ID = "bookId";
	public static final String CHAPTER_IDS = "chapterIds";
	public static final String USER = "user";
	public static final String AVATAR = "avatar";
	public static final String NICK = "nick";
	public static final String ACCESS_TYPE = "access_type";
	public static final String CONTENT = "content";
	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String USER_INFO = "user_info";
	public static final String NICK_NAME = "nick_name";
	public static final String IS_VIP = "isVip";
	public static final String IS_AUTHOR = "is_author";
	public static final String LIKE_NUM = "like_num";
	public static final String UNIQ_CHECK = "uniq_check";
	public static final String DATA = "data";
	public static final String BODY = "body";
	public static final String FLOOR = "floor";
	public static final String POSITION_START = "positionstart";
	public static final String POSITION_END = "positionend";
	public static final String REMARK = "remark";
	public static final String CHAPTER_NAME = "chaptername";
	public static final String CHAPTER_COUNTS = "chapter_counts";
	public static final String MARK_TIME = "marktime";
	public static final String STEP = "step";
	public static final String SIZE = "size";
	public static final String START = "start";
	public static final String LEVEL = "level";
	public static final String AVATAR_FRAME = "avatarFrame";

	/**
	 * 圈子:话题ID
	 */
	public static final String TOPIC_ID = "topic_id";

	/**
	 * 本短是否被点赞
	 */
	public static final String LIKED = "liked";

	public static final String VALUE = "value";

	/**
	 * A marker value shared by callers that need an int meaning "no value".
	 */
	public static final int INVALID_VALUE = -9999;


	public static final String CDN = "cdn";
	public static final String CHAPTER_ID = "chapterId";
	public static final String UUIDS = "uuids";
	public static final String NOTES_TYPE = "notesType";
	public static final String SUMMARY = "summary";
	/**
	 * Spelled differently from UNIQ_CHECK, so the two name different keys.
	 */
	public static final String UNIQUE_CHECK = "uniquecheck";
	/**
	 * Holds the same text as CHAPTER_ID, so both address the same key in a map or JSON object;
	 * STEP_2 likewise equals STEP.
	 */
	public static final String CHAPTER_ID_2 = "chapterId";
	public static final String START_CHAPTER_ID = "startChapterId";
	public static final String SCALE = "scale";
	public static final String STEP_2 = "step";
	public static final String ICON = "icon";
	public static final String QUERY_TYPE = "queryType";

	/**
	 * ZERO and ZERO_B are both 0, ONE, ONE_B and ONE_C are all 1, and TWO and TWO_B are both 2.
	 */
	public static final int ZERO = 0;
	public static final int TWO = 2;
	public static final int ONE = 1;
	public static final int ZERO_B = 0;
	public static final int ONE_B = 1;
	public static final int TWO_B = 2;
	public static final int ONE_C = 1;

}
