/*
 * Declares two click callbacks, a primary one and a secondary one.
 */
package com.torbedor.iReader.cartoon.view;

public interface ClickCallback {

    void onPrimaryClick();

    void onSecondaryClick();
}
