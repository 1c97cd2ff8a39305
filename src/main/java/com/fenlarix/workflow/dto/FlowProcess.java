/*
 * Describes a deployed process definition for API responses. The two-argument constructor fills it
 * from a Flowable ProcessDefinition plus the deploy time of the matching deployment record.
 */
package com.fenlarix.workflow.dto;

import com.fenlarix.workflow.vo.ActReDeploymentVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Map;

import lombok.Data;

import org.flowable.engine.repository.ProcessDefinition;

/**
 * 流程定义
 */
@Data
@Schema(description = "流程定义")
public class FlowProcess {

    @Schema(description = "流程定义ID")
    private String id;

    @Schema(description = "流程定义KEY")
    private String key;

    @Schema(description = "流程定义名称")
    private String name;

    /**
     * category holds the category code; categoryName is not set by the constructor and stays null
     * unless it is set separately.
     */
    @Schema(description = "流程分类编码")
    private String category;

    @Schema(description = "流程分类名称")
    private String categoryName;

    @Schema(description = "版本")
    private Integer version;

    @Schema(description = "流程部署ID")
    private String deploymentId;

    @Schema(description = "部署时间")
    private Date deploymentTime;

    @Schema(description = "资源名称")
    private String resourceName;

    @Schema(description = "描述")
    private String description;

    @Schema(description = "是否挂起")
    private Boolean suspended;

    /**
     * attributes is also left null by the two-argument constructor.
     */
    @Schema(description = "流程属性")
    private Map<String, String> attributes;

    /**
     * Lets ConvertUtils.sourceToTarget and bean-style deserialization create empty instances.
     */
    public FlowProcess() {
    }

    /**
     * Copies the definition fields one by one; deployment must be non-null, because its deploy
     * time is read unconditionally.
     */
    public FlowProcess(ProcessDefinition definition, ActReDeploymentVO deployment) {
        this.id = definition.getId();
        this.key = definition.getKey();
        this.name = definition.getName();
        this.category = definition.getCategory();
        this.version = definition.getVersion();
        this.deploymentId = definition.getDeploymentId();
        this.resourceName = definition.getResourceName();
        this.description = definition.getDescription();
        // isSuspended() returns a primitive that is autoboxed here, so suspended is never null
        // when built this way.
        this.suspended = definition.isSuspended();
        this.deploymentTime = deployment.getDeployTime();
    }
}
