/*
 * MyBatis-Plus maps this Lombok @Data class to table HM_WORKFLOW_TASKS, one row per task of a
 * workflow process instance. Lombok generates the getters, setters, equals, hashCode and toString.
 * Without @TableField, each field maps to a column by its name, and id is taken as the primary key
 * by MyBatis-Plus's default. Every Date field is written to JSON by Jackson as yyyy-MM-dd, so the
 * time of day is dropped, and a task created and completed on the same day shows equal dates.
 * isComplete is a plain Integer, and nothing here holds it to 0 or 1.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.Date;

/**
 * 实例任务表
 **/
@Data
@TableName("HM_WORKFLOW_TASKS")
public class HmWorkflowTasks {

    private static final long serialVersionUID = 1L;

    // 主键
    @Schema(description = "主键")
    private Long id;
    // 流程实例ID
    @Schema(description = "流程实例ID")
    private String processInstanceId;
    // 任务ID
    @Schema(description = "任务ID")
    private String taskId;
    // 任务名称
    @Schema(description = "任务名称")
    private String taskName;
    // 任务执行ID
    @Schema(description = "任务执行ID")
    private String executionId;
    // 任务创建时间
    @Schema(description = "任务创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date createDate;
    // 任务完成时间
    @Schema(description = "任务完成时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date completeDate;
    // 任务是否完成 0：未完成；1：已完成
    @Schema(description = "任务是否完成 0：未完成；1：已完成")
    private Integer isComplete;
    // 任务执行人（办理人）
    @Schema(description = "任务执行人（办理人）")
    private String assignee;
    // 任务状态
    @Schema(description = "任务状态")
    private String taskState;
    // 任务变量
    @Schema(description = "任务变量")
    private String taskVariables;
    // 创建时间
    @Schema(description = "创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date createdTime;
    // 更新时间
    @Schema(description = "更新时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date updatedTime;

}
