/*
 * Declares task-level operations, mostly keyed by task id. They cover paging, approval through a
 * form, claiming and returning group tasks through a TaskParamQuery, moving, ending, handing over
 * and withdrawing tasks, and looking up a task's candidates or details.
 */
package com.fenlarix.workflow.service;

import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.comm.ProcessApproveForm;
import com.fenlarix.workflow.query.TaskParamQuery;
import com.fenlarix.workflow.utils.PageData;

import java.util.Set;

/**
 * 流程任务服务
 */

public interface ProcessTaskService {
    PageData<FlowTaskInfo> taskPage(TaskParamQuery query);

    void approveTask(ProcessApproveForm form);

    void pickupGroupTask(TaskParamQuery query);

    void returnGroupTask(TaskParamQuery query);

    void jump(String taskId, String targetActivityId, String comment);

    void forceEnd(String taskId);
    void taskTransfer(String taskId, String assignee, String comment);

    void taskToExamine(String taskId, String assignee, String comment);

    void taskWithdraw(String taskId);

    Set<String> getTaskCandidate(String taskId, Integer flag);

    FlowTaskInfo getTaskInfosByTaskId(String taskId);
}
