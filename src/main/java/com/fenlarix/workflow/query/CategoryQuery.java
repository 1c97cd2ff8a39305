/*
 * Filters for listing categories by code or name, plus the inherited page and limit. equals and
 * hashCode ignore page and limit because callSuper is false.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程分类查询构建
 */
@Data
@Schema(description = "流程分类查询构建")
@EqualsAndHashCode(callSuper = false)
public class CategoryQuery extends PageDomain {

    @Schema(description = "分类编码")
    private String categoryCode;

    @Schema(description = "分类名称")
    private String categoryName;
}
