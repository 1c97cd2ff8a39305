/*
 * Pages workflow task rows through MyBatis-Plus for an optional assignee, ordered by create_date
 * with the newest first.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.entity.HmWorkflowTasks;
import com.fenlarix.workflow.mapper.HmWorkflowTasksMapper;
import com.fenlarix.workflow.query.RecordQuery;
import com.fenlarix.workflow.service.IHmWorkflowTasksService;
import com.fenlarix.workflow.utils.PageData;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程任务 服务实现类
 * </p>
 */
@Service
public class HmWorkflowTasksServiceImpl extends ServiceImpl<HmWorkflowTasksMapper, HmWorkflowTasks> implements IHmWorkflowTasksService {

    @Autowired
    private HmWorkflowTasksMapper hmWorkflowTasksMapper;

    /**
     * A null or blank assignee drops only the assignee filter; the completion filter below still
     * applies.
     */
    @Override
    public PageData<HmWorkflowTasks> assigneePage(RecordQuery query) {
        String assignee = query.getAssignee();
        QueryWrapper<HmWorkflowTasks> queryWrapper = new QueryWrapper<>();

        if (StringUtils.isNotBlank(assignee)) {
            queryWrapper.eq("assignee", assignee);
        }
        // This condition is always added, so only rows whose is_complete equals 1 are returned.
        queryWrapper.eq("is_complete", 1);
        queryWrapper.orderByDesc("create_date");
        // The total comes from the page result and is returned together with the current page's
        // records.
        Page<HmWorkflowTasks> results = hmWorkflowTasksMapper.selectPage(new Page<>(query.getPage(), query.getLimit()), queryWrapper);
        return new PageData<>(results.getRecords(), results.getTotal());
    }
}
