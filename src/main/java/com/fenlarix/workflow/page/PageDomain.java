/*
 * Paging fields inherited by the query objects; a client that sends neither field gets page 1 with
 * 10 rows.
 */
package com.fenlarix.workflow.page;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageDomain {

    @Schema(description = "页码,从1开始")
    private Integer page = 1;

    @Schema(description = "分页大小")
    private Integer limit = 10;
}
