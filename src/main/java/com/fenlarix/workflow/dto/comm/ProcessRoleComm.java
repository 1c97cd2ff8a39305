/*
 * Minimal role record with an id, a code and a name; unlike most DTOs, the class itself carries no
 * Schema annotation.
 */
package com.fenlarix.workflow.dto.comm;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 流程角色公共表
 */
@Data
public class ProcessRoleComm {

    @Schema(description = "主键")
    private String id;

    @Schema(description = "角色编码")
    private String roleCode;

    @Schema(description = "角色名称")
    private String roleName;
}
