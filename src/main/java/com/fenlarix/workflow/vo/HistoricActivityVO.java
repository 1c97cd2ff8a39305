/*
 * One activity of a process run: the record id, the model activity id and name, and the execution
 * it ran in.
 */
package com.fenlarix.workflow.vo;

import lombok.Data;

/**
 * 流程节点
 */
@Data
public class HistoricActivityVO {

    private String id;

    private String activityId;

    private String activityName;

    private String executionId;
}
