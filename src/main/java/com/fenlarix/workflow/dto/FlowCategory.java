/*
 * Carries one category between the API and the service. ValidatorUtils.validateEntity requires
 * categoryCode and categoryName to be non-blank, and TreeUtils.build fills children to turn a flat
 * list into a tree.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 流程分类
 */
@Data
@Schema(description = "流程分类")
public class FlowCategory {

    @Schema(description = "主键")
    private Long id;

    /**
     * A null parentId, or one that matches no category in the list being built, makes this
     * category a root in TreeUtils.build.
     */
    @Schema(description = "上级分类ID")
    private Long parentId;

    @Schema(description = "分类编码")
    @NotBlank(message = "分类编码不能为空")
    private String categoryCode;

    @Schema(description = "分类名称")
    @NotBlank(message = "分类名称不能为空")
    private String categoryName;

    @Schema(description = "状态 0停用 1启用")
    private Integer status;

    @Schema(description = "排序")
    private Integer sort;

    @Schema(description = "创建时间")
    private Date createTime;

    @Schema(description = "更新时间")
    private Date updateTime;

    /**
     * TreeUtils.build replaces this with a fresh list before attaching children, so any value sent
     * in is discarded there.
     */
    @Schema(description = "下级分类")
    private List<FlowCategory> children;
}
