/*
 * Integer login result codes: zero is success, and the others are named only by their number.
 */
package com.torbedor.iReader.account.Login.model;

public class LoginResultCode {
    public static final int SUCCESS = 0;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_30001 = 30001;
    public static final int CODE_30054 = 30054;
    public static final int CODE_30055 = 30055;
}
