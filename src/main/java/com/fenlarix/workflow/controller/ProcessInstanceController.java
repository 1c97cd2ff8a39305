/*
 * Exposes REST endpoints over the Flowable engine to list running and finished process instances,
 * read one instance with its task history, cancel or end it, suspend or wake it, draw its diagram
 * and write its variables. Some endpoints build engine queries directly through RuntimeService,
 * HistoryService and TaskService. Others hand the work to ProcessInstanceService or
 * WorkflowService and only wrap the result in Result. Where this controller itself finds no
 * instance, it raises BizException with code 10020. It keeps no per-request state, since all state
 * lives in the engine, but the variable writers need an instance that is still running.
 */
package com.fenlarix.workflow.controller;

import cn.hutool.core.collection.CollectionUtil;

import com.github.xiaoymin.knife4j.annotations.Ignore;
import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.dto.FlowProcessInstance;
import com.fenlarix.workflow.dto.FlowRuntimeInfo;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.comm.ProcessStartForm;
import com.fenlarix.workflow.enums.BusinessStatusEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.query.InstanceParamQuery;
import com.fenlarix.workflow.service.ProcessInstanceService;
import com.fenlarix.workflow.service.WorkflowService;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.FlowUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.flowable.bpmn.model.BaseElement;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.runtime.ProcessInstanceQuery;
import org.flowable.image.impl.DefaultProcessDiagramGenerator;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static io.swagger.v3.oas.annotations.enums.ParameterIn.QUERY;

/**
 * 运行中流程控制层
 */
@Slf4j
@RestController
@RequestMapping("/processInstanceInf")
@AllArgsConstructor
@Tag(name = "运行中流程管理")
public class ProcessInstanceController {

    /**
     * Although this field is annotated for field injection, it is non-final and so also a
     * parameter of the Lombok all-args constructor, which fills it either way; it backs the
     * endpoints that only delegate, such as start, run, suspend and the POST paging variants.
     */
    @Autowired
    private ProcessInstanceService processInstanceService;
    /**
     * Engine services used directly: runtime for live instance queries and variable writes,
     * history for finished instances and traversed activities, task for the open tasks shown in
     * the running list.
     */
    private final RuntimeService runtimeService;
    private final HistoryService historyService;
    private final WorkflowService workflowService;
    private final TaskService taskService;

    /**
     * 读取流程实例列表
     *
     * @param params 查询参数
     * @return 流程实例分页数据
     */
    @Operation(summary = "查询流程实例列表")
    @GetMapping("/page")
    @Parameters({@Parameter(description = "页码,从1开始", required = true, name = "page", in = QUERY), @Parameter(description = "分页大小", required = true, name = "limit", in = QUERY),
                 @Parameter(description = "流程定义名称", name = "processDefinitionName", in = QUERY), @Parameter(description = "流程定义KEY", name = "processDefinitionKey", in = QUERY),
                 @Parameter(description = "流程实例名称", name = "processInstanceName", in = QUERY), @Parameter(description = "业务KEY", name = "businessKey", in = QUERY),
                 @Parameter(description = "流程实例发起人", name = "startUserId", in = QUERY),})
    public Result<PageData<FlowProcessInstance>> page(@RequestParam(required = false) @Ignore Map<String, Object> params) {
        List<FlowProcessInstance> results = new ArrayList<>();
        // 页码
        int pageNo = MapUtils.getInteger(params, "page", 1);
        // Missing page and limit fall back to 1 and 10, and MapUtils also returns these defaults
        // when params itself is null because no query string was sent.
        int pageSize = MapUtils.getInteger(params, "limit", 10);

        // Each non-empty filter below narrows the same query object, and absent or empty
        // parameters add no condition, so an empty request matches every running instance.
        ProcessInstanceQuery queryCondition = runtimeService.createProcessInstanceQuery();
        if (StringUtils.hasLength(MapUtils.getString(params, "processDefinitionName"))) {
            queryCondition.processDefinitionName(MapUtils.getString(params, "processDefinitionName"));
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "processDefinitionKey"))) {
            queryCondition.processDefinitionKey(MapUtils.getString(params, "processDefinitionKey"));
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "processInstanceName"))) {
            // The instance name filter is a contains match, so "leave" becomes the pattern
            // %leave%, while the other filters require an exact value.
            queryCondition.processInstanceNameLike("%" + MapUtils.getString(params, "processInstanceName") + "%");
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "businessKey"))) {
            queryCondition.processInstanceBusinessKey(MapUtils.getString(params, "businessKey"));
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "startUserId"))) {
            queryCondition.startedBy(MapUtils.getString(params, "startUserId"));
        }
        // The total is taken by loading the whole filtered list and counting it before paging, so
        // it reflects all matches rather than the size of one page.
        long total = queryCondition.list().size();

        // Page numbers are 1-based: page 3 with limit 10 gives (3 - 1) * 10 = 20 as the offset.
        int start = (pageNo - 1) * pageSize;

        // Variables are fetched together with the instances, so no lookup per row is needed; rows
        // are ordered by definition id and then by start time, with desc applied to the start-time
        // ordering.
        List<ProcessInstance> instanceList = queryCondition.includeProcessVariables().orderByProcessDefinitionId().orderByStartTime().desc().listPage(start, pageSize);
        
        for (ProcessInstance instance : instanceList) {
            FlowProcessInstance info = new FlowProcessInstance(instance);
            Map<String, Object> processVariables = instance.getProcessVariables();
            // Variables are copied onto the row only when the instance has at least one, otherwise
            // the DTO keeps its own value.
            if (processVariables.size() > 0) {
                info.setProcessVariables(processVariables);
            }

            // This costs one extra task query per instance on the page, so a page of 10 runs ten
            // more queries.
            List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).list();
            if (tasks.size() > 0) {
                // Names and assignees of all open tasks are joined in list order and the trailing
                // comma is cut: tasks Review/u1 and Approve/u2 give "Review,Approve" and "u1,u2";
                // an unassigned task adds the text null through string concatenation.
                String taskName = "";
                String assignee = "";
                for (Task t : tasks) {
                    taskName += t.getName() + ",";
                    assignee += t.getAssignee() + ",";
                }
                // This trim is only reached after at least one task was appended, so the string
                // always ends with a comma to remove.
                taskName = taskName.substring(0, taskName.length() - 1);
                assignee = assignee.substring(0, assignee.length() - 1);
                info.setCurrentTaskAlias(taskName);
                info.setAssignee(assignee);
            }
            results.add(info);
        }
        // The page pairs the rows of this page with the total from the unpaged count.
        PageData<FlowProcessInstance> page = new PageData<>(results, total);
        return Result.okData(page);
    }

    @Operation(summary = "查询已完成流程实例列表")
    @GetMapping("/historicPage")
    @Parameters({@Parameter(description = "页码,从1开始", required = true, name = "page", in = QUERY), @Parameter(description = "分页大小", required = true, name = "limit", in = QUERY),
                 @Parameter(description = "流程key", name = "processKey", in = QUERY), @Parameter(description = "流程启动者ID，默认为当前登录用户", name = "startUserId", in = QUERY),
                 @Parameter(description = "流程名称", name = "processInstanceName", in = QUERY), @Parameter(description = "业务主键", name = "businessKey", in = QUERY)})
    public Result<PageData<FlowProcessInstance>> historyPage(@RequestParam(required = false) @Ignore Map<String, Object> params) {
        // 页码
        int pageNo = MapUtils.getInteger(params, "page", 1);
        int pageSize = MapUtils.getInteger(params, "limit", 10);

        // Only finished instances are considered, and the filters below narrow this query the same
        // way as in the running list, each as an exact match.
        HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery().finished();
        // 参数
        if (StringUtils.hasLength(MapUtils.getString(params, "processKey"))) {
            historicProcessInstanceQuery.processDefinitionKey(MapUtils.getString(params, "processKey"));
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "processInstanceName"))) {
            // The processInstanceName parameter is applied as an exact match on the process
            // definition name, not on the instance name.
            historicProcessInstanceQuery.processDefinitionName(MapUtils.getString(params, "processInstanceName"));
        }
        String startUserId = MapUtils.getString(params, "startUserId");
        if (StringUtils.hasLength(startUserId)) {
            historicProcessInstanceQuery.startedBy(startUserId);
        }
        if (StringUtils.hasLength(MapUtils.getString(params, "businessKey"))) {
            historicProcessInstanceQuery.processInstanceBusinessKey(MapUtils.getString(params, "businessKey"));
        }

        // Counting first lets an empty result skip the page query; the offset is clamped at 0, so
        // page 0 or a negative page returns the first page.
        long count = historicProcessInstanceQuery.count();
        List<FlowProcessInstance> processInstances = new ArrayList<>();
        if (count > 0) {
            List<HistoricProcessInstance> list = historicProcessInstanceQuery.includeProcessVariables().orderByProcessInstanceEndTime().desc().listPage(Math.max((pageNo - 1) * pageSize, 0),
                pageSize);
            for (HistoricProcessInstance processInstance : list) {
                FlowProcessInstance inst = ConvertUtils.sourceToTarget(processInstance, FlowProcessInstance.class);
                // The start user's display name comes from the instance variable startUserName,
                // loaded through includeProcessVariables, and is null when that variable was never
                // set.
                inst.setStartUserName(MapUtils.getString(processInstance.getProcessVariables(), "startUserName"));
                processInstances.add(inst);
            }
        }
        PageData<FlowProcessInstance> page = new PageData<>(processInstances, count);
        return Result.okData(page);
    }



    @Operation(summary = "获取流程实例详细")
    @Parameters({@Parameter(description = "流程实例ID", name = "processInstanceId", required = true, in = QUERY),
                 @Parameter(description = "是否包含流程变量 true:包含 false:不包含", name = "includeVariables", in = QUERY),})
    @GetMapping("{processInstanceId}")
    public Result<FlowProcessInstance> getInfo(@PathVariable("processInstanceId") String processInstanceId,
                                               @RequestParam(defaultValue = "false") boolean includeVariables) {
        // A null result means no instance exists for the id, which is reported as code 10020;
        // includeVariables is passed through, so variables are loaded only on request.
        FlowProcessInstance processInstance = workflowService.getProcessInstanceById(processInstanceId, includeVariables);
        if (processInstance == null) {
            throw new BizException(10020);
        }
        FlowProcessInstance flowProcessInstance = ConvertUtils.sourceToTarget(processInstance, FlowProcessInstance.class);
        // The task history is attached, and its last element becomes the current task, so the
        // ordering returned by getHistoryTaskList decides which task counts as current.
        List<FlowTaskInfo> historyTaskList = workflowService.getHistoryTaskList(processInstanceId, true);
        flowProcessInstance.setHistoryTaskList(historyTaskList);
        flowProcessInstance.setCurrentTask(CollectionUtil.getLast(historyTaskList));
        return Result.okData(flowProcessInstance);
    }


    @Operation(summary = "撤销审批申请", description = "撤销并结束流程审批")
    @Parameters(@Parameter(name = "processInstanceId", in = ParameterIn.PATH, description = "流程实例ID"))
    @DeleteMapping("cancel/{processInstanceId}")
    public Result doCancel(@PathVariable("processInstanceId") String processInstanceId) {

        // Existence is checked first so an unknown id yields code 10020 before any deletion is
        // tried; cancelling and ending differ only in the BusinessStatusEnum passed to
        // deleteProcessInstance, CANCELLED here.
        if (!workflowService.isProcessInstanceExist(processInstanceId)) {
            throw new BizException(10020);
        }

        workflowService.deleteProcessInstance(processInstanceId, BusinessStatusEnum.CANCELLED);

        return Result.ok();
    }

    @Operation(summary = "终止审批申请", description = "结束流程审批")
    @Parameters(@Parameter(name = "processInstanceId", in = ParameterIn.PATH, description = "流程实例ID"))
    @DeleteMapping("ending/{processInstanceId}")
    public Result doEnding(@PathVariable("processInstanceId") String processInstanceId) {

        if (!workflowService.isProcessInstanceExist(processInstanceId)) {
            throw new BizException(10020);
        }
        // Same path as cancelling, but the instance is deleted with the status ENDED.
        workflowService.deleteProcessInstance(processInstanceId, BusinessStatusEnum.ENDED);

        return Result.ok();
    }

    @Operation(summary = "获取当前审批任务")
    @GetMapping("getCurrentTask")
    public Result<FlowTaskInfo> getCurrentTask(@RequestParam String processInstId) {
        // The engine Task is copied property by property into the FlowTaskInfo DTO.
        Task currentTask = workflowService.getCurrentTask(processInstId);
        return Result.okData(ConvertUtils.sourceToTarget(currentTask, FlowTaskInfo.class));
    }

    @Operation(summary = "流程运行时图", deprecated = true)
    @GetMapping("{processInstanceId}/diagram")
    public void findProcessImage(@PathVariable String processInstanceId, HttpServletResponse response) throws Exception {

        // 1.获取当前的流程实例
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        // Only a running instance can be drawn, since the lookup goes through RuntimeService; a
        // finished or unknown id gives code 10020.
        if (processInstance == null) {
            throw new BizException(10020);
        }

        BpmnModel bpmnModel = FlowUtils.getBpmnModel(processInstance.getProcessDefinitionId());
        DefaultProcessDiagramGenerator diagramGenerator = new DefaultProcessDiagramGenerator();
        String imageType = "png";
        // 查询流程走到了哪个节点
        List<String> highLightedActivities = new ArrayList<>();
        // 线条
        List<String> highLightedFlows = new ArrayList<>();
        // Traversed history is split by activity type: sequenceFlow entries become highlighted
        // lines and every other entry becomes a highlighted node, so the image shows the path
        // taken so far.
        List<HistoricActivityInstance> hisActInsList = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId).list();
        hisActInsList.forEach(historicActivityInstance -> {
            if ("sequenceFlow".equals(historicActivityInstance.getActivityType())) {
                highLightedFlows.add(historicActivityInstance.getActivityId());
            } else {
                highLightedActivities.add(historicActivityInstance.getActivityId());
            }
        });

        // 设置画图默认的字体参数
        String activityFontName = "宋体";
        String labelFontName = "微软雅黑";
        String annotationFontName = "宋体";

        // Scale 1.0 draws at model size; the null argument passed below is the custom class
        // loader, and the last flag draws flow names even where the model has no label layout
        // data.
        double scaleFactor = 1.0;
        boolean drawSequenceFlowNameWithNoLabelDI = true;
        // 2.获取到流程的各个元素（画流程图）
        InputStream inputStream = diagramGenerator.generateDiagram(bpmnModel, imageType, highLightedActivities, highLightedFlows, activityFontName, labelFontName, annotationFontName,
                                                                   null, scaleFactor, drawSequenceFlowNameWithNoLabelDI);
        response.setContentType(MediaType.IMAGE_PNG_VALUE);
        // 禁止图像缓存。
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);

        // The generated stream is copied to the response and closed, then the response stream is
        // flushed and closed so nothing more is written to it.
        IOUtils.copy(inputStream, response.getOutputStream());
        inputStream.close();
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }

    @Operation(summary = "获取流程实例运行时详细")
    @GetMapping("/runtime/{processInstanceId}")
    public Result<FlowRuntimeInfo> getFlowRuntimeInfo(@PathVariable("processInstanceId") String processInstanceId,
                                                                   @RequestParam(defaultValue = "false") boolean includeProcessInstance) {
        // includeProcessInstance is passed through and decides whether the instance itself is part
        // of the returned runtime info.
        return Result.okData(workflowService.getFlowRuntimeInfo(processInstanceId, includeProcessInstance));
    }

    @Operation(summary = "发起流程实例")
    @PostMapping("/startProcessInstance")
    public Result<FlowProcessInstance> startProcessInstance(@RequestBody ProcessStartForm form) {
        // Starting is left entirely to the service, which receives the whole form.
        FlowProcessInstance result = processInstanceService.startProcessInstance(form);
        return Result.okData(result);
    }

    @Operation(summary = "流程实例唤醒")
    @GetMapping("/run/{processInstanceId}")
    public Result run(@PathVariable String processInstanceId) {
        // Waking and suspending only delegate; the success message is the only part built in this
        // controller.
        processInstanceService.run(processInstanceId);
        return Result.okMsg("唤醒流程实例成功！");
    }

    @Operation(summary = "流程实例挂起")
    @GetMapping("/suspend/{processInstanceId}")
    public Result suspend(@PathVariable String processInstanceId) {
        processInstanceService.suspend(processInstanceId);
        return Result.okMsg("挂起流程实例成功");
    }

    @Operation(summary = "运行中的流程实例分页列表")
    @PostMapping("/instancePage")
    public Result<PageData<FlowProcessInstance>> instancePage(@RequestBody InstanceParamQuery query) {
        // Unlike GET /page, these POST variants take a typed InstanceParamQuery body and leave
        // building the query to the service.
        PageData<FlowProcessInstance> results = processInstanceService.instancePage(query);
        return Result.okData(results);
    }

    @Operation(summary = "已完成的流程实例分页列表")
    @PostMapping("/instanceFinishedPage")
    public Result<PageData<FlowProcessInstance>> instanceFinishedPage(@RequestBody InstanceParamQuery query) {
        PageData<FlowProcessInstance> results = processInstanceService.instanceFinishedPage(query);
        return Result.okData(results);
    }

    @Operation(summary = "根据流程定义Key和业务key获取流程实例信息")
    @GetMapping("/instanceInfoByKey")
    public Result<FlowProcessInstance> instanceInfoByKey(@RequestParam("processDefinitionKey") String processDefinitionKey,
                                                         @RequestParam("businessKey") String businessKey) {
        // Both keys are required request parameters, and the lookup by the pair is done in the
        // service.
        FlowProcessInstance result = processInstanceService.instanceInfoByKey(processDefinitionKey, businessKey);
        return Result.okData(result);
    }

    @Operation(summary = "根据流程实例ID获取流程定义信息")
    @GetMapping("/getDefinitions/{instanceId}")
    public Result<FlowProcess> getDefinitionsByInstanceId(@PathVariable("instanceId") String instanceId) {
        FlowProcess result = processInstanceService.getDefinitionsByInstanceId(instanceId);
        return Result.okData(result);
    }

    @Operation(summary = "根据流程实例Ids获取任务详情")
    @PostMapping("/getTaskInfosByInstanceIds")
    public Result<List<FlowTaskInfo>> getTaskInfosByInstanceIds(@RequestBody List<String> instanceIds) {
        // The ids arrive as a JSON array in the request body.
        List<FlowTaskInfo> results = processInstanceService.getTaskInfosByInstanceIds(instanceIds);
        return Result.okData(results);
    }


    @Operation(summary = "根据流程实例ID获取已经执行的节点")
    @GetMapping("/getHistoricActivity")
    public Result<List<HistoricActivityVO>> getHistoricActivity(@RequestParam("instanceId") String instanceId) {
        List<HistoricActivityVO> results = processInstanceService.getHistoricActivity(instanceId);
        return Result.okData(results);
    }

    @Operation(summary = "根据流程实例ID获取网关跳转条件")
    @GetMapping("/getGetewayCondition")
    public Result<Set<String>> getGatewayCondition(@RequestParam("instanceId") String instanceId) {
        Set<String> results = processInstanceService.getGatewayCondition(instanceId);
        return Result.okData(results);
    }

    @Operation(summary = "根据流程实例id生成流程追踪图")
    @GetMapping("/generateFlowChart")
    public void generateFlowChart(@RequestParam("processInstanceId") String processInstanceId, OutputStream outputStream) {
        // Spring passes the response output stream as this argument, so the service writes the
        // chart straight into the HTTP body and the method returns nothing.
        processInstanceService.generateFlowChart(processInstanceId, outputStream);
    }

    @Operation(summary = "设置流程节点审批人;body： {taskxxx:1212121}")
    @PostMapping("setApproveUsers")
    public Result setTaskAssignee(@RequestParam("processInstanceId") String processInstanceId, @RequestBody Map<String, Object> params) {
        // The instance must be running; its definition key is then used to read the user tasks of
        // the model.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        if (processInstance == null) {
            throw new BizException(10020);
        }
        List<UserTask> userTask = FlowUtils.getUserTask(processInstance.getProcessDefinitionKey());
        // Only the ids of user tasks matter here, because they decide which incoming keys are
        // assignee settings.
        Set<String> taskKeySet = userTask.stream().map(BaseElement::getId).collect(Collectors.toSet());

        // Keys that name a user task are stored as that id plus "Assignee", others under their own
        // name, one setVariable call each; with user task approve1, the body
        // {"approve1":"u42","days":3} sets approve1Assignee to u42 and days to 3.
        params.keySet().stream().forEach(taskKey -> {
            if (taskKeySet.contains(taskKey)) {
                String  key = taskKey + "Assignee";
                runtimeService.setVariable(processInstanceId, key, params.get(taskKey));
            } else {
                runtimeService.setVariable(processInstanceId, taskKey, params.get(taskKey));
            }
        });
        return Result.ok();
    }

    @Operation(summary = "设置流程节点变量body： {taskxxx:1212121}")
    @PostMapping("setProcessVariables")
    public Result setProcessInstanceVariables(@RequestParam("processInstanceId") String processInstanceId, @RequestBody Map<String, Object> params) {
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        if (processInstance == null) {
            throw new BizException(10020);
        }
        List<UserTask> userTask = FlowUtils.getUserTask(processInstance.getProcessDefinitionKey());
        Set<String> taskKeySet = userTask.stream().map(BaseElement::getId).collect(Collectors.toSet());

        // 遍历键的副本，循环中会修改 params
        new ArrayList<>(params.keySet()).forEach(taskKey -> {
            // Matching keys are renamed in the map itself, with the value turned into a string by
            // Objects.toString, so a null value becomes the text "null"; removing entries while
            // iterating the live key set would throw ConcurrentModificationException, and keys
            // that are not task ids pass through unchanged.
            if (taskKeySet.contains(taskKey)) {
                String  key = taskKey + "Assignee";
                log.debug("设置流程节点审批人：{}", key ,params.get(taskKey));
                String taskAssignee = Objects.toString(params.remove(taskKey));
                params.put(key, taskAssignee);
            }
        });
        // All entries, renamed or not, are written in one setVariables call, unlike
        // setApproveUsers, which writes them one at a time and keeps the values unconverted.
        runtimeService.setVariables(processInstanceId, params);
        return Result.ok();
    }

}
