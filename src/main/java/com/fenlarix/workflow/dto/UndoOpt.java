/*
 * Names a process instance, a task and the list of users whose pending items are to be cancelled.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 取消待办参数
 */
@Data
@Schema(description = "取消待办参数")
public class UndoOpt {

    @Schema(description = "流程实例ID")
    private String processInstanceId;

    @Schema(description = "任务ID")
    private String taskId;

    @Schema(description = "用户ID列表")
    private List<String> userIds;
}
