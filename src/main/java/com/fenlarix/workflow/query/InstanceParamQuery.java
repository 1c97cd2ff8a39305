/*
 * Request object for filtering process instances, carrying paging settings inherited from
 * PageDomain plus optional filter fields, with accessors generated by Lombok. Equals and hashCode
 * ignore the superclass, so two queries that differ only in paging compare equal.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程实例查询构建
 *
 */
@Data
@Schema(description = "流程实例查询构建")
@EqualsAndHashCode(callSuper = false)
public class InstanceParamQuery extends PageDomain {

    @Schema(description = "流程定义分类")
    private String category;

    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;
    //流程定义名称
    @Schema(description = "流程定义名称")
    private String processDefinitionName;

    @Schema(description = "流程实例名称")
    private String processInstanceName;

    @Schema(description = "业务KEY")
    private String businessKey;

    @Schema(description = "流程实例发起人")
    private String startUserId;

}
