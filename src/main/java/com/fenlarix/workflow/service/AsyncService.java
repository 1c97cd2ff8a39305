/*
 * Declares a single operation that delivers a flow notice event to a given URL.
 */
package com.fenlarix.workflow.service;

import com.fenlarix.workflow.dto.event.FlowNoticeEvent;

public interface AsyncService {
    void httpCallBack(FlowNoticeEvent event , String url) ;
}
