/*
 * Holds editor submission state in one lazily created shared instance: a super-mode flag, a second
 * super flag, an integer type and a submitted flag. setSuperMode copies its value into submitted.
 * As a result, showSubmitResult shows the super-submit toast when super mode was last turned on,
 * then clears submitted so the next call shows the plain message. reset clears mode, flag and type
 * but leaves submitted as it is.
 */
package com.torbedor.iReader.read.ui.manager;

import com.dj.muxiang.R;
import com.torbedor.iReader.app.APP;

public class EditorSubmitManager {

    private static EditorSubmitManager instance = null;

    private boolean superMode;//是超级作品编辑模式还是普通编辑模式
    private int type;
    private boolean submitted;
    private boolean superFlag;

    private EditorSubmitManager() {

    }

    public static EditorSubmitManager getInstance() {
        if (instance == null) {
            synchronized (EditorSubmitManager.class) {
                if (instance == null) {
                    instance = new EditorSubmitManager();
                }
            }
        }
        return instance;
    }

    public void clearSubmitted() {
        submitted = false;
    }

    public void showSubmitResult() {
        if (isSubmitted()) {
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            APP.showToast(R.string.editor_submit_success);
        }
        clearSubmitted();
    }

    public void setSuperFlag(boolean superFlag) {
        this.superFlag = superFlag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubmitted(Boolean submitted) {
        // Unboxes the Boolean, so passing null throws NullPointerException.
        this.submitted = submitted;
    }

    public void setSuperMode(boolean superMode) {
        this.superMode = superMode;
        setSubmitted(superMode);
    }

    /**
     * 重置编辑模式
     */
    public void reset() {
        superMode = false;
        superFlag = false;
        type = 0;
    }

    /**
     * 是否激活超级作品提交
     */
    public boolean isSuperSubmitActive() {
        // True only when both flags are set; setSuperMode alone is not enough.
        return superMode && superFlag;
    }


    public int getType() {
        return type;
    }

    public boolean isSuperMode() {
        return superMode;
    }

    public boolean isSubmitted() {
        return submitted;
    }
}
