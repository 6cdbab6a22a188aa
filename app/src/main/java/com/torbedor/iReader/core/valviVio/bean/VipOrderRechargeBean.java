package com.torbedor.iReader.core.valviVio.bean;

/** A way to pay for VIP on an order page (its type), and whether it is the chosen one. */
public class VipOrderRechargeBean {
    public String type;
    private int selected;

    public boolean isSelected() {
        return selected == 1;
    }

    public void setSelectedStatus(int selected) {
        this.selected = selected;
    }
}
