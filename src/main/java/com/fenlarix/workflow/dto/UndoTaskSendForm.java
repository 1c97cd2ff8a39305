/*
 * Input from a business system that creates one pending item for several receivers at once. It
 * carries the sender, the item title, the business key, the project and the URL the item opens.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 业务端发送待办
 */
@Data
@Schema(description = "业务端发送待办")
public class UndoTaskSendForm {

    @Schema(description = "接收人ID列表")
    private List<String> receiverIds;

    @Schema(description = "发送人ID")
    private String senderId;

    @Schema(description = "发送人姓名")
    private String senderName;

    @Schema(description = "待办名称")
    private String name;

    @Schema(description = "业务KEY")
    private String businessKey;

    @Schema(description = "项目名称")
    private String projectName;

    @Schema(description = "跳转地址")
    private String targetUrl;
}
