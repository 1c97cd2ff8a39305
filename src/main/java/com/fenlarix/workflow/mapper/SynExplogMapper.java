package com.fenlarix.workflow.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fenlarix.workflow.entity.SynExplogEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 同步鉴权操作处理日志Mapper接口
 */
@Mapper
public interface SynExplogMapper extends BaseMapper<SynExplogEntity> {

}
