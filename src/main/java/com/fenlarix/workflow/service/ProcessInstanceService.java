package com.fenlarix.workflow.service;

import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.dto.FlowProcessInstance;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.comm.ProcessStartForm;
import com.fenlarix.workflow.query.InstanceParamQuery;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

/**
 * 流程实例服务
 */
public interface ProcessInstanceService {
    FlowProcessInstance startProcessInstance(ProcessStartForm reqVo);

    void run(String processInstanceId);

    void suspend(String processInstanceId);

    PageData<FlowProcessInstance> instancePage(InstanceParamQuery instanceParamQuery);

    PageData<FlowProcessInstance> instanceFinishedPage(InstanceParamQuery instanceParamQuery);

    FlowProcessInstance instanceInfoByKey(String instanceId, String name);

    FlowProcess getDefinitionsByInstanceId(String uid);

    List<FlowTaskInfo> getTaskInfosByInstanceIds(List<String> list);

    List<HistoricActivityVO> getHistoricActivity(String uid);

    Set<String> getGetewayCondition(String uid);
    void generateFlowChart(String uid, OutputStream outputStream);
}
