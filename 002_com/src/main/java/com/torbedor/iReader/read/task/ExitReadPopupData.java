/*
 * Immutable text and task data for a popup. A builder collects a key, a ReadGoldTask and the
 * strings, and build copies every builder field into a new instance that exposes them only through
 * getters. Title and both button labels default to string resources, while content and subContent
 * stay null unless set.
 */
package com.torbedor.iReader.read.task;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

public class ExitReadPopupData {
    /**
     * 弹窗展示标识
     */
    private String key;
    /**
     * 标题
     */
    private String title;
    /**
     * 文案
     */
    private String content;
    /**
     * 左边文字
     */
    private String leftBtn;
    /**
     * 右边文字
     */
    private String rightBtn;
    /**
     * 任务
     */
    private ReadGoldTask task;

    private String subContent;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getRightBtn() {
        return rightBtn;
    }

    public String getLeftBtn() {
        return leftBtn;
    }

    public String getContent() {
        return content;
    }

    /**
     * Leaves out task and subContent, so two instances that differ only in those fields print the
     * same.
     */
    @Override
    public String toString() {
        return "ExitReadPopupData{" +
                "key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", leftBtn='" + leftBtn + '\'' +
                ", rightBtn='" + rightBtn + '\'' +
                '}';
    }

    /**
     * Private, so instances come only from ExitPopupBuilder.build, and reassigning a builder field
     * afterwards does not reach an instance already built.
     */
    private ExitReadPopupData(ExitPopupBuilder builder) {
        key = builder.key;
        title = builder.title;
        content = builder.content;
        leftBtn = builder.leftBtn;
        rightBtn = builder.rightBtn;
        task = builder.task;
        subContent = builder.subContent;
    }


    /**
     * Each setter returns the builder itself so calls can be chained before build, and one builder
     * can build several instances.
     */
    public static class ExitPopupBuilder {

        /**
         * 弹窗展示标识
         */
        private String key;
        /**
         * 标题
         */
        private String title = APP.getString(R.string.read_task_dialog_title);
        /**
         * 文案
         */
        private String content;
        /**
         * 左边文字
         */
        private String leftBtn = APP.getString(R.string.read_task_dialog_btn_exit);
        /**
         * 右边文字
         */
        private String rightBtn = APP.getString(R.string.read_task_dialog_btn_continue);
        private String subContent;
        /**
         * 任务
         */
        private ReadGoldTask task;

        /**
         * key and task are the only values with no default, and a null for either is not checked
         * here.
         */
        public ExitPopupBuilder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        public ExitReadPopupData build() {
            return new ExitReadPopupData(this);
        }

        public ExitPopupBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ExitPopupBuilder setLeftBtn(String leftBtn) {
            this.leftBtn = leftBtn;
            return this;
        }

        public ExitPopupBuilder setRightBtn(String rightBtn) {
            this.rightBtn = rightBtn;
            return this;
        }

        public ExitPopupBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ExitPopupBuilder setSubContent(String subContent) {
            this.subContent = subContent;
            return this;
        }

        /**
         * Replaces the key given to the constructor.
         */
        public ExitPopupBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
