/*
 * Provides a password-change form with old and new password fields and a submit button. One text
 * watcher on both fields reruns isInputValid after each edit to enable or disable the button. One
 * focus listener marks a field's parent selected while the field has focus. Submission, by the
 * button or by submit(), hands both raw strings to the OnChangePwdListener, and nothing is sent
 * when no listener is set.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewChangePwdByPwd extends LinearLayout {
    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;
    private Button submitButton;
    private OnChangePwdListener submitListener;
    /**
     * Shared by both fields, so editing either one rechecks both.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isInputValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    private OnClickListener submitClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (v.equals(submitButton)) {
                if (submitListener != null) {
                    submitListener.onSubmit(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
                }
            }
            // Tracking runs for every click, whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selects the field's parent so it can show a focused state. A disabled field never
            // marks its parent selected.
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.setSelected(v.isEnabled() && hasFocus);
        }
    };

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_changepwd_bypwd, this);
        oldPwdInput = (DeleteEditText) this.findViewById(R.id.account_block_password_change_oldpwd);
        // The old password is capped at 20 characters and the new one at 16. With the 8-character
        // minimum in isInputValid, a new password must be 8 to 16 characters long.
        oldPwdInput.setMaxLength(20);
        oldPwdInput.setHintText("输入原密码");
        newPwdInput = (DeleteEditText) this.findViewById(R.id.account_block_password_change_newpwd);
        newPwdInput.setMaxLength(16);
        newPwdInput.setHintText("输入新密码");
        submitButton = (Button) this.findViewById(R.id.account_block_password_change_submit);


        // The button's starting state comes from the layout and only changes after the first edit.
        newPwdInput.addTextWatcher(inputWatcher);
        oldPwdInput.addTextWatcher(inputWatcher);
        submitButton.setOnClickListener(submitClickListener);
        oldPwdInput.setOnFocusChangeListener(focusChangeListener);
        newPwdInput.setOnFocusChangeListener(focusChangeListener);
        submitButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector));
    }

    private boolean isInputValid() {
        String oldPwd = oldPwdInput.getInputText().toString();
        String newPwd = newPwdInput.getInputText().toString();

        // Example: old "x" with new "abcd1234" (8 characters) enables submit. A 7-character new
        // password, or an empty old one, disables it.
        return !TextUtils.isEmpty(newPwd) && newPwd.length() >= 8 && !TextUtils.isEmpty(oldPwd);

    }

    public void setOnSubmitListener(OnChangePwdListener listener) {
        submitListener = listener;
    }

    /**
     * Unlike the button, which stays disabled for invalid input, this sends the field contents
     * without checking isInputValid.
     */
    public void submit() {
        if (submitListener != null) {
            submitListener.onSubmit(this.oldPwdInput.getInputText().toString(), this.newPwdInput.getInputText().toString());
        }
    }

}
