/*
 * Pages workflow instance rows through MyBatis-Plus, optionally filtered to one starter and
 * ordered by start_date with the newest first.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.entity.HmWorkflowInstances;
import com.fenlarix.workflow.mapper.HmWorkflowInstancesMapper;
import com.fenlarix.workflow.query.RecordQuery;
import com.fenlarix.workflow.service.IHmWorkflowInstancesService;
import com.fenlarix.workflow.utils.PageData;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程实例 服务实现类
 * </p>
 */
@Service
public class HmWorkflowInstancesServiceImpl extends ServiceImpl<HmWorkflowInstancesMapper, HmWorkflowInstances> implements IHmWorkflowInstancesService {

    @Autowired
    private HmWorkflowInstancesMapper hmWorkflowInstancesMapper;

    /**
     * A null or blank starter returns every instance. The page number and size come straight from
     * the query.
     */
    @Override
    public PageData<HmWorkflowInstances> starterPage(RecordQuery query) {
        String starter = query.getStarter();
        QueryWrapper<HmWorkflowInstances> queryWrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(starter)) {
            queryWrapper.eq("starter", starter);
        }
        queryWrapper.orderByDesc("start_date");
        // Passing true as the third Page argument asks MyBatis-Plus to run a count query, which
        // supplies the total returned with the records.
        Page<HmWorkflowInstances> results = hmWorkflowInstancesMapper.selectPage(new Page<>(query.getPage(), query.getLimit(), true), queryWrapper);
        return new PageData<>(results.getRecords(), results.getTotal());
    }
}
