/*
 * Paged query for process records, filtered by starter and assignee; its generated equals ignores
 * the inherited paging fields.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程记录查询构建
 */
@Data
@Schema(description = "流程记录查询构建")
@EqualsAndHashCode(callSuper = false)
public class RecordQuery extends PageDomain {

    @Schema(description = "任务发起人")
    private String starter;

    @Schema(description = "任务执行人（办理人）")
    private String assignee;
}
