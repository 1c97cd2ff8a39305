/*
 * A row of HM_WORKFLOW_BUTTON: the stored form of WorkflowButtonDTO, plus create and update times.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 流程按钮
 */
@Data
@TableName("HM_WORKFLOW_BUTTON")
public class WorkflowButton {

    @Schema(description = "主键")
    private Long id;

    @Schema(description = "按钮编码")
    private String buttonCode;

    @Schema(description = "按钮名称")
    private String buttonName;

    @Schema(description = "按钮主题")
    private String buttonTheme;

    @Schema(description = "按钮状态 0禁用1启用")
    private Integer status;

    @Schema(description = "排序")
    private Integer sort;

    /**
     * The DTO has no time fields, so copying a DTO into this entity leaves both times null.
     */
    @Schema(description = "创建时间")
    private Date createTime;

    @Schema(description = "更新时间")
    private Date updateTime;
}
