/*
 * MyBatis-Plus maps this class to table HM_SYN_EXPLOG, one row per recorded workflow exception,
 * and Lombok generates only getters and setters, with no equals or toString. Each field except id
 * names its column in @TableField.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

/**
 * @表名 HM_SYN_EXPLOG
 **/
@Getter
@Setter
@TableName("HM_SYN_EXPLOG")
@Schema(description = "工作流异常记录表")
public class SynExplogEntity {

	private static final long serialVersionUID = 1L;

	@Schema(description = "主键")
    private Long id;
    @Schema(description = "模块类型")
    @TableField("module_type")
    private Integer moduleType;
    @Schema(description = "业务类型")
    @TableField("biz_type")
    private Integer bizType;
    @Schema(description = "业务参数")
    @TableField("biz_param")
    private String bizParam;
    @Schema(description = "异常原因")
    @TableField("exption_cause")
    private String exptionCause;
    @Schema(description = "异常内容")
    @TableField("content")
    private String content;
    @Schema(description = "描述")
    @TableField("remark")
    private String remark;
    @Schema(description = "创建时间")
    @TableField("created_time")
    private Date createdTime;
    @TableField("updated_time")
    @Schema(description = "更新时间")
    private Date updatedTime;

}
