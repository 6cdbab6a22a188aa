/*
 * Process-wide singleton holding the editor's submit flags: whether a submit happened, its type,
 * whether a super submit is allowed, and whether one happened. setSubmitted copies its value into
 * the super-submitted flag, and showSubmitToast reads that flag to pick the success message, then
 * clears it.
 */
package com.torbedor.iReader.read.ui.manager;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

/**
 * 管理编辑提交状态和超级提交状态的类
 *
 * - 存储提交状态和超级提交状态
 * - 提供获取和设置实例状态的方法
 * - 负责超级提交功能
 */
public class EditorSubmitState {
    private static EditorSubmitState instance;
    private boolean submitted;
    private int submitType;
    private boolean superSubmitAllowed; // 表示是否允许超级提交
    private boolean superSubmitted; // 表示是否超级提交

    private EditorSubmitState() {}

    public static EditorSubmitState getInstance() {
        if (instance == null) {
            synchronized (EditorSubmitState.class) {
                if (instance == null) {
                    instance = new EditorSubmitState();
                }
            }
        }
        return instance;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * The copy into superSubmitted means a later showSubmitToast shows the super message unless
     * setSuperSubmitted(false) runs in between.
     */
    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        setSuperSubmitted(submitted);
    }

    public void setSuperSubmitAllowed(boolean superSubmitAllowed) {
        this.superSubmitAllowed = superSubmitAllowed;
    }

    public void resetSuperSubmitted() {
        superSubmitted = false;
    }

    public boolean isSuperSubmitAllowed() {
        // Allowed only while submitted is true; for example, allowed=true with submitted=false
        // yields false.
        return submitted && superSubmitAllowed;
    }

    /**
     * Leaves superSubmitted as it is; only resetSuperSubmitted, setSuperSubmitted or setSubmitted
     * change it.
     */
    public void reset() {
        submitted = false;
        superSubmitAllowed = false;
        submitType=0;
    }

    public boolean isSuperSubmitted() {
        return superSubmitted;
    }

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    public void showSubmitToast() {
        if (isSuperSubmitted()) {
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            APP.showToast(R.string.editor_submit_success);
        }
        // Clearing the flag here makes each super-submit message one-shot.
        resetSuperSubmitted();
    }
    public void setSuperSubmitted(Boolean superSubmitted){
        this.superSubmitted = superSubmitted;
    }
}
