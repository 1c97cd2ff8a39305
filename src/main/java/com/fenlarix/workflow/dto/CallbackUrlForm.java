/*
 * Request form that pairs a process definition key with a callback URL, whose format is checked by
 * the URL constraint when validated.
 */
package com.fenlarix.workflow.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import org.hibernate.validator.constraints.URL;

@Data
@Schema(description = "设置流程回调地址")
public class CallbackUrlForm {

    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;

    @Schema(description = "回调地址")
    @URL(message = "callbackUrl参数格式错误，请输入有效的Url地址")
    private String callbackUrl;

}
