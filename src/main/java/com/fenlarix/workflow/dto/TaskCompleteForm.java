/*
 * Carries one task-approval request: the task to complete, an optional comment, the approve flag,
 * the next approver, and extra variables and form data, with Lombok @Data generating its
 * accessors.
 */
package com.fenlarix.workflow.dto;

import com.fenlarix.workflow.enums.BusinessStatusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.Map;

/**
 * 任务审批Form
 **/
@Data
@Schema(description = "任务审批")
public class TaskCompleteForm {

    @Schema(description = "任务ID", requiredMode = Schema.RequiredMode.REQUIRED)
    private String taskId;

    @Schema(description = "审批意见", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private String comment;

    /**
     * Marked hidden, so the generated API documentation does not show this field to clients.
     */
    @Schema(description = "流程审批结果", allowableValues = {"REJECT", "PASSED"}, hidden = true)
    private BusinessStatusEnum businessStatus;

    /**
     * As a primitive int, it binds to 0 when a request omits it, never null; the documented values
     * are 0 and 1.
     */
    @Schema(description = "任务审批结果", allowableValues = {"0", "1"}, requiredMode = Schema.RequiredMode.REQUIRED)
    private int approve;

    @Schema(description = "下一级审批人")
    private String nextApprover;

    @Schema(description = "审批附加数据")
    private Map<String, Object> variables;

    @Schema(description = "审批表单数据")
    private Map<String, Object> formData;


}
