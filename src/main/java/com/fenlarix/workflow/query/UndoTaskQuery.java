/*
 * Filters for listing a user's items by title, project, starter or sender name, by done or read
 * state, and by start or send date. dataType chooses between tasks and messages, and equals and
 * hashCode ignore paging.
 */
package com.fenlarix.workflow.query;

import com.fenlarix.workflow.page.PageDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待办查询构建
 */
@Data
@Schema(description = "待办查询构建")
@EqualsAndHashCode(callSuper = false)
public class UndoTaskQuery extends PageDomain {

    @Schema(description = "流程名称")
    private String name;

    @Schema(description = "项目名称")
    private String projectName;

    @Schema(description = "发起人姓名")
    private String startUserName;

    @Schema(description = "发送人姓名")
    private String senderName;

    @Schema(description = "状态 0待办 1已办")
    private Integer status;

    @Schema(description = "消息阅读状态 0未读 1已读")
    private Integer msgStatus;

    /**
     * Both dates are kept as Strings, so no date parsing happens when the request is bound.
     */
    @Schema(description = "发起日期")
    private String startTime;

    @Schema(description = "发送日期")
    private String sendTime;

    @Schema(description = "数据类型 0任务 1消息")
    private Integer dataType;
}
