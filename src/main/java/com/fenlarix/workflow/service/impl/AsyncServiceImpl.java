/*
 * Sends a workflow notice event as a JSON POST to a caller-supplied URL on a Spring async thread.
 * The callback counts as accepted only when the HTTP status is 200 and the reply's JSON "code"
 * field is "200" or "0". Any failure is caught inside the method, including the BizException
 * raised for a rejected reply, a timeout or an unparsable body. It is then handed to
 * SynExplogService.exceptionRecord with the event name, URL and serialized notice body, so no
 * exception leaves the method.
 */
package com.fenlarix.workflow.service.impl;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.dto.event.FlowTaskNotice;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.service.AsyncService;
import com.fenlarix.workflow.service.SynExplogService;
import com.fenlarix.workflow.utils.CommUtils;

import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class AsyncServiceImpl implements AsyncService {
    private static final Logger log = LoggerFactory.getLogger(AsyncServiceImpl.class);

    @Autowired
    private SynExplogService synExplogService;

    @Override
    @Async
    public void httpCallBack(FlowNoticeEvent flowNoticeEvent, String callBackUrl) {
        try{
            boolean callBackResult = false;
            // The body is serialized once and reused for the request entity and for both log
            // lines.
            String body = JSONUtil.toJsonStr(flowNoticeEvent);
            log.info("开始异步回调接口。表单：{}, 回调地址：{}", body, callBackUrl);
            HttpPost httpPost = new HttpPost(callBackUrl);
            httpPost.setEntity(new StringEntity(body,  ContentType.APPLICATION_JSON));
            // All three limits are 30 seconds: obtaining a connection, establishing it, and
            // waiting for response data, so a stalled endpoint can hold the async thread for each
            // of these phases.
            RequestConfig requestConfig =  RequestConfig.custom()
                    .setConnectionRequestTimeout(30, TimeUnit.SECONDS)
                    .setConnectTimeout(30, TimeUnit.SECONDS)
                    .setResponseTimeout(30, TimeUnit.SECONDS)
                    .build();
            httpPost.setConfig(requestConfig);
            // A fresh client is built per call and closed in the finally block, so callbacks share
            // no connection pool.
            CloseableHttpClient httpclient = HttpClients.createDefault();
            CloseableHttpResponse response = null;
            long t = System.currentTimeMillis();
            try {
                response = httpclient.execute(httpPost);
                log.info("业务接口回调完成！共计耗时{} 毫秒",System.currentTimeMillis() - t);
                String result = EntityUtils.toString(response.getEntity());
                log.info("回调接口返回>>>>>>表单：{}, 回调地址：{}, 返回值：{}", body, callBackUrl, result);
                // Example: status 200 with body {"code":"0"} or {"code":"200"} succeeds; a missing
                // code defaults to "" and fails; a non-200 status skips parsing; a non-JSON body
                // makes parseObj throw into the catch below.
                if (response.getCode() == 200) {
                    JSONObject entries = JSONUtil.parseObj(result);
                    String code = entries.getStr("code", "");
                    if ("200".equals(code) || "0".equals(code)) {
                        callBackResult = true;
                    }
                }
                // Throwing here sends a rejected reply down the same logging and recording path as
                // network errors.
                if (!callBackResult) {
                    throw new BizException("业务系统回调失败:" + result);
                }
            } finally {
                httpclient.close();
                if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e){
            log.info("【流程回调】异步回调异常");
            String event = flowNoticeEvent.getEvent();
            String exptionCause = CommUtils.getExceptionMsg(e);
            FlowTaskNotice notice = flowNoticeEvent.getBody();
            String content = JSONUtil.toJsonStr(notice);
            // The business parameter is written as event, then ">>>", then the URL, and the stored
            // content is only the notice body, not the whole event.
            synExplogService.exceptionRecord(BusinessCommEnum.ModelTypeEnum.WORKFLOW.getCode(), BusinessCommEnum.BizTypeEnum.PROCESS_CALLBACK.getCode(), event + ">>>" + callBackUrl, exptionCause, content);
            e.printStackTrace();
        }

    }
}
