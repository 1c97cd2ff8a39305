/*
 * Carries one approval decision for a workflow task: the task id, the pass or fail status, who
 * acts, a remark, form values, a next approver and a comma-separated copy list. Lombok generates
 * the getters from the @Getter on each field. The setters, equals, hashCode and toString are
 * written out, and all of them read the fields through those getters. The constraints on taskId
 * and businessStatus are only declarations; they take effect when a validator checks the object,
 * not when the setters run.
 */
package com.fenlarix.workflow.dto.comm;

import com.fenlarix.workflow.enums.BusinessStatusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Getter;

import java.util.Map;

/**
 * 审批任务对象
 */
@Schema(description = "审批任务")
public class ProcessApproveForm {

    /**
     * 任务ID
     */
    @Schema(description = "任务ID")
    @NotBlank(message = "任务ID不能为空")
    @Getter
    private String taskId;

    /**
     * Must be non-null once validated, and any enum constant passes that check; equality on this
     * field is the enum's identity comparison.
     */
    @Getter
    @Schema(description = "审批结果 PASSED  or NOPASSED")
    @NotNull(message = "审批结果不能为空")
    private BusinessStatusEnum businessStatus;

    /**
     * 任务执行人
     */
    @Getter
    @Schema(description = "任务执行人")
    private String assignee;
    /**
     * 审批意见
     */
    @Getter
    @Schema(description = "审批意见")
    private String comment;

    /**
     * 表单数据
     */
    @Getter
    @Schema(description = "表单数据")
    private Map<String, Object> formData;

    /**
     * 下一级审批人
     */
    @Schema(description = "下一级审批人")
    @Getter
    private String nextApprover;

    /**
     * 任务抄送人，多个逗号分割
     */
    @Schema(description = "任务抄送人，多个逗号分割")
    @Getter
    private String taskCctoId;

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setBusinessStatus(final BusinessStatusEnum businessStatus) {
        this.businessStatus = businessStatus;
    }

    public void setAssignee(final String assignee) {
        this.assignee = assignee;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map also change what equals,
     * hashCode and toString see.
     */
    public void setFormData(final Map<String, Object> formData) {
        this.formData = formData;
    }

    public void setNextApprover(final String nextApprover) {
        this.nextApprover = nextApprover;
    }

    /**
     * Stored as one raw string and never split here, so "a,b" and "a, b" make two forms unequal.
     */
    public void setTaskCctoId(final String taskCctoId) {
        this.taskCctoId = taskCctoId;
    }

    /**
     * Two forms are equal only when all seven fields match, each compared null-safely: two nulls
     * match, a null against a value does not, and otherwise the value's own equals decides.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProcessApproveForm)) return false;
        final ProcessApproveForm other = (ProcessApproveForm) o;
        // The instanceof test lets subclasses through, so this also asks the other object whether
        // it accepts this one; a subclass that narrows canEqual then fails in both directions,
        // which keeps equality symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$taskId = this.getTaskId();
        final Object other$taskId = other.getTaskId();
        if (this$taskId == null ? other$taskId != null : !this$taskId.equals(other$taskId)) return false;
        final Object this$businessStatus = this.getBusinessStatus();
        final Object other$businessStatus = other.getBusinessStatus();
        if (this$businessStatus == null ? other$businessStatus != null : !this$businessStatus.equals(other$businessStatus))
            return false;
        final Object this$assignee = this.getAssignee();
        final Object other$assignee = other.getAssignee();
        if (this$assignee == null ? other$assignee != null : !this$assignee.equals(other$assignee)) return false;
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        final Object this$formData = this.getFormData();
        final Object other$formData = other.getFormData();
        // Map equality compares entries, not identity, so two distinct map objects with the same
        // keys and values count as equal.
        if (this$formData == null ? other$formData != null : !this$formData.equals(other$formData)) return false;
        final Object this$nextApprover = this.getNextApprover();
        final Object other$nextApprover = other.getNextApprover();
        if (this$nextApprover == null ? other$nextApprover != null : !this$nextApprover.equals(other$nextApprover))
            return false;
        final Object this$taskCctoId = this.getTaskCctoId();
        final Object other$taskCctoId = other.getTaskCctoId();
        if (this$taskCctoId == null ? other$taskCctoId != null : !this$taskCctoId.equals(other$taskCctoId))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {return other instanceof ProcessApproveForm;}

    /**
     * Mixes the same seven fields in the same order as equals, so equal forms hash alike. Each
     * step multiplies by 59 and adds the field's hash, or 43 for null, and int overflow wraps
     * silently. With only taskId set to hash h, the first step gives 59+h, and each later null
     * field turns r into r*59+43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $taskId = this.getTaskId();
        result = result * PRIME + ($taskId == null ? 43 : $taskId.hashCode());
        final Object $businessStatus = this.getBusinessStatus();
        result = result * PRIME + ($businessStatus == null ? 43 : $businessStatus.hashCode());
        final Object $assignee = this.getAssignee();
        result = result * PRIME + ($assignee == null ? 43 : $assignee.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $formData = this.getFormData();
        result = result * PRIME + ($formData == null ? 43 : $formData.hashCode());
        final Object $nextApprover = this.getNextApprover();
        result = result * PRIME + ($nextApprover == null ? 43 : $nextApprover.hashCode());
        final Object $taskCctoId = this.getTaskCctoId();
        result = result * PRIME + ($taskCctoId == null ? 43 : $taskCctoId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including the full comment text and the formData map's own toString,
        // so the output grows with the form data.
        return "ProcessApproveForm(taskId=" + this.getTaskId() + ", businessStatus=" + this.getBusinessStatus() + ", assignee=" + this.getAssignee() + ", comment=" + this.getComment() + ", formData=" + this.getFormData() + ", nextApprover=" + this.getNextApprover() + ", taskCctoId=" + this.getTaskCctoId() + ")";
    }
}
