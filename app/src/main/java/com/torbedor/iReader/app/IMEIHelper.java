package com.torbedor.iReader.app;

/**
 * The IMEIs of both SIM slots as the system gave them to DeviceInfor.initTelepone; "" where the
 * system keeps them to itself.
 */
public class IMEIHelper {
    public static String getIMEI() {
        return DeviceInfor.getOriginIMEI();
    }

    public static String getIMEI_2() {
        return DeviceInfor.getOriginIMEI2();
    }
}
