/*
 * MyBatis mapper whose statements are bound by method and parameter name. Its single ids chain
 * together: a deployment id yields a process definition id, which yields that definition's process
 * instance ids, and each of those then keys the per-instance methods.
 */
package com.fenlarix.workflow.mapper;

import com.fenlarix.workflow.vo.ActReDeploymentVO;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 流程部署 接口
 */
@Mapper
public interface ActReDeploymentMapper {

    /**
     * Takes a set of deployment ids and returns a list of view objects for them.
     */
    List<ActReDeploymentVO> selectActReDeploymentByIds(@Param("ids") Set<String> ids);

    void deleteBytearray(@Param("deploymentId") String deploymentId);

    void deleteDeployment(@Param("deploymentId") String deploymentId);

    String getProcessDefinitionId(@Param("deploymentId") String deploymentId);

    void deleteProcdef(@Param("deploymentId") String deploymentId);

    List<String> getProcessInstanceIds(@Param("processDefinitionId") String processDefinitionId);

    void deleteExecution(@Param("processDefinitionId") String processDefinitionId);

    void deleteActinst(@Param("processInstanceId") String processInstanceId);

    void deleteIdentitylink(@Param("processInstanceId") String processInstanceId);

    void deleteVariable(@Param("processInstanceId") String processInstanceId);

    void deleteTask(@Param("processInstanceId") String processInstanceId);
}
