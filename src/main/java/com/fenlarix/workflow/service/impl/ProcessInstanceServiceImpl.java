/*
 * Wraps the Flowable runtime, task, history and repository services behind the service interface:
 * it starts process instances, activates and suspends them, pages running and finished instances,
 * finds one instance by definition key and business key, lists tasks and activity history,
 * collects gateway condition keys, and draws a PNG diagram of the path taken. Each query method
 * builds an engine query from the filters it is given, wraps the engine objects in
 * FlowProcessInstance, FlowTaskInfo or FlowProcess objects, and fills in category names through
 * WorkflowCategoryService. Starting an instance sets the thread-bound Authentication user, starts
 * the instance, completes its first task and clears the user, all inside a block locked on this
 * service object. generateFlowChart passes its ordered activity history to getHighLightedFlows to
 * choose which sequence flows to highlight.
 */
package com.fenlarix.workflow.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.dto.FlowComment;
import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.dto.FlowProcessInstance;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.comm.ProcessStartForm;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.mapper.ActReDeploymentMapper;
import com.fenlarix.workflow.query.InstanceParamQuery;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.service.ProcessInstanceService;
import com.fenlarix.workflow.service.ProcessTaskService;
import com.fenlarix.workflow.service.WorkflowCategoryService;
import com.fenlarix.workflow.utils.CommUtils;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.ValidatorUtils;
import com.fenlarix.workflow.vo.ActReDeploymentVO;
import com.fenlarix.workflow.vo.GatewayConditionVO;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricActivityInstanceQuery;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.runtime.ProcessInstanceBuilder;
import org.flowable.engine.runtime.ProcessInstanceQuery;
import org.flowable.engine.task.Comment;
import org.flowable.image.ProcessDiagramGenerator;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 流程实例
 */
@Service
public class ProcessInstanceServiceImpl implements ProcessInstanceService {

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private HistoryService historyService;

    @Autowired
    private RepositoryService repositoryService;

    /**
     * Used only by getDefinitionsByInstanceId, which loads deployment rows for a set of deployment
     * ids.
     */
    @Autowired
    private ActReDeploymentMapper actReDeploymentMapper;

    /**
     * Turns category codes into display names for instance pages, task lists and definition
     * lookups; a blank or unknown code leaves the name unset.
     */
    @Autowired
    private WorkflowCategoryService workflowCategoryService;

    /**
     * Supplies a task's candidate users (type 0) and candidate groups (type 1) to
     * getTaskInfosByInstanceIds.
     */
    @Autowired
    private ProcessTaskService processTaskService;

    /**
     * Builds the process variables from the form and the current user, starts the instance by
     * definition key, and completes the instance's first task as the initiator's own submission.
     * The result carries the variables the engine returns for the started instance.
     */
    @Override
    public FlowProcessInstance startProcessInstance(ProcessStartForm form) {
        FlowProcessInstance flowProcessInstance = null;
        // Validation runs before any form value is read, so the engine is reached only after
        // validateEntity returns.
        ValidatorUtils.validateEntity(form);
        // 流程Key
        String processDefinitionKey = form.getProcessDefinitionKey();
        // 流程实例名称
        String processInstanceName = form.getProcessInstanceName();
        String projectName = form.getProjectName();
        // 业务键
        String businessKey = form.getBusinessKey();
        // 表单地址
        String formUrl = form.getFormUrl();
        // 流程变量
        Map<String, Object> variables = form.getVariables();
        // A null or empty map is replaced so the puts below have a map to write to. The fixed keys
        // below overwrite any caller entries with the same names, e.g. a caller's startUserId is
        // replaced by the current user's id.
        if (CollectionUtils.isEmpty(variables)) {
            variables = new HashMap<>();
        }
        // 设置流程发起人身份ID
        String startUserId = SecurityUser.getUserId().toString();
        // The form URL is stored twice, under fromUrl and fromUrlOrg, next to the initiator's id
        // and name and the project name.
        variables.put("businessKey", businessKey);
        variables.put("startUserId", startUserId);
        variables.put("startUserName", SecurityUser.getUsername());
        variables.put("fromUrl", formUrl);
        variables.put("fromUrlOrg", formUrl);
        variables.put("projectName", projectName);
        // 表单数据
        Map<String, Object> formData = form.getFormData();
        // Form data is nested as one variable named formData, and only when it is non-empty; if it
        // is null or empty, no formData variable is written.
        if (formData != null && formData.size() > 0) {
            variables.put("formData", formData);
        }
        //加锁执行流程发起与发起人节点提交
        synchronized (this) {
            // 设置流程发起人ID
            Authentication.setAuthenticatedUserId(startUserId);
            // 启动流程
            ProcessInstanceBuilder processInstanceBuilder = runtimeService.createProcessInstanceBuilder()
                    .processDefinitionKey(processDefinitionKey)
                    .name(processInstanceName)
                    .businessKey(businessKey)
                    .variables(variables);
            // The engine records the Authentication user set just above as the instance's starter,
            // and the startedBy filters in the page methods match on that value.
            ProcessInstance instance = processInstanceBuilder.start();
            // The new instance's first task, if any: more than one makes singleResult throw.
            Task task = taskService.createTaskQuery().processInstanceId(instance.getId()).singleResult();
            // With no task right after start, nothing is completed and the instance is returned as
            // started.
            if (task != null) {
                String taskId = task.getId();
                Map<String, Object> localVariables = new HashMap<>();
                // The first task is the initiator's own submit step; it is completed at once with
                // status PASSED and the initiator recorded as approver.
                localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.PASSED.getCode());
                // The approver id is stored as whatever getUserId returns, while startUserId above
                // holds its string form.
                localVariables.put("approveUserId", SecurityUser.getUserId());
                localVariables.put("approveUserName", SecurityUser.getUsername());
                //设置局部变量
                taskService.setVariablesLocal(taskId, localVariables);
                // 完成提交操作
                taskService.complete(taskId);
            }
            // 将流程发起人ID设置为null
            Authentication.setAuthenticatedUserId(null);
            // Authentication is cleared before this point, so the returned object holds only the
            // instance data and its variables.
            flowProcessInstance = new FlowProcessInstance(instance);
            // 流程变量
            Map<String, Object> processVariables = instance.getProcessVariables();
            if (processVariables.size() > 0) {
                flowProcessInstance.setProcessVariables(processVariables);
            }
        }
        // 返回数据
        return flowProcessInstance;
    }

    /**
     * Reactivates a suspended instance by id, after which its tasks can be worked on again.
     */
    @Override
    public void run(String processInstanceId) {
        runtimeService.activateProcessInstanceById(processInstanceId);
    }

    /**
     * Suspends the instance; the engine rejects task completion on a suspended instance until run
     * is called for it.
     */
    @Override
    public void suspend(String processInstanceId) {
        runtimeService.suspendProcessInstanceById(processInstanceId);
    }

    /**
     * Pages running instances. Each non-empty filter narrows the query, and rows come newest start
     * first, each with its current task names and assignees and its category name added.
     */
    @Override
    public PageData<FlowProcessInstance> instancePage(InstanceParamQuery query) {
        List<FlowProcessInstance> results = new ArrayList<>();
        // 分类编码
        String category = query.getCategory();
        // 流程定义Key
        String processDefinitionKey = query.getProcessDefinitionKey();
        // 流程定义名称
        String processDefinitionName = query.getProcessDefinitionName();
        // 流程实例名称
        String processInstanceName = query.getProcessInstanceName();
        // 业务键
        String businessKey = query.getBusinessKey();
        // 流程发起人
        String startUserId = query.getStartUserId();
        // 创建流程实例查询对象
        ProcessInstanceQuery queryCondition = runtimeService.createProcessInstanceQuery();

        // 分类编码
        if (StringUtils.isNotEmpty(category)) {
            queryCondition.processDefinitionCategory(category);
        }

        // 流程定义名称
        if (StringUtils.isNotEmpty(processDefinitionName)) {
            queryCondition.processDefinitionName(processDefinitionName);
        }

        // 流程定义Key
        if (StringUtils.isNotEmpty(processDefinitionKey)) {
            queryCondition.processDefinitionKey(processDefinitionKey);
        }

        // 流程实例名称
        if (StringUtils.isNotEmpty(processInstanceName)) {
            // The name is wrapped in wildcards for a substring match, e.g. "loan" matches "car
            // loan request".
            queryCondition.processInstanceNameLike("%" + processInstanceName + "%");
        }

        // 流程实例业务键
        if (StringUtils.isNotEmpty(businessKey)) {
            queryCondition.processInstanceBusinessKey(businessKey);
        }

        // 流程发起人
        if (StringUtils.isNotEmpty(startUserId)) {
            queryCondition.startedBy(startUserId);
        }

        // 查询总记录数
        int total = queryCondition.list().size();

        // Pages are one-based: page 1 with limit 10 starts at row 0, page 3 with limit 10 starts
        // at row 20.
        int start = (query.getPage() - 1) * query.getLimit();
        // The same query object is reused with its filters, now loading process variables and
        // sorting newest start first.
        List<ProcessInstance> pageList = queryCondition.includeProcessVariables().orderByStartTime().desc().listPage(start, query.getLimit());
        for (ProcessInstance instance : pageList) {
            FlowProcessInstance info = new FlowProcessInstance(instance);
            Map<String, Object> processVariables = instance.getProcessVariables();
            if (processVariables.size() > 0) {
                info.setProcessVariables(processVariables);
            }
            // One task query per row; all active tasks of the instance are joined into
            // comma-separated name and assignee strings.
            List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).list();
            if (tasks.size() > 0) {
                String taskName = "";
                String assignee = "";
                for (Task t : tasks) {
                    // Names and assignees are paired by position, e.g. tasks Review/u1 and Sign/no
                    // assignee give "Review,Sign" and "u1,null", since string concatenation of
                    // null yields "null".
                    taskName = taskName + t.getName() + ",";
                    assignee = assignee + t.getAssignee() + ",";
                }
                // The loop always appends at least one comma because the list is non-empty, so
                // cutting the last character removes only the trailing comma.
                taskName = taskName.substring(0, taskName.length() - 1);
                assignee = assignee.substring(0, assignee.length() - 1);
                info.setCurrentTaskAlias(taskName);
                info.setAssignee(assignee);
            }
            // One category lookup per row; a blank code or an unknown code leaves the category
            // name unset.
            String categoryCode = info.getCategory();
            if (StringUtils.isNotBlank(categoryCode)) {
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if (entity != null) {
                    info.setCategoryName(entity.getCategoryName());
                }
            }
            results.add(info);
        }
        return new PageData<>(results, total);
    }

    /**
     * Pages finished instances from history with the same filters as instancePage, newest end time
     * first. Current task fields are not filled, since finished instances have no active tasks.
     */
    @Override
    public PageData<FlowProcessInstance> instanceFinishedPage(InstanceParamQuery query) {
        List<FlowProcessInstance> results = new ArrayList<>();
        // 分类编码
        String category = query.getCategory();
        // 流程定义Key
        String processDefinitionKey = query.getProcessDefinitionKey();
        // 流程定义名称
        String processDefinitionName = query.getProcessDefinitionName();
        // 流程实例名称
        String processInstanceName = query.getProcessInstanceName();
        // 业务键
        String businessKey = query.getBusinessKey();
        // 流程发起人
        String startUserId = query.getStartUserId();
        //创建历史流程实例查询对象
        HistoricProcessInstanceQuery queryCondition = historyService.createHistoricProcessInstanceQuery();
        // 分类编码
        if (StringUtils.isNotEmpty(category)) {
            queryCondition.processDefinitionCategory(category);
        }
        // 流程定义Key
        if (StringUtils.isNotEmpty(processDefinitionKey)) {
            queryCondition.processDefinitionKey(processDefinitionKey);
        }

        // 流程定义名称
        if (StringUtils.isNotEmpty(processDefinitionName)) {
            queryCondition.processDefinitionName(processDefinitionName);
        }

        // 流程实例名称
        if (StringUtils.isNotEmpty(processInstanceName)) {
            queryCondition.processInstanceNameLike("%" + processInstanceName + "%");
        }

        // 流程实例业务键
        if (StringUtils.isNotEmpty(businessKey)) {
            queryCondition.processInstanceBusinessKey(businessKey);
        }

        // 流程发起人
        if (StringUtils.isNotEmpty(startUserId)) {
            queryCondition.startedBy(startUserId);
        }
        // 查询总记录数
        int total = queryCondition.finished().list().size();
        // Same one-based paging as instancePage, e.g. page 2 with limit 5 starts at row 5.
        int start = (query.getPage() - 1) * query.getLimit();
        List<HistoricProcessInstance> pageList = queryCondition.includeProcessVariables().orderByProcessInstanceEndTime().desc().finished().listPage(start, query.getLimit());
        for (HistoricProcessInstance instance : pageList) {
            FlowProcessInstance info = new FlowProcessInstance(instance);
            Map<String, Object> processVariables = instance.getProcessVariables();
            if (processVariables.size() > 0) {
                info.setProcessVariables(processVariables);
            }
            String categoryCode = info.getCategory();
            if (StringUtils.isNotBlank(categoryCode)) {
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if (entity != null) {
                    info.setCategoryName(entity.getCategoryName());
                }
            }
            results.add(info);
        }
        return new PageData<>(results, total);
    }

    /**
     * Looks for a running instance first and, only when none matches, falls back to finished
     * instances in history. Either branch takes the newest by start time and attaches the full
     * task history with local variables. It returns null when neither search matches.
     */
    @Override
    public FlowProcessInstance instanceInfoByKey(String processDefinitionKey, String businessKey) {
        FlowProcessInstance result = null;
        // 创建流程实例查询对象
        ProcessInstanceQuery queryCondition = runtimeService.createProcessInstanceQuery();
        // 流程Key
        queryCondition.processDefinitionKey(processDefinitionKey);
        // 流程实例业务键
        queryCondition.processInstanceBusinessKey(businessKey);
        List<ProcessInstance> instances = queryCondition.includeProcessVariables().orderByStartTime().desc().list();
        if (!CollectionUtils.isEmpty(instances)) {
            // The list is sorted by start time descending, so index 0 is the most recently started
            // running instance.
            ProcessInstance instance = instances.get(0);
            result = new FlowProcessInstance(instance);
            Map<String, Object> processVariables = instance.getProcessVariables();
            if (processVariables.size() > 0) {
                result.setProcessVariables(processVariables);
            }
            List<FlowTaskInfo> historyTaskList = this.getHistoryTaskList(result.getId(), true);
            result.setHistoryTaskList(historyTaskList);
        } else {
            //创建历史流程实例查询对象
            HistoricProcessInstanceQuery queryHistoricCondition = historyService.createHistoricProcessInstanceQuery();
            // 流程Key
            queryHistoricCondition.processDefinitionKey(processDefinitionKey);
            // 流程实例业务键
            queryHistoricCondition.processInstanceBusinessKey(businessKey);
            List<HistoricProcessInstance> historicProcessInstances = queryHistoricCondition.includeProcessVariables().finished().orderByProcessInstanceStartTime().desc().list();
            if (!CollectionUtils.isEmpty(historicProcessInstances)) {
                // Again index 0 is the newest, here among finished instances only; history entries
                // for still-running instances are excluded by finished().
                HistoricProcessInstance historicProcessInstance = historicProcessInstances.get(0);
                result = new FlowProcessInstance(historicProcessInstance);
                Map<String, Object> processVariables = historicProcessInstance.getProcessVariables();
                if (processVariables.size() > 0) {
                    result.setProcessVariables(processVariables);
                }
                List<FlowTaskInfo> historyTaskList = this.getHistoryTaskList(result.getId(), true);
                result.setHistoryTaskList(historyTaskList);
            }
        }
        return result;
    }


    /**
     * Loads every historic task of the instance, both completed and still open, oldest start
     * first. It converts them to FlowTaskInfo, copies each task's local variables across by task
     * id, then attaches the instance's comments grouped by task id.
     */
    public List<FlowTaskInfo> getHistoryTaskList(String processInstanceId, boolean includeTaskVariables) {
        HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId);
        if (includeTaskVariables) {
            historicTaskInstanceQuery.includeTaskLocalVariables();
        }
        List<HistoricTaskInstance> historicTaskInstances = historicTaskInstanceQuery.orderByHistoricTaskInstanceStartTime().asc().list();
        // Task ids are unique, so toMap sees no duplicate keys; the map lets each converted task
        // find its source task by id.
        Map<String, HistoricTaskInstance> collectMap = historicTaskInstances.stream().collect(Collectors.toMap(p -> p.getId(), p -> p));
        List<FlowTaskInfo> flowTasks = ConvertUtils.sourceToTarget(historicTaskInstances, FlowTaskInfo.class);
        for (FlowTaskInfo flowTaskInfo : flowTasks) {
            flowTaskInfo.setTaskVariables(collectMap.get(flowTaskInfo.getId()).getTaskLocalVariables());
        }
        // All comments of the instance come from one call and are then split per task, rather than
        // one query per task.
        List<Comment> commentList = taskService.getProcessInstanceComments(processInstanceId);
        if (CollectionUtil.isNotEmpty(commentList)) {
            Map<String, List<Comment>> commentMap = commentList.stream().collect(Collectors.groupingBy(Comment::getTaskId));
            // Each task receives only the comments whose task id equals its own id.
            flowTasks.parallelStream().forEach(task -> task.setComments(ConvertUtils.sourceToTarget(commentMap.get(task.getId()), FlowComment.class)));
        }
        return flowTasks;
    }

    /**
     * Works only for a running instance. It goes from the instance to its deployment, then to the
     * one definition in that deployment and the deployment row from the mapper, and builds a
     * FlowProcess with its category name.
     */
    @Override
    public FlowProcess getDefinitionsByInstanceId(String instanceId) {
        // 根据实例id获取到流程部署ID
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult();
        String deploymentId = processInstance.getDeploymentId();
        // singleResult expects one definition per deployment; the engine throws if the deployment
        // holds more than one.
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
                .deploymentId(deploymentId).singleResult();

        List<ActReDeploymentVO> actReDeploymentVOS = actReDeploymentMapper.selectActReDeploymentByIds(new HashSet<>(Arrays.asList(deploymentId)));
        // Picks the row whose id matches; if the mapper returns no such row, an empty VO is used
        // so FlowProcess is still built.
        ActReDeploymentVO actReDeploymentVO = actReDeploymentVOS.parallelStream().filter(ard -> deploymentId.equals(ard.getId())).findAny().orElse(new ActReDeploymentVO());
        FlowProcess result = new FlowProcess(processDefinition, actReDeploymentVO);
        String categoryCode = result.getCategory();
        if (StringUtils.isNotBlank(categoryCode)) {
            FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
            if (entity != null) {
                result.setCategoryName(entity.getCategoryName());
            }
        }
        return result;
    }

    /**
     * Returns the active tasks of the given instances, each with its instance's variables,
     * category name, and comma-joined candidate users and groups. A null or empty id list returns
     * an empty list without querying.
     */
    @Override
    public List<FlowTaskInfo> getTaskInfosByInstanceIds(List<String> instanceIds) {
        List<FlowTaskInfo> results = new ArrayList<>();
        if (instanceIds == null || instanceIds.isEmpty()) {
            return results;
        }
        // One query covers all listed instances and loads each task's local variables.
        List<Task> tasks = taskService.createTaskQuery().includeTaskLocalVariables().processInstanceIdIn(instanceIds).list();
        results = tasks.stream().map(t -> {
            // The instance is queried again for every task, so two tasks of one instance load it
            // twice.
            ProcessInstance process = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(t.getProcessInstanceId()).singleResult();
            FlowTaskInfo result = new FlowTaskInfo(t, process);
            String categoryCode = result.getCategory();
            if (StringUtils.isNotBlank(categoryCode)) {
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if (entity != null) {
                    result.setCategoryName(entity.getCategoryName());
                }
            }
            // Type 0 asks for candidate users and type 1 for candidate groups; each set is joined
            // with commas, e.g. {u1, u2} becomes "u1,u2" in set iteration order.
            Set<String> taskCandidateUser = processTaskService.getTaskCandidate(t.getId(), 0);
            result.setCandidateUser(StringUtils.join(taskCandidateUser, ","));
            Set<String> taskCandidateGroup = processTaskService.getTaskCandidate(t.getId(), 1);
            result.setCandidateGroups(StringUtils.join(taskCandidateGroup, ","));
            return result;
        }).collect(Collectors.toList());
        return results;
    }

    /**
     * Lists the finished activity runs of an instance that are user tasks in its model, keeping
     * one entry per activity id. Because it reads history, it works for running and finished
     * instances alike.
     */
    @Override
    public List<HistoricActivityVO> getHistoricActivity(String instanceId) {
        List<HistoricActivityVO> results = new ArrayList<>();
        HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(instanceId).singleResult();
        // 获取流程图
        BpmnModel bpmnModel = repositoryService.getBpmnModel(historicProcessInstance.getProcessDefinitionId());
        // Only the first process in the model is searched for user tasks.
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);

        Collection<FlowElement> flowElements = process.getFlowElements();
        List<HistoricActivityInstance> listFinished = historyService.createHistoricActivityInstanceQuery().processInstanceId(instanceId).finished().list();
        // Each finished activity is checked against every element, so the cost grows with history
        // size times model size.
        listFinished.forEach(s -> {
            for (FlowElement flowElement : flowElements) {
                if (flowElement instanceof UserTask) {
                    UserTask userTask = (UserTask) flowElement;
                    if (userTask.getId().equals(s.getActivityId())) {
                        HistoricActivityVO vo = new HistoricActivityVO();
                        vo.setId(s.getId());
                        vo.setActivityId(s.getActivityId());
                        vo.setActivityName(s.getActivityName());
                        vo.setExecutionId(s.getExecutionId());
                        results.add(vo);
                    }
                }
            }
        });
        //根据activityId去重
        return results.stream()
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(p -> p.getActivityId()))), ArrayList::new));
    }

    /**
     * Works only for a running instance. It collects, from every gateway in the first process of
     * its model, the condition key of each outgoing flow that has a non-blank condition; the set
     * drops duplicate keys.
     */
    @Override
    public Set<String> getGatewayCondition(String instanceId) {
        List<GatewayConditionVO> results = new ArrayList<>();
        String processDefinitionId = runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult().getProcessDefinitionId();
        // 获取流程图
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);

        Collection<FlowElement> flowElements = process.getFlowElements();
        for (FlowElement flowElement : flowElements) {
            if (flowElement instanceof Gateway) {
                Gateway gateway = (Gateway) flowElement;
                //拿到网关对应的所有出去的连线
                List<SequenceFlow> outgoingFlows = gateway.getOutgoingFlows();
                for (SequenceFlow outgoingFlow : outgoingFlows) {
                    String id = outgoingFlow.getId();
                    String conditionExpression = outgoingFlow.getConditionExpression();
                    // Outgoing flows without a condition expression, such as default flows, add
                    // nothing.
                    if (StringUtils.isNotBlank(conditionExpression)) {
                        GatewayConditionVO vo = new GatewayConditionVO();
                        vo.setId(id);
                        vo.setConditionExpression(conditionExpression);
                        // The key is derived from the expression text alone by CommUtils; runtime
                        // variable values are not consulted.
                        String conditionKey = CommUtils.evaluateConditionKey(conditionExpression);
                        vo.setConditionKey(conditionKey);
                        results.add(vo);
                    }
                }
            }
        }
        return results.stream().map(t -> t.getConditionKey()).collect(Collectors.toSet());
    }

    /**
     * Writes a PNG of the instance's model to the caller's stream, highlighting every activity
     * that has run and the flows chosen by getHighLightedFlows. A blank id returns without
     * writing, and the output stream is left open for the caller.
     */
    @Override
    public void generateFlowChart(String processInstanceId, OutputStream outputStream) {
        try {
            if (StringUtils.isEmpty(processInstanceId)) {
                return;
            }
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
            // Ordering by start time, with activity id as tie-break, gives a stable execution
            // order; getHighLightedFlows depends on this order.
            List<HistoricActivityInstance> historicActivityInstances = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId).orderByHistoricActivityInstanceStartTime().asc().orderByHistoricActivityInstanceId().asc().list();
            // 高亮显示的节点ID
            List<String> highLightedActivitiIds = new ArrayList<>();
            for (HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
                highLightedActivitiIds.add(historicActivityInstance.getActivityId());
            }
            // The diagram generator is taken from the default engine registered with
            // ProcessEngines, not from the injected services.
            ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
            ProcessEngineConfiguration processEngineConfig = processEngine.getProcessEngineConfiguration();
            ProcessDiagramGenerator processDiagramGenerator = processEngineConfig.getProcessDiagramGenerator();
            // 获取流程图
            BpmnModel bpmnModel = repositoryService.getBpmnModel(historicProcessInstance.getProcessDefinitionId());
            List<String> highLightedFlowIds = getHighLightedFlows(bpmnModel, historicActivityInstances);
            // The same font name is used for activity, label and annotation text; scale 1.0, a
            // null class loader, and no drawing of flow names that lack label layout data.
            String activityFontName = "宋体";
            String labelFontName = "宋体";
            String annotationFontName = "宋体";
            ClassLoader customClassLoader = null;
            double scaleFactor = 1.0;
            boolean drawSequenceFlowNameWithNoLabelDI = false;
            // 使用默认配置获得流程图表生成器，并生成追踪图片字符流
            InputStream imageStream = processDiagramGenerator.generateDiagram(bpmnModel, "png", highLightedActivitiIds, highLightedFlowIds, activityFontName, labelFontName, annotationFontName, customClassLoader, scaleFactor, drawSequenceFlowNameWithNoLabelDI);
            byte[] b = new byte[1024];
            int len;
            // The image is copied in 1024-byte chunks until read returns -1.
            while ((len = imageStream.read(b, 0, 1024)) != -1) {
                outputStream.write(b, 0, len);
            }
        } catch (Exception e) {
            // Any failure, including a missing instance, is rethrown as a BizException whose
            // message carries the instance id and the cause's message.
            throw new BizException("processInstanceId" + processInstanceId + "生成流程图失败，原因：" + e.getMessage());
        }
    }

    /**
     * Chooses which sequence flows to highlight from the executed activities in order. Each
     * executed node appears once in the node list, at the position of its first run. A flow counts
     * when its target also ran and sits directly after its source in that list.
     */
    private List<String> getHighLightedFlows(BpmnModel bpmnModel, List<HistoricActivityInstance> historicActivityInstances) {
        List<String> highLightedFlowIds = new ArrayList<>();
        List<FlowNode> historicActivityNodesTemp = new ArrayList<>();
        for (HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
            // The recursive lookup also finds nodes inside subprocesses; elements that are not
            // flow nodes are skipped.
            FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(historicActivityInstance.getActivityId(), true);
            if (flowElement instanceof FlowNode) {
                FlowNode flowNode = (FlowNode) flowElement;
                historicActivityNodesTemp.add(flowNode);
            }
        }
        // 按节点ID去重并排序后的已执行节点
        ArrayList<FlowNode> historicActivityNodes = historicActivityNodesTemp.stream().distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        // The outer loop walks every history entry, so a node that ran several times has its
        // outgoing flows checked once per run; the same flow id can be added more than once.
        for (HistoricActivityInstance currentActivityInstance : historicActivityInstances) {
            FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(currentActivityInstance.getActivityId(), true);
            if (flowElement instanceof FlowNode) {
                FlowNode currentFlowNode = (FlowNode) flowElement;
                List<SequenceFlow> sequenceFlows = currentFlowNode.getOutgoingFlows();
                for (SequenceFlow sequenceFlow : sequenceFlows) {
                    // Targets are read from the same recursive lookup, so a target inside a
                    // subprocess is also found.
                    FlowNode targetFlowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(sequenceFlow.getTargetRef(), true);
                    // 目标节点是否已经执行
                    if (historicActivityNodes.contains(targetFlowNode)) {
                        int target = historicActivityNodes.indexOf(targetFlowNode);
                        int current = historicActivityNodes.indexOf(currentFlowNode);
                        // A flow is highlighted only when its target sits right after its source
                        // in the list in execution order, e.g. with [A, B, C] the flow A to B is
                        // highlighted but A to C is not.
                        if (target - current == 1) {
                            highLightedFlowIds.add(sequenceFlow.getId());
                        }
                    }
                }
            }
        }
        // Flow ids come out in the order their source activities appear in the history.
        return highLightedFlowIds;
    }
}
