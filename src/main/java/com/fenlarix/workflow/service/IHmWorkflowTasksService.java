/*
 * Extends the generic MyBatis-Plus service for HmWorkflowTasks rows with one paged query, filtered
 * by a RecordQuery and returned as PageData.
 */
package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.entity.HmWorkflowTasks;
import com.fenlarix.workflow.query.RecordQuery;
import com.fenlarix.workflow.utils.PageData;

/**
 * <p>
 * 流程节点任务绑定扩展 服务类
 * </p>
 *
 */
public interface IHmWorkflowTasksService extends IService<HmWorkflowTasks> {

    PageData<HmWorkflowTasks> assigneePage(RecordQuery recordQuery);
}
