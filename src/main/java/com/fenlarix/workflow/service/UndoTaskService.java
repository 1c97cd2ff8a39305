package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.dto.UndoOpt;
import com.fenlarix.workflow.entity.UndoTask;
import com.fenlarix.workflow.query.UndoTaskQuery;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.vo.UndoTaskVo;

import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;

/**
 * <p>
 * 用户代办 服务类
 * </p>
 *
 */
public interface UndoTaskService extends IService<UndoTask> {

    PageData<UndoTask> undoTaskPage(UndoTaskQuery undoTaskQuery);

    UndoTaskVo undoTaskUndoTaskVo(UndoTaskQuery undoTaskQuery);

    void changeMsgStatusById(String id);

    void send(ExecutionEntityImpl execution);

    void sendCcToUser(ExecutionEntityImpl execution, String userId);

    void cancelAll(String processInstanceId, String reason);

    void resolveByProcessInstanceId(String processInstanceId);

    void send(String userGroup, TaskEntityImpl  task, Integer status);

    void sendCcToUser(String taskId, TaskEntityImpl task);

    void resolveByTaskId(String taskId);

    Long cancel(UndoOpt undoOpt);

    void resolve(String id);

    void changeAssignByTaskId(String id, String assignee);
}
