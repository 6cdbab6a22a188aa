/*
 * Task configuration model bound by fastjson, with claim bookkeeping over a group's steps. A step
 * counts as completed at status 2 and as claimed at status 1. TaskGroup scans its steps to report
 * whether any are completed, which cash kind the first completed step has, and the ids of
 * completed steps of that kind. It can also mark completed steps of one kind as claimed.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TaskConfigInfo {

    @JSONField(name = "incrId")
    public int incrId;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "validTimeMil")
    public long validTimeMillis;

    @JSONField(name = "timeIntervalMil")
    public long timeIntervalMillis;

    @JSONField(name = "config")
    public TaskDisplayInfo displayInfo;

    /**
     * Skipped when writing JSON, so this field never appears in serialized output.
     */
    @JSONField(serialize = false)
    public TaskGroup taskGroup;

    public static class TaskDisplayInfo {
        @JSONField(name = "type")
        public int type;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "desc1")
        public String mainDesc;

        @JSONField(name = "icon")
        public String icon;

        @JSONField(name = "desc2")
        public String subDesc;

        @JSONField(name = "btnDesc")
        public String btnDesc;
    }

    public static class TaskGroup {
        @JSONField(name = "incrId")
        public int incrId;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "timingList")
        public List<Long> timingList;

        @JSONField(name = "config")
        public List<TaskStepItem> steps;

        public boolean hasCompletedStep() {
            if (steps != null) {
                for (TaskStepItem step : steps) {
                    if (step.isCompleted()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * claimSteps(true) marks completed steps whose isCash is 1. claimSteps(false) marks
         * completed steps with any other isCash value. A null step list is a no-op.
         */
        public void claimSteps(boolean isCash) {
            if (steps == null) {
                return;
            }
            for (TaskStepItem step : steps) {
                if (!step.isCompleted()) {
                    continue;
                }
                // For example, a completed step with isCash 0 is claimed by claimSteps(false) but
                // not by claimSteps(true).
                if ((step.isCash == 1) == isCash) {
                    step.markClaimed();
                }
            }
        }

        /**
         * Returns the isCash of the first completed step in list order. The 0 returned for no
         * completed steps cannot be told apart from a first completed step whose isCash is 0.
         */
        public int getCompletedCashType() {
            if (steps == null) {
                return 0;
            }
            for (TaskStepItem step : steps) {
                if (step.isCompleted()) {
                    return step.isCash;
                }
            }
            return 0;
        }

        /**
         * For example, steps (id 1, status 2, isCash 1), (2, 2, 0) and (3, 2, 1) give cash type 1,
         * so the result is "1,3". With no completed steps the result is the empty string.
         */
        public String getCompletedIds() {
            int cashType = getCompletedCashType();
            StringBuilder sb = new StringBuilder();
            if (steps != null) {
                for (TaskStepItem step : steps) {
                    if (step.isCompleted() && cashType == step.isCash) {
                        sb.append(step.id).append(",");
                    }
                }
            }
            if (sb.length() > 0) {
                // Removes the trailing comma left by the last appended id.
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }
    }

    public static class TaskStepItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "status")
        public int status;

        @JSONField(name = "isCash")
        public int isCash;

        public boolean isCompleted() {
            return status == 2;
        }

        /**
         * Status 1 makes isCompleted false, so a claimed step is skipped by every later scan.
         */
        public void markClaimed() {
            this.status = 1;
        }
    }
}
