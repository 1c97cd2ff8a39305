/*
 * MyBatis-Plus mapper for UndoTask that adds nothing to the generic BaseMapper methods it
 * inherits.
 */
package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.UndoTask;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UndoTaskMapper extends BaseMapper<UndoTask> {

}
