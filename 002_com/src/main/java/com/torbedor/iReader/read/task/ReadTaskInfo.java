/*
 * Fastjson model for a reading task, its display config and a group of items whose status and cash
 * flag drive the group's helper methods. Every helper treats status 2 as claimed. applyCashState
 * rewrites matching claimed items to status 1, so later calls to the other helpers no longer see
 * those items.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReadTaskInfo {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "validTimeMil")
    public long validTimeMil;
    @JSONField(name = "timeIntervalMil")
    public long timeIntervalMil;
    @JSONField(name = "incrId")
    public int incrId;
    @JSONField(name = "config")
    public TaskConfig config;
    /**
     * Skipped when serializing to JSON, so writing a ReadTaskInfo out drops the group.
     */
    @JSONField(serialize = false)
    public TaskGroup group;

    public static class TaskConfig {
        @JSONField(name = "desc1")
        public String desc1;
        @JSONField(name = "desc2")
        public String desc2;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "btnDesc")
        public String btnDesc;
    }

    public static class TaskGroup {
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "incrId")
        public int incrId;
        @JSONField(name = "timingList")
        public List<Long> timingList;
        @JSONField(name = "config")
        public List<TaskItem> items;

        /**
         * Joins, comma-separated, the ids of claimed items whose isCash equals getCashFlag. For
         * items (3, claimed, 1), (5, claimed, 0) and (7, claimed, 1), the flag is 1 and the result
         * is "3,7".
         */
        public String getValidIdsText() {
            int cashFlag = getCashFlag();
            StringBuilder sb = new StringBuilder();
            if (items != null) {
                for (TaskItem item : items) {
                    if (item.isClaimed() && cashFlag == item.isCash) {
                        sb.append(item.id).append(",");
                    }
                }
            }
            // Drops the comma left after the last id; with no match the builder is empty and the
            // empty string is returned.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        public void applyCashState(boolean requestCash) {
            if (items != null) {
                for (TaskItem taskItem : items) {
                    if (taskItem.isClaimed()) {
                        // Any isCash value other than 1, not only 0, counts as not cash here.
                        boolean isCash = taskItem.isCash == 1;
                        if (isCash == requestCash) {
                            taskItem.markDone();
                        }
                    }
                }
            }
        }

        /**
         * Returns the isCash of the first claimed item in list order, or 0 when items is null or
         * none is claimed. That 0 cannot be told apart from a claimed item that holds 0.
         */
        public int getCashFlag() {
            if (items != null) {
                for (TaskItem taskItem : items) {
                    if (taskItem.isClaimed()) {
                        return taskItem.isCash;
                    }
                }
            }
            return 0;
        }

        public boolean hasValidItem() {
            if (items != null) {
                for (TaskItem taskItem : items) {
                    if (taskItem.isClaimed()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class TaskItem {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "isCash")
        public int isCash;

        public boolean isClaimed() {
            return status == 2;
        }

        public void markDone() {
            status = 1;
        }
    }
}
