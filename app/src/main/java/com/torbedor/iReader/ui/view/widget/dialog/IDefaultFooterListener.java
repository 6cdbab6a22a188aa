package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Told which button of an alert was pressed: 11 the right (confirm) one, 12 the left one, 13 the
 * middle one; 1 when the alert was cancelled without a button.
 */
public interface IDefaultFooterListener {
    void onEvent(int eventId, Object data);
}
