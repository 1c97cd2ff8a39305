/*
 * MyBatis mapper with a single statement that updates the claim information of a runtime task,
 * keyed by task id.
 */
package com.fenlarix.workflow.mapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ActRunTaskMapper {

    /**
     * 更新actRunTask 认领状态
     * @param taskId
     */
    void updateRunTaskClaimInfo(@Param("taskId") String taskId);
}
