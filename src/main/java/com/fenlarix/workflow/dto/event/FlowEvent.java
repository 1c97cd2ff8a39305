package com.fenlarix.workflow.dto.event;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.Map;

/**
 * 流程审批事件
 *
 */
@Schema(description = "流程审批事件", name = "FlowEvent")
@Data
public class FlowEvent {

    /**
     * 事件类型
     */
    @Schema(description = "事件类型", allowableValues = {"TASK_COMPLETED", "PROCESS_COMPLETED", "PROCESS_CANCELLED","PROCESS_STARTED"})
    private String eventType;

    /**
     * 业务审批状态
     */
    @Schema(description = "业务审批状态")
    private String businessStatus;

    /**
     * 业务主键
     */
    @Schema(description = "业务主键")
    private String businessKey;

    /**
     * 审批任务ID
     */
    @Schema(description = "审批任务ID")
    private String taskId;

    /**
     * 流程实例ID
     */
    @Schema(description = "流程实例ID")
    private String processInstanceId;

    /**
     * 任务审批结果 PASSED通过 REJECT驳回
     */
    @Schema(description = "任务审批结果 PASSED通过 REJECT驳回", allowableValues = {"PASSED", "REJECT"})
    private String approveStatus;

    /**
     * 任务审批人姓名
     */
    @Schema(description = "任务审批人姓名")
    private String approveUserName;

    /**
     * 任务审批人主键
     */
    @Schema(description = "任务审批人主键")
    private String approveUserId;

    /**
     * 流程变量
     */
    @Schema(description = "流程变量")
    private Map<String, Object> variables;
}
