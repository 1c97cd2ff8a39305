/*
 * Extends the MyBatis-Plus service for UndoTask rows with paging, a summary view and lifecycle
 * calls built on Flowable entities. Entries and carbon copies are created either from an execution
 * or from a single task. They are later resolved, cancelled or reassigned by process instance id,
 * task id or entry id.
 */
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

    PageData<UndoTask> undoTaskPage(UndoTaskQuery query);

    UndoTaskVo undoTaskUndoTaskVo(UndoTaskQuery query);

    void changeMsgStatusById(String id);

    void send(ExecutionEntityImpl processInstance);

    void sendCcToUser(ExecutionEntityImpl processInstance, String ccToUser);

    void cancelAll(String processInstanceId, String reason);

    void resolveByProcessInstanceId(String processInstanceId);

    /**
     * The task-level overload takes the recipient id and a user type along with the task entity,
     * while the other works from an execution.
     */
    void send(String toUserId, TaskEntityImpl task, Integer userType);

    void sendCcToUser(String ccToUser, TaskEntityImpl task);

    void resolveByTaskId(String taskId);

    Long cancel(UndoOpt opt);

    void resolve(String undoTaskId);

    void changeAssignByTaskId(String taskId, String assignee);
}
