/*
 * Abstract base for an idea stored on the device. It answers the IdeaItem getters from its own
 * public fields, takes the name and user id from the current Account, and leaves chapter id and
 * privacy to subclasses. Instances are Java-serializable.
 */
package com.torbedor.iReader.idea.bean;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.io.Serializable;

/**
 * 本地想法
 */
public abstract class LocalIdeaBean extends IdeaBeanBase implements IdeaItem,IdeaUiType, Serializable {
    /**
     * Fixed so that serialized instances still read back after compatible class changes; changing
     * it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = -9112877215493961620L;
    public                                 long   id;
    public                                 long   style;
    public                                 String summary;//总结
    public                                 String remark;//笔记
    public                                 String chapterName;//章节名称
    public                                 int    floor;//楼层
    public boolean mIsRemarkSpread;
    public boolean mIsSummarySpread;//点击是否展开状态
    public abstract int getChapterId();//章节id
    public                     String unique;
    public                     String positionS;
    public                     String positionE;
    public                     long   bookId;
    public                     boolean       needUpload = true;
    public Spanned remarkFormat;

    public String remarkSimpleFormat;

    @Override
    public abstract boolean isPrivate();

    @Override
    public String getUserIcon() {
        // Local ideas carry no user icon or avatar URL of their own.
        return null;
    }

    @Override
    public String getUserAvatarUrl() {
        return null;
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public long getIdeaTime() {
        return style;
    }

    @Override
    public String getNickName() {
        // Uses the account nickname, falling back to the user name when the nickname is null or
        // empty.
        return TextUtils.isEmpty(Account.getInstance().getNickName()) ? Account.getInstance().getUserName() : Account.getInstance().getNickName();
    }

    @Override
    public boolean isOrthersIdea() {
        // A local idea is always reported as the current user's own.
        return false;
    }

    @Override
    public String getUserId() {
        // The same account user name serves as the nickname fallback above.
        return  Account.getInstance().getUserName();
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
    public String getRemark() {
        return remark;
    }

    @Override
    public Spanned getRemarkFormat() {
        return remarkFormat;
    }




}
