/*
 * Base for ideas kept on the device for the current account: shared fields for position, text and
 * display state, with user identity answered from the signed-in Account instead of stored per
 * idea. Subclasses supply the chapter id and the privacy flag.
 */
package com.torbedor.iReader.idea.bean;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.io.Serializable;

public abstract class LocalIdeaBean extends BaseIdeaBean implements IdeaInfo, IdeaListItem, Serializable {

    private static final long serialVersionUID = -9112877215493961620L;

    public long id;
    public long bookId;
    public String unique;
    public String positionS;
    public String positionE;

    public long style;
    public String summary;
    public String remark;
    public Spanned remarkFormat;
    public String remarkSimpleFormat;
    public String chapterName;
    public boolean needUpload = true;

    public int floor;

    public boolean mIsSummarySpread;
    public boolean mIsRemarkSpread;

    public abstract int getChapterId();

    @Override
    public abstract boolean isPrivate();

    @Override
    public int getFloor() {
        return floor;
    }

    /**
     * id rendered in decimal, e.g. 42 becomes "42".
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Reports the style field as the idea time.
     */
    @Override
    public long getIdeaTime() {
        return style;
    }

    /**
     * Falls back to the account user name when the nickname is empty, e.g. nickname "" and user
     * name "abc" gives "abc".
     */
    @Override
    public String getNickName() {
        if (TextUtils.isEmpty(Account.getInstance().getNickName())) {
            return Account.getInstance().getUserName();
        } else {
            return Account.getInstance().getNickName();
        }
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public Spanned getRemarkFormat() {
        return remarkFormat;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getUnique() {
        return unique;
    }

    @Override
    public String getUserAvatarUrl() {
        return null;
    }

    @Override
    public String getUserIcon() {
        return null;
    }

    /**
     * Uses the account user name, not the nickname.
     */
    @Override
    public String getUserId() {
        return Account.getInstance().getUserName();
    }

    /**
     * Always false: these ideas belong to the signed-in account.
     */
    @Override
    public boolean isOrthersIdea() {
        return false;
    }
}
