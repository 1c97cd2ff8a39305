/*
 * Exposes the /comm REST endpoints: paged user and role lookups, users of one role, and a workflow
 * callback receiver. Each handler passes its request parameters or JSON body unchanged to
 * WorkflowCommService and wraps what the service returns in a Result. The controller keeps no
 * state of its own beyond the injected service, and no endpoint depends on another being called
 * first.
 */
package com.fenlarix.workflow.controller;

import com.fenlarix.workflow.dto.comm.ProcessRoleComm;
import com.fenlarix.workflow.dto.comm.ProcessUserComm;
import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.service.WorkflowCommService;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/comm")
@Tag(name = "公共管理")
public class WorkflowCommController {

    /**
     * The one collaborator, injected by Spring; every endpoint delegates all of its work to it.
     */
    @Autowired
    private WorkflowCommService workflowCommService;

    @Operation(summary = "获取人员")
    @GetMapping("/findUserList")
    public Result<PageData<ProcessUserComm>> findUserList(@RequestParam("pageNum") Integer pageNum, @RequestParam("pageSize") Integer pageSize,
                                                          @RequestParam(value = "userName", required = false) String userName) {
        // pageNum and pageSize are required, so Spring rejects a request missing either before
        // this runs; userName arrives as null when omitted, and the service decides how that
        // filters.
        PageData<ProcessUserComm> results = workflowCommService.findUserList(pageNum, pageSize, userName);
        return Result.okData(results);
    }

    @Operation(summary = "获取角色")
    @GetMapping("/findRoleList")
    public Result<PageData<ProcessRoleComm>> findRoleList(@RequestParam("pageNum") Integer pageNum, @RequestParam("pageSize") Integer pageSize,
                                                          @RequestParam(value = "roleName", required = false) String roleName) {
        // The same paging contract as findUserList, with roleName as the optional filter that is
        // null when absent.
        PageData<ProcessRoleComm> results = workflowCommService.findRoleList(pageNum, pageSize, roleName);
        return Result.okData(results);
    }

    @Operation(summary = "根据角色获取人员")
    @GetMapping("/findUserByRoleId")
    public Result<List<ProcessUserComm>> findUserByRoleId(@RequestParam("roleId") String roleId) {
        // roleId is required and is passed through as a string; the list is returned whole, with
        // no paging.
        List<ProcessUserComm> results = workflowCommService.findUserByRoleId(roleId);
        return Result.okData(results);
    }


    @Operation(summary = "工作流回调")
    @PostMapping("/workflowCallBack")
    public Result workflowCallBack(@RequestBody FlowNoticeEvent data) {
        // The service's work has no return value here; the response carries no data and is sent
        // only if this call returns without throwing.
        workflowCommService.workflowCallBack(data);
        return Result.ok();
    }
}
