package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

/** An idea (a note on the text) as the idea lists show it: who wrote it, when, and what. */
public interface IdeaItem {
    boolean isPrivate();

    String getUserIcon();

    String getUserAvatarUrl();

    String getId();

    int getFloor();

    long getIdeaTime();

    String getNickName();

    boolean isOrthersIdea();

    String getUserId();

    String getSummary();

    String getUnique();

    String getRemark();

    Spanned getRemarkFormat();
}
