/*
 * Holds two Long counts with Lombok-generated accessors; as boxed fields, both stay null until
 * set.
 */
package com.fenlarix.workflow.vo;

import lombok.Data;

@Data
public class UndoTaskVo {

    /**
     * 待办任务数量
     */
    private Long totalNumber;

    private Long totalMessages;

}
