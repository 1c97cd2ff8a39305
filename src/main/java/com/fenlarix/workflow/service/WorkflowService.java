/*
 * Wraps Flowable's runtime, history and task services to start instances, complete tasks, read
 * instance and task history, build a diagram replay view, and delete instances with a recorded
 * status. Task completion reads Flowable's thread-bound authenticated user id, which Oauth2Realm
 * sets when it authenticates a token. Instance start reads the Shiro subject through SecurityUser.
 * getFlowRuntimeInfo is composed from getProcessInstanceById and getHistoryTaskList, and
 * completeTask uses getCurrentTask to find the task that gets the next approver.
 */
package com.fenlarix.workflow.service;

import cn.hutool.core.collection.CollectionUtil;

import com.fenlarix.workflow.dto.FlowComment;
import com.fenlarix.workflow.dto.FlowProcessInstance;
import com.fenlarix.workflow.dto.FlowRuntimeInfo;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.TaskCompleteForm;
import com.fenlarix.workflow.dto.comm.ProcessStartForm;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.enums.BusinessStatusEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.FlowUtils;
import com.fenlarix.workflow.utils.ValidatorUtils;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.runtime.ProcessInstanceBuilder;
import org.flowable.engine.task.Comment;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class WorkflowService {
    /**
     * 运行时服务
     */
    @Resource
    private RuntimeService runtimeService;
    /**
     * 历史服务
     */
    @Autowired
    private HistoryService historyService;
    /**
     * 任务服务
     */
    @Resource
    private TaskService taskService;


    /**
     * 完成任务
     *
     */
    @Transactional(rollbackFor = Exception.class)
    public void completeTask(TaskCompleteForm taskCompleteRequestDTO) {
        //获取任务
        Task task = taskService.createTaskQuery().taskId(taskCompleteRequestDTO.getTaskId()).taskAssignee(Authentication.getAuthenticatedUserId()).singleResult();
        // The query matches only a task with this id whose assignee is the thread's authenticated
        // user. A wrong id, a candidate-only task with no assignee, or another user's task all end
        // here with BizException code 10008.
        if (task == null) {
            throw new BizException(10008);
        }
        //设置任务参数
        Map<String, Object> variables = taskCompleteRequestDTO.getVariables();
        // Written into the caller's map, so these two entries override any same-named variables
        // the form sent before the map is passed to complete.
        variables.put("approveStatus", BusinessCommEnum.TaskStatus.PASSED.getCode());
        variables.put("approveUserId", Authentication.getAuthenticatedUserId());

        //设置当前任务的审批意见
        if (StringUtils.hasLength(taskCompleteRequestDTO.getComment())) {
            // A comment is added only when the text is non-empty; it is stored against both the
            // task and its process instance.
            taskService.addComment(taskCompleteRequestDTO.getTaskId(), task.getProcessInstanceId(), taskCompleteRequestDTO.getComment());
        }

        //处理流程申请单的状态(有可能是终止、撤回、通过，并更新业务状态)
        if (taskCompleteRequestDTO.getBusinessStatus() != null) {
            // The enum's name is written before the task is completed, while the runtime instance
            // still exists, because completion may end the instance.
            runtimeService.updateBusinessStatus(task.getProcessInstanceId(), taskCompleteRequestDTO.getBusinessStatus().name());
        }

        //完成任务
        taskService.complete(taskCompleteRequestDTO.getTaskId(), Authentication.getAuthenticatedUserId(), variables, taskCompleteRequestDTO.getFormData());

        //设置下个节点审批人
        // 任务完成后，流程实例没结束，并且指定了下一个审批人，获取当前节点的节点任务，设置审批人
        if (taskCompleteRequestDTO.getBusinessStatus() == null && StringUtils.hasLength(taskCompleteRequestDTO.getNextApprover())) {
            // The next-approver override applies only when no business status was given. The
            // instance is re-read because completion may have ended it, in which case the runtime
            // query returns null and nothing is assigned.
            ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
            if (processInstance != null && !processInstance.isEnded()) {
                // getCurrentTask returns the newest active task. If completion opened several
                // parallel tasks, only that one gets the named assignee, replacing any assignee
                // the model set.
                Task nextTask = getCurrentTask(processInstance.getId());
                if (nextTask != null) {
                    taskService.setAssignee(nextTask.getId(), taskCompleteRequestDTO.getNextApprover());
                }
            }
        }

    }

    /**
     * 判断流程实例是否存在
     *
     */
    public boolean isProcessInstanceExist(String processInstId) {
        // Queries runtime data only, so an instance that has finished or been deleted counts as
        // absent.
        return runtimeService.createProcessInstanceQuery().processInstanceId(processInstId).count() > 0;
    }

    /**
     * 获取流程实例
     *
     */
    public FlowProcessInstance getProcessInstanceById(String processInstId, boolean includeProcessInstanceVariables) {
        // Reads history rather than runtime data, so running and finished instances are both
        // found; variables are loaded only when requested.
        HistoricProcessInstanceQuery query = historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstId);
        if (includeProcessInstanceVariables) {
            query.includeProcessVariables();
        }
        HistoricProcessInstance historicProcessInstance = query.singleResult();
        return ConvertUtils.sourceToTarget(historicProcessInstance, FlowProcessInstance.class);
    }

    /**
     * 获取任务
     *
     */
    public Task getTask(String taskId) {
        // Returns null when no task has this id. Completed tasks are not found, because this is a
        // runtime query.
        return taskService.createTaskQuery().taskId(taskId).singleResult();
    }

    /**
     * 获取任务
     *
     */
    public Task getUserTask(String processInstId, String userId) {
        // Returns null when the user holds no task in the instance. Flowable's singleResult throws
        // if the user is assignee of more than one.
        return taskService.createTaskQuery()
                .processInstanceId(processInstId)
                .taskAssignee(userId)
                .singleResult();
    }

    /**
     * 获取当前任务
     *
     */
    public Task getCurrentTask(String processInstId) {
        // Sorts active tasks newest first and takes a page of one, so parallel branches yield the
        // most recently created task instead of the exception singleResult would throw. Returns
        // null when no task is active.
        return taskService.createTaskQuery().processInstanceId(processInstId).active().orderByTaskCreateTime().desc().listPage(0, 1).stream().findFirst().orElse(null);
    }

    /**
     * 启动流程实例
     *
     */
    public FlowProcessInstance startProcessInstanceByKey(ProcessStartForm startForm) {
        // Validation runs first, so an invalid form fails before any variable is set or the engine
        // is called.
        ValidatorUtils.validateEntity(startForm);
        String processDefinitionKey = startForm.getProcessDefinitionKey();
        String processInstanceName = startForm.getProcessInstanceName();
        String businessKey = startForm.getBusinessKey();
        String formUrl= startForm.getFormUrl();
        Map<String, Object> variables = startForm.getVariables();
        // A null or empty map is replaced with a new HashMap; a supplied map is modified in place
        // by the puts below.
        if (CollectionUtils.isEmpty(variables)) {
            variables = new HashMap<>();
        }
        // These fixed entries overwrite same-named caller variables: the business key, the
        // starter's id and name from the Shiro subject, and the form URL under the key fromUrl.
        variables.put("businessKey", businessKey);
        variables.put("startUserId", SecurityUser.getUserId());
        variables.put("startUserName", SecurityUser.getUsername());
        variables.put("fromUrl", formUrl);
        // The business key is set on the instance itself as well as stored as a variable, so it
        // can be queried by key.
        ProcessInstanceBuilder processInstanceBuilder = runtimeService.createProcessInstanceBuilder()
                .processDefinitionKey(processDefinitionKey)
                .name(processInstanceName)
                .businessKey(businessKey)
                .variables(variables);
        ProcessInstance instance = processInstanceBuilder.start();

        // 流转一下，向下进行
        Task autoTask = taskService.createTaskQuery().processInstanceId(instance.getId()).singleResult();
        if (autoTask != null) {
            taskService.complete(autoTask.getId());
        }

        FlowProcessInstance flowProcessInstance = new FlowProcessInstance(instance);
        Map<String, Object> processVariables = instance.getProcessVariables();
        // Variables are copied onto the DTO only when the started instance reports at least one.
        if (processVariables.size() > 0) {
            flowProcessInstance.setProcessVariables(processVariables);
        }
        return flowProcessInstance;
    }


    /**
     * 获取流程实例的历史任务
     *
     */
    public List<FlowTaskInfo> getHistoryTaskList(String processInstanceId, boolean includeTaskVariables) {
        // Lists every task of the instance, finished or open, ordered by start time with the
        // oldest first. Local variables are fetched only on request.
        HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery()
                .processInstanceId(processInstanceId);
        if (includeTaskVariables) {
            historicTaskInstanceQuery.includeTaskLocalVariables();
        }
        // 查询结果列表
        List<HistoricTaskInstance> historicTaskInstances = historicTaskInstanceQuery.orderByHistoricTaskInstanceStartTime().asc().list();

        // Keys the raw history rows by task id so that each converted FlowTaskInfo can be matched
        // back to its source row to copy its local variables.
        Map<String, HistoricTaskInstance> collectMap = historicTaskInstances.stream()
                .collect(Collectors.toMap(historicTaskInstance -> historicTaskInstance.getId(), historicTaskInstance -> historicTaskInstance));
        List<FlowTaskInfo> flowTasks = ConvertUtils.sourceToTarget(historicTaskInstances, FlowTaskInfo.class);

        // 设置任务本地变量
        for (FlowTaskInfo flowTaskInfo :
                flowTasks) {
            flowTaskInfo.setTaskVariables(collectMap.get(flowTaskInfo.getId()).getTaskLocalVariables());
        }

        // 查询整个流程的所有审批意见
        List<Comment> commentList = taskService.getProcessInstanceComments(processInstanceId);
        if (CollectionUtil.isEmpty(commentList)) {
            return flowTasks;
        }

        Map<String, List<Comment>> commentMap = commentList.stream().collect(Collectors.groupingBy(Comment::getTaskId));

        // Each task receives only the comments grouped under its own id. Each parallel worker
        // writes to a different element, so no two threads touch the same task.
        flowTasks.parallelStream().forEach(task -> {
            task.setComments(ConvertUtils.sourceToTarget(commentMap.get(task.getId()), FlowComment.class));
        });

        return flowTasks;
    }


    /**
     * 获取流程执行记录
     *
     * @param processInstanceId 流程实例id
     */
    public FlowRuntimeInfo getFlowRuntimeInfo(String processInstanceId, boolean includeProcessInstance) {
        //  获取指定流程实例 流程对象
        FlowProcessInstance processInstance = getProcessInstanceById(processInstanceId, true);

        // 获取流程定义的xml
        String xmlData = FlowUtils.getProcessDefinitionXml(processInstance.getProcessDefinitionId());
        // 将xml以及历史任务放入运行信息，用于回显
        FlowRuntimeInfo runtimeInfo = new FlowRuntimeInfo();
        // The instance was loaded with its variables because they are reported below, whether or
        // not the full instance is included.
        runtimeInfo.setProcessInstanceId(processInstanceId);
        // The label shown is the process definition's name, not the instance name.
        runtimeInfo.setProcessInstanceName(processInstance.getProcessDefinitionName());
        // 得到流程实例下所有的节点任务
        runtimeInfo.setHistoryTaskList(getHistoryTaskList(processInstanceId, true));
        runtimeInfo.setXmlData(xmlData);
        List<String> highLightedActivities = new ArrayList<>();
        List<String> highLightedFlows = new ArrayList<>();
        // Every historic activity is sorted into one of two lists: sequence-flow ids for
        // highlighted edges, and all other activity ids (events, gateways, tasks) for highlighted
        // nodes. An id appears once per execution, so a task run twice in a loop is listed twice.
        List<HistoricActivityInstance> hisActInsList = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId).list();
        hisActInsList.forEach(historicActivityInstance -> {
            if ("sequenceFlow".equals(historicActivityInstance.getActivityType())) {
                highLightedFlows.add(historicActivityInstance.getActivityId());
            } else {
                highLightedActivities.add(historicActivityInstance.getActivityId());
            }
        });
        // The full instance DTO is attached only when requested, but its variables are always set
        // on the result.
        if (includeProcessInstance) {
            runtimeInfo.setProcessInstance(processInstance);
        }
        runtimeInfo.setHighLightedFlows(highLightedFlows);
        runtimeInfo.setHighLightedActivities(highLightedActivities);
        // Definition keys of active tasks mark the nodes currently waiting. Parallel branches give
        // several keys, and a finished instance gives an empty list.
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(processInstanceId).active().list();
        List<String> activeTaskKeys = tasks.stream().map(t -> {
            return t.getTaskDefinitionKey();
        }).collect(Collectors.toList());
        runtimeInfo.setProcessVariables(processInstance.getProcessVariables());
        // 得到该流程实例，当前活动的节点id
        runtimeInfo.setActiveLightedActivities(activeTaskKeys);
        return runtimeInfo;
    }

    /**
     * 删除流程实例
     *
     */
    public void deleteProcessInstance(String processInstanceId, BusinessStatusEnum status) {
        // The status name is written as the business status and as the businessStatus variable,
        // then used as the delete reason. Both writes must precede deleteProcessInstance, which
        // removes the runtime instance they target.
        runtimeService.updateBusinessStatus(processInstanceId, status.name());
        runtimeService.setVariable(processInstanceId, "businessStatus", status.name());
        runtimeService.deleteProcessInstance(processInstanceId, status.name());
    }


}
