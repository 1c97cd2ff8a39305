/*
 * A row of HM_UNDO_TASK is one item per receiver, either produced by a workflow task or sent by a
 * business system. Whether the item is done and whether its message has been read are tracked
 * separately.
 */
package com.fenlarix.workflow.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 用户待办
 */
@Data
@TableName("HM_UNDO_TASK")
public class UndoTask {

    @Schema(description = "主键")
    private Long id;

    @Schema(description = "接收人ID")
    private String userId;

    @Schema(description = "用户类型(0执行人1候选执行人2抄送 3业务待办)")
    private Integer userType;

    @Schema(description = "任务ID")
    private String taskId;

    @Schema(description = "任务名称")
    private String taskName;

    @Schema(description = "待办名称")
    private String name;

    @Schema(description = "项目名称")
    private String projectName;

    @Schema(description = "业务KEY")
    private String businessKey;

    @Schema(description = "流程实例ID")
    private String processInstanceId;

    @Schema(description = "发起人ID")
    private String startUserId;

    @Schema(description = "发起人姓名")
    private String startUserName;

    @Schema(description = "发起时间")
    private Date startTime;

    @Schema(description = "发送人ID")
    private String senderId;

    @Schema(description = "发送人姓名")
    private String senderName;

    @Schema(description = "发送时间")
    private Date sendTime;

    @Schema(description = "完成时间")
    private Date endTime;

    /**
     * status and msgStatus are independent, so an item can be done yet still unread. Columns
     * follow the camel-to-underscore mapping, e.g. processInstanceId becomes process_instance_id,
     * which the tests query directly.
     */
    @Schema(description = "状态(0待办1已办)")
    private Integer status;

    @Schema(description = "消息阅读状态(0未读1已读)")
    private Integer msgStatus;

    @Schema(description = "流程类型(0业务 1 流程)")
    private Integer isWorkflow;

    @Schema(description = "跳转地址")
    private String targetUrl;
}
