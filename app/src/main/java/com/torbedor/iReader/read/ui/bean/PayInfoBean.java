package com.torbedor.iReader.read.ui.bean;

/** A pay request of a page (message 210009): its command url, the pay type, whether it renews, where it was. */
public class PayInfoBean {
    public String cmdUrl;
    public String payType;
    public boolean isContinue;
    public String positionType;
}
