/*
 * Pairs an event identifier string with the FlowTaskNotice body that the event announces.
 */
package com.fenlarix.workflow.dto.event;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 流程通知事件
 */
@Data
@Schema(description = "流程通知事件")
public class FlowNoticeEvent {

    @Schema(description = "事件标识")
    private String event;

    @Schema(description = "通知内容")
    private FlowTaskNotice body;
}
