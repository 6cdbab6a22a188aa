/*
 * Plain mutable holder for the "userInfo" section, filled field by field by UserData's parsing
 * constructor.
 */
package com.dj.qinxian.account;

/**
 * 我的页面用户信息（"userInfo"）
 */

public class UserInfo {
    public String nick;
    public String avatar;
    public boolean vip;
    public String rank;
    public int     readBook;
    public int     todayReadingMinutes;
    public int     readingHours;
    public boolean verified;

}
