/*
 * Writes one exception record per call into the table behind SynExplogMapper, off the caller's
 * thread. It is used by the async callback to store failed callbacks.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.entity.SynExplogEntity;
import com.fenlarix.workflow.mapper.SynExplogMapper;
import com.fenlarix.workflow.service.SynExplogService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class SynExplogServiceImpl extends ServiceImpl<SynExplogMapper, SynExplogEntity> implements SynExplogService {

    private static final Logger log = LoggerFactory.getLogger(SynExplogServiceImpl.class);

    @Override
    @Async
    public void exceptionRecord(Integer moduleType, Integer bizType, String bizParam, String exptionCause, String content) {
        SynExplogEntity entity = new SynExplogEntity();
        entity.setModuleType(moduleType);
        entity.setBizType(bizType);
        entity.setBizParam(bizParam);
        entity.setExptionCause(exptionCause);
        entity.setContent(content);
        entity.setRemark("工作流异步回调异常记录");
        // The creation and update times come from two separate Date instances taken at insert
        // time.
        entity.setCreatedTime(new Date());
        entity.setUpdatedTime(new Date());
        // baseMapper is the SynExplogMapper supplied by the MyBatis-Plus ServiceImpl parent.
        baseMapper.insert(entity);
    }
}
