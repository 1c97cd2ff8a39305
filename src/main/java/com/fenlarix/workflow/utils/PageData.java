/*
 * One page of rows plus the total count across all pages; for example, the first page of 37
 * records holds 10 rows with total 37.
 */
package com.fenlarix.workflow.utils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 分页数据
 */
@Data
@Schema(description = "分页数据")
public class PageData<T> {

    @Schema(description = "列表数据")
    private List<T> list;

    @Schema(description = "总记录数")
    private long total;

    public PageData(List<T> list, long total) {
        this.list = list;
        this.total = total;
    }
}
