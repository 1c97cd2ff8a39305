package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.HmWorkflowTasks;

import org.apache.ibatis.annotations.Mapper;

/**
 * 任务节点
 */
@Mapper
public interface HmWorkflowTasksMapper extends BaseMapper<HmWorkflowTasks> {

}
