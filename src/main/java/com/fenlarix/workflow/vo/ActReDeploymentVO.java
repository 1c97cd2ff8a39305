/*
 * Deployment id, name and time; the time feeds FlowProcess.deploymentTime.
 */
package com.fenlarix.workflow.vo;

import java.util.Date;

import lombok.Data;

/**
 * 流程部署记录（ACT_RE_DEPLOYMENT）
 */
@Data
public class ActReDeploymentVO {

    private String id;

    private String name;

    private Date deployTime;
}
