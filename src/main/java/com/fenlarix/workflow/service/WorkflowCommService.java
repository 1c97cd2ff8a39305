/*
 * Declares user and role lookups, paged by page number and size with a name filter, a list of the
 * users in one role, and a callback that takes a FlowNoticeEvent.
 */
package com.fenlarix.workflow.service;

import com.fenlarix.workflow.dto.comm.ProcessRoleComm;
import com.fenlarix.workflow.dto.comm.ProcessUserComm;
import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.utils.PageData;

import java.util.List;

public interface WorkflowCommService{
    /**
     * 分页查询用户
     */
    PageData<ProcessUserComm> findUserList(Integer pageNum, Integer pageSize, String userName);

    /**
     * 分页查询角色
     */
    PageData<ProcessRoleComm> findRoleList(Integer pageNum, Integer pageSize, String roleName);

    /**
     * 查询角色下的用户
     */
    List<ProcessUserComm> findUserByRoleId(String roleId);

    void workflowCallBack(FlowNoticeEvent data);

}
