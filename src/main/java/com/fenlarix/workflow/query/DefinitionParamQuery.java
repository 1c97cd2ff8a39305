/*
 * Filters for listing process definitions by category, deployment, key, name or resource name,
 * plus the inherited page and limit, which equals and hashCode ignore.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程定义查询构建
 */
@Data
@Schema(description = "流程定义查询构建")
@EqualsAndHashCode(callSuper = false)
public class DefinitionParamQuery extends PageDomain {

    @Schema(description = "流程定义分类")
    private String category;

    @Schema(description = "流程部署ID")
    private String deploymentId;

    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;

    @Schema(description = "流程定义名称")
    private String processDefinitionName;

    @Schema(description = "流程资源名称")
    private String resourceName;

    /**
     * The field is boxed, so an omitted value arrives as null, which is distinct from false.
     */
    @Schema(description = "是否只查最新版本，默认是")
    private Boolean latest;
}
