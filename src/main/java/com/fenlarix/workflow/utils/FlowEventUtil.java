/*
 * Spring component that forwards a flow notice event to an external callback. callBack drops the
 * event with a warning when no callback id is given. Otherwise it hands the event to AsyncService
 * according to the callback type.
 */
package com.fenlarix.workflow.utils;

import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.enums.CallbackTypeEnum;
import com.fenlarix.workflow.service.AsyncService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 推送外部回调工具
 */
@Component
public class FlowEventUtil {
    private static final Logger log = LoggerFactory.getLogger(FlowEventUtil.class);

    @Autowired
    private AsyncService asyncService;

    public void callBack(FlowNoticeEvent flowNoticeEvent, CallbackTypeEnum callbackTypeEnum, String callBackId) {
        if (!StringUtils.hasLength(callBackId)) {
            log.warn("callBackId未配置。FlowNoticeEvent：{}", flowNoticeEvent);
            return;
        }
        // Only HTTP is dispatched; any other callback type returns without doing anything.
        switch (callbackTypeEnum) {
            case HTTP:
                asyncService.httpCallBack(flowNoticeEvent, callBackId);
                break;
            default:
                break;
        }
    }
}
