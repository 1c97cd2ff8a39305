package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.HmWorkflowInstances;

import org.apache.ibatis.annotations.Mapper;

/**
 * 流程实例
 */
@Mapper
public interface HmWorkflowInstancesMapper extends BaseMapper<HmWorkflowInstances> {

}
