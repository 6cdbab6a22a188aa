/*
 * Reports an integer result code; declares constant codes 1, 2 and 3.
 */
package com.torbedor.iReader.account;

public interface ResultCodeListener {

    byte CODE_2 = 2;

    byte CODE_3 = 3;

    byte CODE_1 = 1;

    void onResultCode(int resultCode);
}
