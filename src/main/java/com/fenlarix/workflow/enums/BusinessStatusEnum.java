package com.fenlarix.workflow.enums;

/**
 * 业务实体（如：请假单、入职申请）更新状态用
 */
public enum BusinessStatusEnum {

    /**
     * 流程通过
     */
    PASSED,
    /**
     * 流程不通过
     */
    NOPASSED,
    /**
     * 流程撤销
     */
    CANCELLED,
    /**
     * 审批中
     */
    APPROVING,
    /**
     * Inserting constants above this line shifts the ordinals of later ones, which matters if
     * ordinals are ever stored.
     */
    ENDED,
    /**
     * 初始
     */
    NONE
}
