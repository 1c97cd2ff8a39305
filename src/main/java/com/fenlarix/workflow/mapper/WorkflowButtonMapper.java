/*
 * MyBatis-Plus mapper for WorkflowButton; all its database methods are the generic ones inherited
 * from BaseMapper.
 */
package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.WorkflowButton;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface WorkflowButtonMapper extends BaseMapper<WorkflowButton> {
}
