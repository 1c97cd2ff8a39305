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
    PageData<FlowTaskInfo> taskPage(TaskParamQuery taskParamQuery);

    void approveTask(ProcessApproveForm reqVo);

    void pickupGroupTask(TaskParamQuery taskParamQuery);

    void returnGroupTask(TaskParamQuery taskParamQuery);

    void jump(String taskId, String targetActivityId, String comment);

    void forceEnd(String processInstanceId);
    void taskTransfer(String taskId, String  userId, String comment);

    void taskToExamine(String taskId, String userId, String comment);

    void taskWithdraw(String taskId);

    Set<String> getTaskCandidate(String taskId,Integer  counterSignFlag);

    FlowTaskInfo getTaskInfosByTaskId(String taskId);
}
