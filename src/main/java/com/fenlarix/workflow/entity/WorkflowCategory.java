/*
 * A row of HM_WORKFLOW_CATEGORY. parentId links rows into the tree that TreeUtils.build assembles
 * once the rows are turned into FlowCategory objects, which carry the same fields plus children.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 流程分类
 */
@Data
@TableName("HM_WORKFLOW_CATEGORY")
public class WorkflowCategory {

    @Schema(description = "主键")
    private Long id;

    @Schema(description = "上级分类ID")
    private Long parentId;

    @Schema(description = "分类编码")
    private String categoryCode;

    @Schema(description = "分类名称")
    private String categoryName;

    @Schema(description = "状态 0停用 1启用")
    private Integer status;

    @Schema(description = "排序")
    private Integer sort;

    @Schema(description = "创建时间")
    private Date createTime;

    @Schema(description = "更新时间")
    private Date updateTime;
}
