/*
 * Button data exchanged through the API. buttonCode and buttonName must be non-blank when
 * validated, and the fields share their names with WorkflowButton, so ConvertUtils can copy values
 * between the two.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 流程按钮
 */
@Data
@Schema(description = "流程按钮")
public class WorkflowButtonDTO {

    @Schema(description = "主键")
    private Long id;

    @Schema(description = "按钮编码")
    @NotBlank(message = "按钮编码不能为空")
    private String buttonCode;

    @Schema(description = "按钮名称")
    @NotBlank(message = "按钮名称不能为空")
    private String buttonName;

    @Schema(description = "按钮主题")
    private String buttonTheme;

    @Schema(description = "按钮状态 0禁用1启用")
    private Integer status;

    @Schema(description = "排序")
    private Integer sort;
}
