/*
 * Extends the MyBatis-Plus service for WorkflowCategory rows; its paging and lookup by category
 * code return FlowCategory DTOs rather than entities, the page wrapped in PageData.
 */
package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.entity.WorkflowCategory;
import com.fenlarix.workflow.query.CategoryQuery;
import com.fenlarix.workflow.utils.PageData;

/**
 * <p>
 * 流程分类管理 服务类
 * </p>
 */
public interface WorkflowCategoryService extends IService<WorkflowCategory> {

    PageData<FlowCategory> listPage(CategoryQuery query);

    FlowCategory getInfoByCode(String categoryCode);
}
