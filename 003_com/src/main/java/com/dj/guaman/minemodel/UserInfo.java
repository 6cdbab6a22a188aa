/*
 * Plain holder filled by MineInfo's JSON constructor; reading totals mix server and local time.
 */
package com.dj.guaman.minemodel;

public class UserInfo {
    public String nick;
    public String avatar;
    public boolean vip;
    public String rank;
    public int readBookCount;
    public int todayReadingMinutes;
    public int totalReadHours;
    public boolean verified;
}
