/*
 * Reads workflow categories and converts them to FlowCategory DTOs. listPage runs a filtered,
 * paged query and copies each record, and getInfoByCode fetches one active category by its code.
 * Both use BeanUtils.copyProperties, so only properties with matching names and types carry over
 * from entity to DTO.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.entity.WorkflowCategory;
import com.fenlarix.workflow.mapper.WorkflowCategoryMapper;
import com.fenlarix.workflow.query.CategoryQuery;
import com.fenlarix.workflow.service.WorkflowCategoryService;
import com.fenlarix.workflow.utils.PageData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程分类 服务实现类
 * </p>
 *
 */
@Service
public class WorkflowCategoryServiceImpl extends ServiceImpl<WorkflowCategoryMapper, WorkflowCategory> implements WorkflowCategoryService {

    @Autowired
    private WorkflowCategoryMapper workflowCategoryMapper;

    @Override
    public PageData<FlowCategory> listPage(CategoryQuery query) {
        List<FlowCategory> results = new ArrayList<>();

        String categoryCode = query.getCategoryCode();
        String categoryName = query.getCategoryName();

        QueryWrapper<WorkflowCategory> queryWrapper = new QueryWrapper<>();
        // Blank filters are skipped, so an empty query pages through every category. The code
        // matches exactly, the name matches as a substring, and the newest create_time comes
        // first.
        if (StringUtils.isNotBlank(categoryCode)) {
            queryWrapper.eq("category_code", categoryCode);
        }
        if (StringUtils.isNotBlank(categoryName)) {
            queryWrapper.like("category_name", categoryName);
        }
        queryWrapper.orderByDesc("create_time");

        // Page number and size come straight from the query and must be non-null. The third
        // argument requests a count query, so the returned total covers all matching rows, not
        // just this page.
        Page<WorkflowCategory> pageDatas = workflowCategoryMapper.selectPage(
                new Page<WorkflowCategory>(query.getPage().longValue(), query.getLimit().longValue(), true), queryWrapper);

        List<WorkflowCategory> records = pageDatas.getRecords();
        for (WorkflowCategory record : records) {
            FlowCategory result = new FlowCategory();
            BeanUtils.copyProperties(record, result);
            results.add(result);
        }

        return new PageData<>(results,pageDatas.getTotal());
    }

    @Override
    public FlowCategory getInfoByCode(String categoryCode) {
        // Callers always get an object back: when no category with this code has status 1, the
        // result is an empty FlowCategory rather than null.
        FlowCategory result = new FlowCategory();

        WorkflowCategory entity = baseMapper.selectOne(new QueryWrapper<WorkflowCategory>()
                .eq("category_code", categoryCode)
                .eq("status",1));

        if (entity != null) {
            BeanUtils.copyProperties(entity, result);
        }

        return result;
    }

}
