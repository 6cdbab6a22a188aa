/*
 * Change-password form that asks for the old password and a new one and reports both to a
 * ChangePwdListener. Both fields share one TextWatcher, so editing either rechecks the pair and
 * enables the submit button only when the input is valid. The button's click handler and the
 * public submit() both pass the current raw text of both fields to the listener. A focus listener
 * marks each field's parent as selected while that field is focused and enabled.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewChangePwdByPwd extends LinearLayout {

    private Button submitButton;
    private DeleteEditText oldPasswordInput;
    private DeleteEditText newPasswordInput;
    private ChangePwdListener listener;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only while isInputValid passes; it is not checked again on
            // click.
            if (isInputValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_changepwd_bypwd, this);
        oldPasswordInput = findViewById(R.id.account_block_password_change_oldpwd);
        // The old password can be up to 20 characters, while the new one is limited to 16 below.
        oldPasswordInput.setMaxLength(20);
        oldPasswordInput.setHint("输入原密码");
        newPasswordInput = findViewById(R.id.account_block_password_change_newpwd);
        newPasswordInput.setMaxLength(16);
        newPasswordInput.setHint("输入新密码");
        submitButton = findViewById(R.id.account_block_password_change_submit);
        // The same watcher is attached to both fields, so clearing the old password disables the
        // button even when the new one is long enough.
        newPasswordInput.addTextChangedListener(textWatcher);
        oldPasswordInput.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(clickListener);
        oldPasswordInput.setOnFocusChangeListener(focusListener);
        newPasswordInput.setOnFocusChangeListener(focusListener);
        Drawable drawable = ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector);
        submitButton.setBackgroundDrawable(drawable);
    }

    private boolean isInputValid() {
        String oldPwd = oldPasswordInput.getText().toString();
        String newPwd = newPasswordInput.getText().toString();
        // Valid when the old password is non-empty and the new one has at least 8 characters; with
        // the 16-character cap this allows 8 to 16. For example, a new password of "abc1234" (7)
        // keeps the button disabled, while "abc12345" (8) enables it.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8 || TextUtils.isEmpty(oldPwd)) {
            return false;
        }
        return true;
    }

    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
           // Reports only clicks on the submit button, and only when a listener is set; the click
           // is tracked either way.
           if (v.equals(submitButton) && listener != null) {
                listener.onSubmit(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Sends the current text of both fields without running isInputValid, so the submit button's
     * state has no effect here.
     */
    public void submit() {
        if (listener != null) {
            listener.onSubmit(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
        }
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((ViewGroup) v.getParent()).setSelected(v.isEnabled() && hasFocus);
        }
    };

    public void setListener(ChangePwdListener listener) {
        this.listener = listener;
    }
}
