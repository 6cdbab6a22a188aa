/*
 * Starts text-to-speech listening from a paragraph position the user picked in the reader.
 * handleListenFromParagraph reads an A/B experiment value. It then either plays in place, when the
 * user holds the listening privilege, or opens the player page. Both paths build a TTSSaveBean
 * from the book's item data through buildSaveBean. Playing in place seeks the running session when
 * that session belongs to the same book; otherwise it stops or releases the session and launches a
 * fresh one. Each step catches its own exceptions and logs them, so a failure ends the action
 * quietly instead of reaching the caller.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.muxiang.player.TtsLauncher;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

/**
 * 从本段听功能助手类
 * <p>
 * 该类封装了从本段开始听功能的核心业务逻辑，包括：
 * 1. 实验配置读取和判断
 * 2. 听书时长检查
 * 3. 播放控制逻辑
 * 4. 错误处理
 */
public class ListenFromParagraphHelper {

    /**
     * 处理从本段开始听功能
     * <p>
     * 根据实验配置和听书时长决定播放行为
     * 
     * @param book 当前书籍
     * @param chapName 章节名称
     * @param startPosition 开始位置
     */
    public void handleListenFromParagraph(AbsBook book, final String chapName, final String startPosition) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "=== 从本段听功能被触发 ===");
            }

            // Without a position there is nothing to seek to or save, so the action ends before
            // the experiment value is read.
            if (TextUtils.isEmpty(startPosition)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("ListenFromParagraph", "无法获取有效位置，退出");
                }
                return;
            }

            String readPageLongPressAddListenBookEntryValue = ABTestUtil.getReadPageLongPressAddListenBookEntryValue();

            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph",
                        "实验配置值: " + readPageLongPressAddListenBookEntryValue + " ,高亮选择开始位置: " + startPosition);
            }

            // Only the values bt1 and bt2 lead to playback; any other value, including null, falls
            // through and does nothing. Calling equals on the literal keeps a null value from
            // throwing.
            if ("bt1".equals(readPageLongPressAddListenBookEntryValue)) {
                // 实验组1：判断听书时长
                boolean hasDuration = hasListenDuration();

                if (PluginRely.isDebuggable()) {
                    LOG.D("ListenFromParagraph", "实验组1 - 是否有听书时长，可以直接播放：" + hasDuration);
                }

                if (hasDuration) {
                    // 有听书时长：直接在当前页面从指定位置开始播放
                    playFromPosition(book, chapName, startPosition);
                } else {
                    // 无听书时长：跳转到听书播放器页面从指定位置开始播放
                    jumpToPlayerPage(book, chapName, startPosition);
                }
            } else if ("bt2".equals(readPageLongPressAddListenBookEntryValue)) {
                // 实验组2：跳转到听书播放器页面
                jumpToPlayerPage(book, chapName, startPosition);
            }
        } catch (Exception e) {
            // This exception log is written in every build, unlike the debug-only logs above.
            LOG.e("handleListenFromParagraph", e);
        }
    }

    /**
     * 检查是否有听书时长
     * 
     * @return true表示有听书时长，false表示无听书时长
     */
    private boolean hasListenDuration() {
        try {
            // Remaining listening time is judged by the listening privilege. An exception yields
            // false, which sends bt1 users to the player page instead of in-place playback.
            return PrivilegeManager.getInstance().hasListenPrivilege();
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "检查听书时长异常: " + e.getMessage());
            }
            return false; // 异常时默认无听书时长
        }
    }

    /**
     * 跳转到听书播放器页面从指定位置开始播放
     *
     * @param book 书籍对象
     * @param chapName 章节名称
     * @param startPosition 开始位置
     */
    private void jumpToPlayerPage(AbsBook book, String chapName, String startPosition) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "无听书时长，跳转到听书播放器页面，位置: " + startPosition);
            }

            // 构建TTSSaveBean对象，设置位置信息
            TTSSaveBean bean = buildSaveBean(book, chapName, startPosition);
            // buildSaveBean returns null when the book lacks a path or a positive id, or when
            // building throws; nothing is started then.
            if (bean == null) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("ListenFromParagraph", "创建TTSSaveBean失败");
                }
                return;
            }

            Bundle extra = new Bundle();
            extra.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false); // 不是首次打开，从指定位置开始播放
            extra.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true); // 需要服务器同步进度
            extra.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, System.currentTimeMillis());

            // Hands off to the manager with a bean whose start point is startPosition, together
            // with the extras above.
            TtsManager.startTts(bean, true, true, extra);
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "跳转播放器页面异常: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 从指定位置开始播放（有听书时长的情况）
     * 
     * @param book 书籍对象
     * @param chapName 章节名称
     * @param startPosition 开始位置（长按选择的位置）
     */
    private void playFromPosition(AbsBook book, String chapName, String startPosition) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "有听书时长，直接从位置开始播放: " + startPosition);
            }

            // 当前书籍正在播放时只跳转位置，否则重新开始播放
            boolean ttsAlive = false;
            // The status check has its own try so that a failure there is logged and the method
            // still continues to the branch below rather than aborting.
            try {
                TtsManager manager = TtsManager.getInstance();
                if (manager != null && manager.ttsData != null) {
                    ttsAlive = TtsManager.isPlaying() || TtsManager.isListening() || TtsManager.isPreparing();
                    // A running session counts only when its current book matches this book's path;
                    // a different book gets a restart.
                    if (!TextUtils.equals(getBookPath(book), TtsManager.getCurrentBookPath())) {
                        ttsAlive = false;
                    }
                }
            } catch (Exception ttsE) {
                LOG.E("ListenFromParagraph", "检查TTS状态异常: " + ttsE.getMessage());
            }

            // Seeking reuses the running session of the same book. A failed seek is only logged,
            // and no restart is attempted.
            if (ttsAlive) {
                try {
                    TtsManager.seekTo(startPosition);
                } catch (Exception seekE) {
                    LOG.E("ListenFromParagraph", "TTS位置跳转异常: " + seekE.getMessage());
                }
            } else {
                // Because && binds tighter than ||, the existing session is released when its data
                // is present but not ready, or when the file path of openFlag.onPageTap differs
                // from this book's path. Otherwise it is only stopped, with the notRecord reason.
                if (TtsManager.getInstance() != null) {
                    if (TtsManager.getInstance().ttsData != null && !TtsManager.getInstance().ttsData.isReady() ||
                            !TtsManager.getInstance().openFlag.onPageTap.getFilePath().equals(getBookPath(book))) {
                        TtsManager.release();
                    } else {
                        TtsManager.stop(BID.TTSStopBy.notRecord);
                    }
                }
                // The bean is built after the old session has been stopped or released, so a null
                // bean here leaves playback stopped with nothing new launched.
                TTSSaveBean bean = buildSaveBean(book, chapName, startPosition);
                if (bean == null) {
                    if (PluginRely.isDebuggable()) {
                        LOG.E("ListenFromParagraph", "创建TTSSaveBean失败，直接返回");
                    }
                    return;
                }
                // Launches a fresh session from the bean, keyed by the bean's book id and given
                // the book name taken from the item.
                TtsLauncher.launch(false, bean.getBookID(), 1, getBookName(book), bean);
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "直接播放异常: " + e.getMessage());
            }
        }
    }

    /**
     * 构建TTSSaveBean
     * 
     * @param book 书籍对象
     * @param chapName 章节名称
     * @param startPosition 开始位置
     * @return TTSSaveBean对象
     */
    private TTSSaveBean buildSaveBean(AbsBook book, String chapName, String startPosition) {
        try {
            // 获取书籍信息
            String bookPath = getBookPath(book);
            int bookId = getBookId(book);

            // A path and a positive id are both required. For a null book or item, getBookId
            // returns 0 and getBookPath returns an empty string, so either case ends here with
            // null.
            if (TextUtils.isEmpty(bookPath) || bookId <= 0) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("ListenFromParagraph", "书籍信息不完整: bookPath=" + bookPath + ", bookId=" + bookId);
                }
                return null;
            }

            String bookImg = PATH.getBookCoverPath(bookPath);
            // Falls back to a default cover when the cover path is empty or the file does not
            // exist on disk.
            if (TextUtils.isEmpty(bookImg) || !FILE.isExist(bookImg)) {
                bookImg = BookCoverManager.getDefaultCover(1, bookId);
            }

            // 获取当前章节索引
            int chapIndex = book != null ? book.getChapterIndex() : 0;

            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "创建TTSSaveBean: bookId=" + bookId + ", bookPath=" + bookPath +
                        ", position=" + startPosition + ", chapIndex=" + chapIndex + ", chapterName=" + chapName);
            }

            // The start point is the caller's startPosition, paired with the book's current
            // chapter index and the given chapter name.
            return TimeFormatter.createSaveBean(bookId, bookPath, startPosition, chapIndex, chapName, false, bookImg);
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "创建TTSSaveBean异常: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * 获取书籍ID
     * 
     * @param book 书籍对象
     * @return 书籍ID
     */
    public int getBookId(AbsBook book) {
        // Returns 0 when the book or its item is missing; buildSaveBean treats any id of 0 or
        // below as invalid.
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mBookID;
        }
        return 0;
    }

    /**
     * 获取书籍路径
     * 
     * @param book 书籍对象
     * @return 书籍路径
     */
    public String getBookPath(AbsBook book) {
        // Returns an empty string, not null, for a missing book or item; playFromPosition compares
        // this value with the running session's book path.
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mFile;
        }
        return "";
    }

    /**
     * 获取书籍名称
     * 
     * @param book 书籍对象
     * @return 书籍名称
     */
    public String getBookName(AbsBook book) {
        // Empty when the book or item is missing; playFromPosition passes the result to
        // TtsLauncher as the book name.
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mName;
        }
        return "";
    }
}
