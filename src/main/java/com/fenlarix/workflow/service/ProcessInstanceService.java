/*
 * Declares instance-level operations: starting from a ProcessStartForm, run and suspend by
 * instance id, and paging of running and finished instances. It also declares read-only lookups
 * that map an instance to its definition, tasks, activity history, gateway conditions and a flow
 * chart.
 */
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
    FlowProcessInstance startProcessInstance(ProcessStartForm form);

    void run(String processInstanceId);

    void suspend(String processInstanceId);

    PageData<FlowProcessInstance> instancePage(InstanceParamQuery query);

    PageData<FlowProcessInstance> instanceFinishedPage(InstanceParamQuery query);

    /**
     * Finds an instance by definition key and business key together, not by instance id.
     */
    FlowProcessInstance instanceInfoByKey(String processDefinitionKey, String businessKey);

    FlowProcess getDefinitionsByInstanceId(String instanceId);

    List<FlowTaskInfo> getTaskInfosByInstanceIds(List<String> instanceIds);

    List<HistoricActivityVO> getHistoricActivity(String instanceId);

    Set<String> getGatewayCondition(String instanceId);
    /**
     * The chart is written to an output stream the caller supplies, not returned.
     */
    void generateFlowChart(String processInstanceId, OutputStream outputStream);
}
