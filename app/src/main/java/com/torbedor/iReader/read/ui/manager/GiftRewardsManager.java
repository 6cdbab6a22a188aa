package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.Fetcher.GiftConfigFetcher;
import com.torbedor.iReader.read.ui.bean.AuthorThankBean;

/**
 * The gifts of a book (rewarding the author) and the author's thanks at chapter ends: their
 * settings from the server (GiftConfigFetcher), the gift page and whether their guides were seen.
 */
public class GiftRewardsManager {

    /** The guides of the gift entry: in the "more" menu, and its rewards page. */
    public enum GuideScene { MORE, MORE_REWARDS }

    private static final String KEY_GUIDE = "gift_rewards_guide_";
    private String bookId;
    private AuthorThankBean gift;

    public void init(String bookId) {
        this.bookId = bookId;
        gift = null;
    }

    public void getGiftConfigInfo(String bookId, int chapterId, final GiftConfigFetcher.FetchListener listener) {
        this.bookId = bookId;
        new GiftConfigFetcher().fetch(bookId, chapterId, new GiftConfigFetcher.FetchListener() {
            @Override
            public void onSuccess(AuthorThankBean gifts) {
                gift = gifts;
                if (listener != null) {
                    listener.onSuccess(gifts);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    public AuthorThankBean getGiftInfo() {
        return gift;
    }

    /** The page where the book's author is rewarded. */
    public String getGirtRewardsUrl() {
        return URL.URL_BOOK_REWARD + bookId;
    }

    public String getAuthorThankUrl() {
        return gift == null ? null : gift.url;
    }

    public boolean isConfigGiftRewards() {
        return gift != null && gift.show;
    }

    public boolean isConfigAcknowledgements() {
        return gift != null && gift.showAuthorThank;
    }

    /** The book's gift settings are not known yet. */
    public boolean isNeedRequestAuthorThankData() {
        return gift == null;
    }

    public boolean isCompleteGuide(GuideScene scene) {
        return SPHelper.getInstance().getBoolean(KEY_GUIDE + scene.name(), false);
    }

    public void completeGuide(GuideScene scene, boolean complete) {
        SPHelper.getInstance().setBoolean(KEY_GUIDE + scene.name(), complete);
    }
}
