/*
 * Carries one process instance to API clients and can be built from either a running
 * ProcessInstance or a finished or ongoing HistoricProcessInstance. Both constructors copy the
 * same engine fields, differing only in how the id, end time, suspension and ended flags are
 * taken. Fields neither constructor sets, such as categoryName, processVariables, assignee, task
 * details, startUserName and businessStatus, stay null until the caller fills them through the
 * Lombok-generated setters. JSON output renames name to processInstanceName and leaves out
 * historyTaskList when it has no entries.
 */
package com.fenlarix.workflow.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;

@Data
@Schema(description = "FlowProcessInstance流程实例信息")
public class FlowProcessInstance {
    @Schema(description = "流程分类编码")
    private String category;
    @Schema(description = "流程分类名称")
    private String categoryName;
    @Schema(description = "流程定义Id")
    private String processDefinitionId;
    @Schema(description = "流程定义名称")
    private String processDefinitionName;
    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;
    @Schema(description = "流程定义版本")
    private Integer processDefinitionVersion;
    @Schema(description = "流程实例ID")
    private String id;
    /**
     * The JSON property name differs from the field, so clients see processInstanceName in both
     * serialization and deserialization.
     */
    @JsonProperty("processInstanceName")
    @Schema(description = "流程实例名称")
    private String name;
    @Schema(description = "业务主键", $comment = "流程启动时传入的业务主键")
    private String businessKey;
    @Schema(description = "流程实例开启时间")
    private Date startTime;
    @Schema(description = "流程实例结束时间")
    private Date endTime;
    @Schema(description = "流程实例发起人")
    private String startUserId;
    @Schema(description = "是否挂起", $comment = "true: 流程已挂起无法进行审批 false: 流程未挂起，可进行审批操作")
    private Boolean suspended;
    @Schema(description = "是否已结束", $comment = "true: 流程审批结束 false: 流程进行中，可进行审批操作")
    private Boolean ended;
    @Schema(description = "流程实例变量")
    private Map<String, Object> processVariables;
    @Schema(description = "查看当前活动任务")
    private String currentTaskAlias;
    @Schema(description = "查看当前活动任务")
    private String assignee;
    @Schema(description = "流程实例描述")
    private String description;
    /**
     * NON_EMPTY drops this property from the JSON when the list is null or has no elements.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @Schema(description = "流程实例任务列表", $comment = "数据按照任务创建时间倒叙")
    private List<FlowTaskInfo> historyTaskList;
    @Schema(description = "FlowTaskInfo")
    private FlowTaskInfo currentTask;
    @Schema(description = "流程启动者名称")
    private String startUserName;
    @Schema(description = "业务审批结果", $comment = "流程审批结束时的业务状态")
    private String businessStatus;

    /**
     * Needed for JSON deserialization and for callers that populate every field by hand.
     */
    public FlowProcessInstance() {
    }

    /**
     * Maps a runtime instance; the id comes from getProcessInstanceId rather than getId.
     */
    public FlowProcessInstance(ProcessInstance item) {
        this.category = item.getProcessDefinitionCategory();
        this.processDefinitionId = item.getProcessDefinitionId();
        this.processDefinitionKey = item.getProcessDefinitionKey();
        this.processDefinitionName = item.getProcessDefinitionName();
        this.processDefinitionVersion = item.getProcessDefinitionVersion();
        this.id = item.getProcessInstanceId();
        this.name = item.getName();
        this.businessKey = item.getBusinessKey();
        this.startTime = item.getStartTime();
        // A runtime instance supplies no end time here, so the field is set null explicitly.
        this.endTime = null;
        this.startUserId = item.getStartUserId();
        // The primitive engine flags are autoboxed, so both are non-null for runtime instances,
        // unlike the historic constructor.
        this.suspended = item.isSuspended();
        this.ended = item.isEnded();
        this.description = item.getDescription();
    }

    /**
     * Maps a history record, which may describe an instance that is still running or one that has
     * ended.
     */
    public FlowProcessInstance(HistoricProcessInstance item) {
        this.category = item.getProcessDefinitionCategory();
        this.processDefinitionId = item.getProcessDefinitionId();
        this.processDefinitionKey = item.getProcessDefinitionKey();
        this.processDefinitionName = item.getProcessDefinitionName();
        this.processDefinitionVersion = item.getProcessDefinitionVersion();
        // The historic record's own id is the process instance id.
        this.id = item.getId();
        this.name = item.getName();
        this.businessKey = item.getBusinessKey();
        this.startTime = item.getStartTime();
        this.endTime = item.getEndTime();
        this.startUserId = item.getStartUserId();
        // A historic record has ended once it has an endTime. suspended is left null.
        this.suspended = null;
        this.ended = item.getEndTime() != null;
        this.description = item.getDescription();
    }
}
