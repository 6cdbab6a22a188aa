/*
 * Plain holder for one chapter's purchase details: a monthly-VIP flag, a price and a label, set
 * and read with no checks.
 */
package com.torbedor.iReader.read.ui.bean;

/**
 * 章节购买相关信息
 */
public class ChapterBuyInfo {

    private boolean vip;    //是否为包月章节
    private double price;   //章节的价格
    private String label;   //标签

    public boolean isVip() {
        return vip;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getLabel() {
        return label;
    }

    public double getPrice() {
        return price;
    }
}
