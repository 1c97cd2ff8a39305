/*
 * Filters for task lists. Tasks can be filtered by process definition category, key or name, by
 * business key, and by task id or name. They can also be filtered by who may act on a task: the
 * assignee, a candidate user or a candidate group. Page and limit come from PageDomain and are
 * ignored by equals and hashCode.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程任务查询构建
 */
@Data
@Schema(description = "流程任务查询构建")
@EqualsAndHashCode(callSuper = false)
public class TaskParamQuery extends PageDomain {

    @Schema(description = "流程定义分类")
    private String category;

    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;

    @Schema(description = "流程定义名称")
    private String processDefinitionName;

    @Schema(description = "业务KEY")
    private String businessKey;

    @Schema(description = "任务ID")
    private String taskId;

    @Schema(description = "任务名称")
    private String taskName;

    @Schema(description = "任务执行人")
    private String assignee;

    @Schema(description = "候选人")
    private String candidateUser;

    @Schema(description = "候选组")
    private String candidateGroup;
}
