/*
 * Minimal user record with an id, a code and a name; unlike most DTOs, the class itself carries no
 * Schema annotation.
 */
package com.fenlarix.workflow.dto.comm;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 流程人员公共表
 */
@Data
public class ProcessUserComm {

    @Schema(description = "主键")
    private String id;

    @Schema(description = "用户编码")
    private String userCode;

    @Schema(description = "用户名称")
    private String userName;
}
