/*
 * Holds one approval comment: the task and process instance it belongs to, the user who wrote it,
 * when it was written, its type and the message text.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 审批意见
 */
@Data
@Schema(description = "审批意见")
public class FlowComment {

    @Schema(description = "意见ID")
    private String id;

    @Schema(description = "任务ID")
    private String taskId;

    @Schema(description = "流程实例ID")
    private String processInstanceId;

    @Schema(description = "用户ID")
    private String userId;

    @Schema(description = "时间")
    private Date time;

    @Schema(description = "类型")
    private String type;

    @Schema(description = "意见内容")
    private String fullMessage;
}
