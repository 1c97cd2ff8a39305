/*
 * Holds the runtime view of one process instance for JSON output: its definition XML, variables,
 * highlighted flows, task and current activities, instance details and task history, with Lombok
 * @Data generating accessors, equals, hashCode and toString.
 */
package com.fenlarix.workflow.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 运行时流程图，包括活动节点、走过的线及当前活跃节点
 **/
@Data
@Schema(description = "FlowRuntimeInfo运行时详细")
public class FlowRuntimeInfo {

    @Schema(description = "流程实例ID")
    private String processInstanceId;

    /**
     * With NON_EMPTY, Jackson leaves this field out of the JSON when the map is null or empty.
     */
    @Schema(description = "流程实例变量")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, Object> processVariables;

    @Schema(description = "流程实例名称")
    private String processInstanceName;

    @Schema(description = "流程定义XML")
    private String xmlData;

    @Schema(description = "流程线路高亮")
    private List<String> highLightedFlows;

    @Schema(description = "流程任务高亮节点")
    private List<String> highLightedActivities;

    @Schema(description = "当前执行任务高亮节点")
    private List<String> activeLightedActivities;

    @Schema(description = "流程实例信息")
    private FlowProcessInstance processInstance;

    /**
     * Also omitted from the JSON when null or empty; this class does not enforce the newest-first
     * order the schema states, so that order depends on whoever fills the list.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Schema(description = "流程实例任务列表", $comment = "数据按照任务创建时间倒叙")
    private List<FlowTaskInfo> historyTaskList;

}
