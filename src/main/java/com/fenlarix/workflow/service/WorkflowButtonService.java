/*
 * Extends the MyBatis-Plus service for WorkflowButton rows with a lookup by a list of codes, a
 * query-driven list, and add and update calls that take a WorkflowButtonDTO rather than the
 * entity.
 */
package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.dto.WorkflowButtonDTO;
import com.fenlarix.workflow.entity.WorkflowButton;
import com.fenlarix.workflow.query.WorkflowButtonQuery;

import java.util.List;

/**
 * <p>
 * 流程按钮实体类 服务类
 * </p>
 *
 */
public interface WorkflowButtonService extends IService<WorkflowButton> {

    List<WorkflowButton> findByCodes(List<String> codes);

    List<WorkflowButton> getList(WorkflowButtonQuery query);

    void addButtonEntity(WorkflowButtonDTO workflowButton);

    void updateButtonEntity(WorkflowButtonDTO workflowButton);
}
