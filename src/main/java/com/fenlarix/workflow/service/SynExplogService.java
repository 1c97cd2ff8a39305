/*
 * Extends the generic MyBatis-Plus service for SynExplogEntity rows with one call that records an
 * exception by module type, business type, parameters, cause and content.
 */
package com.fenlarix.workflow.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fenlarix.workflow.entity.SynExplogEntity;

/**
 * 数据导入异常日志表
 *
 */
public interface SynExplogService extends IService<SynExplogEntity> {
    void exceptionRecord(Integer moduleType, Integer bizType, String bizParam, String exptionCause, String content);

}
