/*
 * Holds one row of the HM_WORKFLOW_INSTANCES table, which MyBatis-Plus binds through @TableName,
 * describing a workflow process instance by its definition, category, starter, business key,
 * lifecycle dates and status flags. When Jackson serializes it, each Date field uses the pattern
 * yyyy-MM-dd, so the time of day is dropped: a start at 14:30 comes out as that day's date alone.
 * The ended and suspended fields are integer flags of 0 or 1, and processVariables keeps the
 * variables as one string rather than a map.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.Date;

/**
 * Lombok generates getters, setters, toString, equals and hashCode; equals and hashCode compare
 * every instance field, id included, so two objects for the same row are equal only if all their
 * values also match.
 */
@Data
@TableName("HM_WORKFLOW_INSTANCES")
public class HmWorkflowInstances {

    private static final long serialVersionUID=1L;

    /**
     * 主键
     */
    @Schema(description = "主键")
    private Long id;

    /**
     * 流程分类编码
     */
    @Schema(description = "流程分类编码")
    private String category;

    /**
     * 流程分类名称
     */
    @Schema(description = "流程分类名称")
    private String categoryName;

    /**
     * 流程定义ID
     */
    @Schema(description = "流程定义ID")
    private String processDefinitionId;

    /**
     * 流程定义名称
     */
    @Schema(description = "流程定义名称")
    private String processDefinitionName;

    /**
     * 流程定义KEY
     */
    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;

    /**
     * 流程定义版本
     */
    @Schema(description = "流程定义版本")
    private Integer processDefinitionVersion;

    /**
     * 流程实例ID
     */
    @Schema(description = "流程实例ID")
    private String processInstanceId;

    /**
     * 流程实例名称
     */
    @Schema(description = "流程实例名称")
    private String processInstanceName;

    /**
     * 流程启动时间
     */
    @Schema(description = "流程启动时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date startDate;

    /**
     * 流程结束时间
     */
    @Schema(description = "流程结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date endDate;

    /**
     * 流程实例是否已结束 0：未结束；1：已结束
     */
    @Schema(description = "流程实例是否已结束 0：未结束；1：已结束")
    private Integer ended;

    /**
     * 流程实例发起人
     */
    @Schema(description = "流程实例发起人")
    private String starter;

    /**
     * 流程业务KEY
     */
    @Schema(description = "流程业务KEY")
    private String businessKey;

    /**
     * 流程实例是否已挂起 0：未挂起；1：已挂起
     */
    @Schema(description = "流程实例是否已挂起 0：未挂起；1：已挂起")
    private Integer suspended;

    /**
     * 流程实例变量
     */
    @Schema(description = "流程实例变量")
    private String processVariables;

    /**
     * 创建时间
     */
    @Schema(description = "创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date createdTime;

    /**
     * 更新时间
     */
    @Schema(description = "更新时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date updatedTime;

}
