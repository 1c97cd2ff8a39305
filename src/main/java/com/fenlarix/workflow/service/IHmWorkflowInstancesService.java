/*
 * Extends the generic MyBatis-Plus service for HmWorkflowInstances rows with one paged lookup
 * driven by a RecordQuery, returning PageData.
 */
package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.entity.HmWorkflowInstances;
import com.fenlarix.workflow.query.RecordQuery;
import com.fenlarix.workflow.utils.PageData;

/**
 * <p>
 * 流程实例关联业务记录表 服务类
 * </p>
 *
 */
public interface IHmWorkflowInstancesService extends IService<HmWorkflowInstances> {

    PageData<HmWorkflowInstances> starterPage(RecordQuery recordQuery);
}
