/*
 * Filter object for searching workflow buttons by name, code, theme and status; unlike the
 * instance and record queries it has no paging fields.
 */
package com.fenlarix.workflow.query;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * 流程按钮查询构建
 *
 */
@Data
@Schema(description = "流程按钮查询构建")
public class WorkflowButtonQuery {

    @Schema(description = "按钮名称")
    private String buttonName;

    @Schema(description = "按钮编码")
    private String buttonCode;

    @Schema(description = "按钮主题")
    private String buttonTheme;

    @Schema(description = "按钮状态 0禁用1启用")
    private Integer status;
}
