/*
 * MyBatis-Plus mapper for WorkflowCategory, declaring no statements beyond the generic ones
 * inherited from BaseMapper.
 */
package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.WorkflowCategory;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface WorkflowCategoryMapper extends BaseMapper<WorkflowCategory> {
}
