/*
 * Manages workflow button records through MyBatis-Plus: it looks up active buttons by code, lists
 * buttons by filter, and adds and updates buttons. Add and update both validate the DTO, then
 * query by button_code and by button_name separately so both stay unique. They then copy the DTO's
 * properties onto a new entity and stamp the time fields before writing. Update differs in two
 * ways: it needs an id first, and it accepts a match that is the row being updated.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.dto.WorkflowButtonDTO;
import com.fenlarix.workflow.entity.WorkflowButton;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.mapper.WorkflowButtonMapper;
import com.fenlarix.workflow.query.WorkflowButtonQuery;
import com.fenlarix.workflow.service.WorkflowButtonService;
import com.fenlarix.workflow.utils.ValidatorUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程按钮 服务实现类
 * </p>
 *
 */
@Service
public class WorkflowButtonServiceImpl extends ServiceImpl<WorkflowButtonMapper, WorkflowButton> implements WorkflowButtonService {

    @Autowired
    private WorkflowButtonMapper workflowButtonMapper;

    @Override
    public List<WorkflowButton> findByCodes(List<String> codes) {
        // Only rows with status 1 whose button_code is in the given list are returned, so a
        // disabled button is dropped even when its code is requested.
        return lambdaQuery()
                .eq(WorkflowButton::getStatus, 1)
                .in(WorkflowButton::getButtonCode, codes)
                .list();
    }

    @Override
    public List<WorkflowButton> getList(WorkflowButtonQuery query) {
        String buttonCode = query.getButtonCode();
        String buttonName = query.getButtonName();
        String buttonTheme = query.getButtonTheme();
        Integer status = query.getStatus();

        // Each criterion is added only when it is supplied, so a query with every field blank or
        // null lists all buttons. Code and status match exactly, name and theme match as
        // substrings, and the highest sort value comes first.
        QueryWrapper<WorkflowButton> queryWrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(buttonCode)) {
            queryWrapper.eq("button_code", buttonCode);
        }
        if (StringUtils.isNotBlank(buttonName)) {
            queryWrapper.like("button_name", buttonName);
        }
        if (StringUtils.isNotBlank(buttonTheme)) {
            queryWrapper.like("button_theme", buttonTheme);
        }
        if (status != null) {
            queryWrapper.eq("status", status);
        }
        queryWrapper.orderByDesc("sort");

        return workflowButtonMapper.selectList(queryWrapper);
    }

    @Override
    public void addButtonEntity(WorkflowButtonDTO dto) {
        ValidatorUtils.validateEntity(dto);

        //  编码不能重复
        QueryWrapper<WorkflowButton> codeWrapper = new QueryWrapper<>();
        // Uniqueness is checked before the insert by looking up a row with the same code, then one
        // with the same name; either hit throws a BizException and nothing is written.
        codeWrapper.eq("button_code", dto.getButtonCode());
        WorkflowButton codeEntity = workflowButtonMapper.selectOne(codeWrapper);
        if (codeEntity != null) {
            throw new BizException("按钮编码已存在，请核实！");
        }

        //  名称不能重复
        QueryWrapper<WorkflowButton> nameWrapper = new QueryWrapper<>();
        nameWrapper.eq("button_name", dto.getButtonName());
        WorkflowButton nameEntity = workflowButtonMapper.selectOne(nameWrapper);
        if (nameEntity != null) {
            throw new BizException("按钮名称已存在，请核实！");
        }

        WorkflowButton entity = new WorkflowButton();
        BeanUtils.copyProperties(dto, entity);
        // Both timestamps are set at creation, so a new row starts with equal create and update
        // times.
        entity.setCreateTime(new Date());
        entity.setUpdateTime(new Date());
        workflowButtonMapper.insert(entity);
    }

    @Override
    public void updateButtonEntity(WorkflowButtonDTO dto) {
        Long id = dto.getId();

        // The id is checked before field validation because the duplicate checks below compare
        // each match against it.
        if (id == null) {
            throw new BizException("主键不能为空，请核实！");
        }

        ValidatorUtils.validateEntity(dto);

        //  编码不能重复
        QueryWrapper<WorkflowButton> codeWrapper = new QueryWrapper<>();
        codeWrapper.eq("button_code", dto.getButtonCode());
        WorkflowButton codeEntity = workflowButtonMapper.selectOne(codeWrapper);
        if (codeEntity != null) {

            // A match conflicts only when it belongs to another row: updating button 5 with its
            // own unchanged code finds row 5 and passes, while a code held by row 7 throws.
            if (id.longValue()!=codeEntity.getId().longValue()){
                throw new BizException("按钮编码已存在，请核实！");
            }
        }

        //  名称不能重复
        QueryWrapper<WorkflowButton> nameWrapper = new QueryWrapper<>();
        nameWrapper.eq("button_name", dto.getButtonName());
        WorkflowButton nameEntity = workflowButtonMapper.selectOne(nameWrapper);
        if (nameEntity != null) {

            if (id.longValue()!=nameEntity.getId().longValue()){
                throw new BizException("按钮名称已存在，请核实！");
            }

        }

        // Only the update time is stamped here; this method sets no create time on the entity it
        // writes.
        WorkflowButton entity = new WorkflowButton();
        BeanUtils.copyProperties(dto, entity);
        entity.setUpdateTime(new Date());
        workflowButtonMapper.updateById(entity);

    }

}
