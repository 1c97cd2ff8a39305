/*
 * Implements approval task operations on a Flowable engine: paged task listing and detail lookup,
 * approve, claim and release, transfer, and three rerouting operations (jump to a node, force end,
 * and withdraw to the starter). Rerouting temporarily replaces the current node's outgoing flows
 * in the cached BpmnModel with one synthetic flow, completes the task, and restores the original
 * flows in a finally block, all while holding the model's monitor. The approve, transfer and
 * rerouting methods all write the same local task variables (approveStatus, approveUserId,
 * approveUserName) from SecurityUser, so each step records its decision and actor. Detail lookup
 * predicts the next node by walking outgoing flows and evaluating exclusive gateway conditions
 * against process variables through an engine command. Candidate users and groups come from task
 * identity links via getTaskCandidate, which listing, detail and claiming all share.
 */
package com.fenlarix.workflow.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.comm.ProcessApproveForm;
import com.fenlarix.workflow.dto.comm.ProcessButtonComm;
import com.fenlarix.workflow.entity.UndoTask;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.enums.BusinessStatusEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.mapper.ActRunTaskMapper;
import com.fenlarix.workflow.query.TaskParamQuery;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.service.ProcessTaskService;
import com.fenlarix.workflow.service.UndoTaskService;
import com.fenlarix.workflow.service.WorkflowCategoryService;
import com.fenlarix.workflow.service.WorkflowService;
import com.fenlarix.workflow.utils.CommUtils;
import com.fenlarix.workflow.utils.ExpressionCommand;
import com.fenlarix.workflow.utils.FlowUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExclusiveGateway;
import org.flowable.bpmn.model.ExtensionAttribute;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.ParallelGateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.ServiceTask;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程审批任务实现接口
 *
 */
@Service
public class ProcessTaskServiceImpl implements ProcessTaskService {


    private static final Logger log = LoggerFactory.getLogger(ProcessTaskServiceImpl.class);
    @Autowired
    private TaskService taskService;

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private HistoryService historyService;

    @Autowired
    private WorkflowCategoryService workflowCategoryService;

    /**
     * Used only by returnGroupTask, to update claim data on the runtime task row after the
     * assignee is cleared.
     */
    @Autowired
    private ActRunTaskMapper actRunTaskMapper;

    /**
     * Stores carbon-copy notice records; approveTask queries it to avoid duplicate notices and
     * calls sendCcToUser to create new ones.
     */
    @Autowired
    private UndoTaskService undoTaskService;

    /**
     * Used by approveTask to find the task that follows a completion, so the requested next
     * approver can be set on it.
     */
    @Autowired
    private WorkflowService workflowService;

    /**
     * Builds a Flowable TaskQuery from the non-empty filters, counts all matches, then fetches one
     * page ordered by creation time, newest first. Each task on the page is enriched with its
     * process instance, candidate lists and category name. Key, name, business key and task name
     * filters are substring matches because each value is wrapped in % on both sides; category,
     * task id, assignee and candidate filters are exact matches.
     */
    @Override
    public PageData<FlowTaskInfo> taskPage(TaskParamQuery query) {
        List<FlowTaskInfo> results = new ArrayList<>();
        String category = query.getCategory();
        String processDefinitionKey = query.getProcessDefinitionKey();
        String processDefinitionName = query.getProcessDefinitionName();
        String businessKey = query.getBusinessKey();
        String taskId = query.getTaskId();
        String taskName = query.getTaskName();
        String assignee = query.getAssignee();
        String candidateUser = query.getCandidateUser();
        String candidateGroup = query.getCandidateGroup();

        // Assignee filtering and candidate filtering cannot be combined. For example, assignee
        // "u1" with candidateGroup "g1" is rejected here before any query runs. The next check
        // tests the same combination from the other side.
        if(StringUtils.isNotBlank(assignee) && (StringUtils.isNotBlank(candidateUser) || StringUtils.isNotBlank(candidateGroup)) ){
            throw new BizException("存在执行人入参，候选人和候选组入参要求为空值请核实!");
        }

        if((StringUtils.isNotBlank(candidateUser) || StringUtils.isNotBlank(candidateGroup)) && StringUtils.isNotBlank(assignee)){
            throw new BizException("存在候选入参，执行入参要求为空值请核实!");
        }

        TaskQuery queryCondition = taskService.createTaskQuery();
        // processCategoryIn receives a one-element list, so this is an exact match on the process
        // category code.
        if(StringUtils.isNotEmpty(category)){
            queryCondition.processCategoryIn(Arrays.asList(category));
        }

        if(StringUtils.isNotEmpty(processDefinitionKey)){
            queryCondition.processDefinitionKeyLike("%"+processDefinitionKey+"%");
        }

        if(StringUtils.isNotEmpty(processDefinitionName)){
            queryCondition.processDefinitionNameLike("%"+processDefinitionName+"%");
        }

        if(StringUtils.isNotEmpty(businessKey)){
            queryCondition.processInstanceBusinessKeyLike("%"+businessKey+"%");
        }

        if(StringUtils.isNotEmpty(taskId)){
            queryCondition.taskId(taskId);
        }

        if(StringUtils.isNotEmpty(taskName)){
            queryCondition.taskNameLike("%"+taskName+"%");
        }

        if(StringUtils.isNotEmpty(assignee)){
            queryCondition.taskAssignee(assignee);
        }

        if(StringUtils.isNotEmpty(candidateUser)){
            queryCondition.taskCandidateUser(candidateUser);
        }

        if(StringUtils.isNotEmpty(candidateGroup)){
            queryCondition.taskCandidateGroup(candidateGroup);
        }

        // The total counts every matching task regardless of paging. The same builder is then
        // extended with local variables and ordering and reused for the page query.
        int total = queryCondition.list().size();

        // Pages are 1-based: page 3 with limit 10 gives start 20, so rows 21 to 30 of the ordered
        // result are returned.
        int start = (query.getPage() - 1) * query.getLimit();
        List<Task> pageList = queryCondition.includeTaskLocalVariables()
                .orderByTaskCreateTime()
                .desc()
                .listPage(start, query.getLimit());
        for (Task task : pageList) {
            // Process variables are included so FlowTaskInfo can read instance data. This issues
            // one extra query for each task on the page.
            ProcessInstance process = runtimeService.createProcessInstanceQuery()
                    .includeProcessVariables()
                    .processInstanceId(task.getProcessInstanceId())
                    .singleResult();

            FlowTaskInfo  info = new FlowTaskInfo(task, process);

            //设置候选人信息
            Set<String> taskCandidateUser = getTaskCandidate(task.getId(), 0);
            // Flag 0 selects candidate users. The set is joined with commas, e.g. {u1,u2} becomes
            // "u1,u2" in HashSet iteration order; an empty set gives an empty string.
            info.setCandidateUser(org.apache.commons.lang3.StringUtils.join(taskCandidateUser,","));

            //设置候选组信息
            Set<String> taskCandidateGroup = getTaskCandidate(task.getId(), 1);
            info.setCandidateGroups(org.apache.commons.lang3.StringUtils.join(taskCandidateGroup,","));

            //设置分类名称
            String categoryCode = info.getCategory();
            // The category name is looked up by code. When no category matches, categoryName stays
            // unset and the page still returns.
            if(StringUtils.isNotBlank(categoryCode)){
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if(entity!=null){
                    info.setCategoryName(entity.getCategoryName());
                }
            }
            results.add(info);
        }

        // total reflects the whole filtered result, while results holds at most limit entries.
        return new PageData<>(results, total);
    }

    /**
     * Records the approval decision on the task, optionally sends carbon copies, completes the
     * task, and can then assign the following task. All writes to the task are made before
     * complete, because completing removes the runtime task.
     */
    @Override
    public void approveTask(ProcessApproveForm form) {
        ValidatorUtils.validateEntity(form);

        String taskId = form.getTaskId();
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if(task==null){
            throw new BizException("任务实例不能为空，请核实！");
        }
        String processInstanceId = task.getProcessInstanceId();

        BusinessStatusEnum businessStatus = form.getBusinessStatus();

        String comment = form.getComment();
        String assignee = form.getAssignee();

        // Assignee is resolved in this order: the form value, else the task's current assignee,
        // else the logged-in user's id. For example, a blank form assignee on a task assigned to
        // "u7" keeps "u7".
        if(StringUtils.isBlank(assignee)){
            String realAssignee = task.getAssignee();
            if(StringUtils.isNotBlank(realAssignee)){
                assignee = realAssignee;
            }
            else{
                assignee = SecurityUser.getUserId().toString();
            }
        }

        Map<String, Object> formData = form.getFormData();
        // Stored as an instance-wide variable named formData, replacing any earlier value, so it
        // is visible to conditions evaluated when this task completes.
        runtimeService.setVariable(processInstanceId, "formData", formData);

        //当前节点审批结果
        Integer approveResult = -1;
        // -1 remains when the status is neither PASSED nor NOPASSED, so any other status is
        // recorded with that marker.
        if(businessStatus.equals(BusinessStatusEnum.PASSED)){
            approveResult = BusinessCommEnum.TaskStatus.PASSED.getCode();
        }
        if(businessStatus.equals(BusinessStatusEnum.NOPASSED)){
            approveResult = BusinessCommEnum.TaskStatus.NOT_PASSED.getCode();
        }
        //设置本地任务的属性信息
        Map<String, Object> localVariables = new HashMap<>();
        localVariables.put("approveStatus", approveResult);
        localVariables.put("approveUserId", SecurityUser.getUserId());
        localVariables.put("approveUserName", SecurityUser.getUsername());
        // Local variables are scoped to this task, so each step keeps its own decision and actor
        // instead of overwriting a process-wide value.
        taskService.setVariablesLocal(taskId, localVariables);

        //添加审批信息
        taskService.addComment(taskId, processInstanceId, comment);

        //设置执行人
        taskService.setAssignee(taskId,assignee);

        //抄送给具体人员
        String taskCctoId = form.getTaskCctoId();
        // taskCctoId is a comma-separated id list; for example, "u1,u2" produces two notices
        // unless a notice already exists for a user.
        if(StringUtils.isNotBlank(taskCctoId)){
            String[] toIds = taskCctoId.split(",");
            for(String toId: toIds){
                // A notice is skipped when the same user already has an unread (msg_status 0)
                // record of user_type 2 or 3 for this task, so repeating an approval does not
                // duplicate copies.
                List<UndoTask> unCcList = undoTaskService.list(new QueryWrapper<UndoTask>().eq("task_id", task.getId())
                        .eq("user_id", toId).in("user_type", Arrays.asList(2, 3))
                        .eq("msg_status",0)
                );
                if(CollectionUtils.isEmpty(unCcList)){
                    // sendCcToUser receives a bare TaskEntityImpl carrying only the id, name,
                    // instance id and create time copied from the queried task.
                    TaskEntityImpl entity = new TaskEntityImpl();
                    entity.setId(task.getId());
                    entity.setName(task.getName());
                    entity.setProcessInstanceId(task.getProcessInstanceId());
                    entity.setCreateTime(task.getCreateTime());
                    undoTaskService.sendCcToUser(toId,entity);
                }
            }
        }

        log.info("nowTaskDefinitionKey:{}", task.getTaskDefinitionKey());

        //完成任务(无需保存流程变量)
        taskService.complete(taskId);

        //设置下一任务节点执行人
        if(StringUtils.isNotBlank(form.getNextApprover())){
            // The instance is re-read after completion. A null or ended instance means the flow
            // has finished, so there is no next task to assign.
            ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                    .processInstanceId(task.getProcessInstanceId()).singleResult();
            if(processInstance!=null && !processInstance.isEnded()){
                // Only the single task returned by getCurrentTask for the instance receives
                // nextApprover, even if several tasks are active.
                Task nextTask = workflowService.getCurrentTask(processInstance.getId());
                log.info("nextTaskDefinitionKey:{}", nextTask != null ? nextTask.getTaskDefinitionKey() : null);
                if(nextTask!=null){
                    taskService.setAssignee(nextTask.getId(),form.getNextApprover());
                }
            }
        }
    }

    /**
     * Claims a task either as a candidate user or on behalf of a candidate group. Exactly one of
     * candidateUser and candidateGroup must be filled; when both or neither are filled, neither
     * branch runs and the call returns without any change.
     */
    @Override
    public void pickupGroupTask(TaskParamQuery query) {
        String taskId = query.getTaskId();
        if(StringUtils.isEmpty(taskId)){
            throw new BizException("任务ID不能为空，请核实！");
        }
        String candidateUser = query.getCandidateUser();
        String candidateGroup = query.getCandidateGroup();

        // User path: the claimer must be one of the task's candidate users. For example,
        // candidates {u1,u2} let u2 claim the task and reject u3.
        if(StringUtils.isNotBlank(candidateUser) && StringUtils.isEmpty(candidateGroup)){
            Set<String> taskCandidateUser = getTaskCandidate(taskId, 0);
            if(!taskCandidateUser.contains(candidateUser)){
                throw new BizException("该用户非候选人无法拾取此任务，请核实！");
            }
            taskService.claim(taskId,candidateUser);
        }

        // Group path: assignee is required, the group must be one of the task's candidate groups,
        // and the task is then claimed for assignee.
        if(StringUtils.isNotBlank(candidateGroup) && StringUtils.isEmpty(candidateUser)){
            String assignee = query.getAssignee();
            if(StringUtils.isBlank(assignee)){
                throw new BizException("执行人不能为空，请核实！");
            }

            Set<String> taskCandidateGroup = getTaskCandidate(taskId, 1);
            if(!taskCandidateGroup.contains(candidateGroup)){
                throw new BizException("该用户非候选组无法拾取此任务，请核实！");
            }

            // claim sets the assignee; Flowable refuses the claim if a different user already
            // holds the task.
            taskService.claim(taskId,assignee);
        }
    }



    /**
     * Releases a claimed task back to its candidates, but only when it is currently assigned to
     * the given assignee. Otherwise the task is not found and the call does nothing.
     */
    @Override
    public void returnGroupTask(TaskParamQuery query) {
        String taskId = query.getTaskId();
        if(StringUtils.isEmpty(taskId)){
            throw new BizException("任务ID不能为空，请核实！");
        }

        String assignee = query.getAssignee();
        if(StringUtils.isEmpty(assignee)){
            throw new BizException("执行人不能为空，请核实!");
        }

        Task task = taskService.createTaskQuery()
                .taskId(taskId)
                .taskAssignee(assignee)
                .singleResult();

        if(task!=null){
            //设置执行人为null
            taskService.setAssignee(taskId,null);
            // After the engine clears the assignee, the mapper updates claim information on the
            // runtime task row directly.
            actRunTaskMapper.updateRunTaskClaimInfo(taskId);
        }
    }

    /**
     * Moves the instance from the task's current node straight to targetActivityId, bypassing the
     * modelled flows, and marks the task REJECTED. targetActivityId must name an element of the
     * main process, because it is cast to FlowNode and wired as the flow target.
     */
    @Override
    public void jump(String taskId, String targetActivityId, String comment) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if(task==null){
            throw new BizException("任务实例不能为空，请核实！");
        }
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
        String processDefinitionId = processInstance.getProcessDefinitionId();

        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);

        // The execution's activity id selects the node whose outgoing flows are rewired.
        Execution execution = runtimeService.createExecutionQuery().executionId(task.getExecutionId()).singleResult();
        String activityId = execution.getActivityId();

        FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);
        FlowNode targetNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(targetActivityId);

        //新建当前节点指向目标节点的连接线
        List<SequenceFlow> newSequenceFlowList = new ArrayList<>();
        // The synthetic flow exists only in memory while the task completes. Its fixed id newFlow
        // is used by all three rerouting methods.
        SequenceFlow newSequenceFlow = new SequenceFlow();
        newSequenceFlow.setId("newFlow");
        newSequenceFlow.setSourceFlowElement(currentNode);
        newSequenceFlow.setTargetFlowElement(targetNode);
        newSequenceFlowList.add(newSequenceFlow);

        StringBuilder sb = new StringBuilder();
        // Builds the comment text. For example, "ok" becomes "ok_" followed by the fixed suffix,
        // while a blank comment or the literal string "null" leaves only the suffix.
        if(StringUtils.isNotBlank(comment) && !"null".equals(comment)){
            sb.append(comment);
            sb.append("_");
        }
        sb.append("驳回跳转节点");
        taskService.addComment(taskId, task.getProcessInstanceId(), "comment",sb.toString());
        //设置本地任务的属性信息
        Map<String, Object> localVariables = new HashMap<>();
        localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.REJECTED.getCode());
        localVariables.put("approveUserId", SecurityUser.getUserId());
        localVariables.put("approveUserName", SecurityUser.getUsername());
        // targetNode records where the rejection sent the flow, so this task's variables show the
        // jump destination.
        localVariables.put("targetNode", targetNode.getId());
        taskService.setVariablesLocal(taskId, localVariables);

        // getBpmnModel returns the engine's cached model, which is shared by every instance of
        // this definition, so the temporary rewiring is done while holding the model's lock.
        synchronized (bpmnModel) {
            //保留作用
            List<SequenceFlow> dataflows = currentNode.getOutgoingFlows();
            List<SequenceFlow> oriSequenceFlows = new ArrayList<>();
            // A copy is required because clear() below empties the very list that getOutgoingFlows
            // returns; keeping only the reference would restore an empty list.
            oriSequenceFlows.addAll(dataflows);

            //将当前节点的所有流出连接线删除
            currentNode.getOutgoingFlows().clear();
            currentNode.setOutgoingFlows(newSequenceFlowList);
            try {
                // complete follows the single synthetic flow to the target. The finally block
                // restores the original flows even when completion throws, so the shared model is
                // not left rewired.
                taskService.complete(taskId);
            } finally {
                currentNode.setOutgoingFlows(oriSequenceFlows);
            }
        }
    }

    /**
     * Ends the flow from the current task by routing it to a new EndEvent that exists only in
     * memory, and marks the task FORCE_ENDED. It uses the same save, clear, complete and restore
     * sequence as jump, under the model's lock.
     */
    @Override
    public void forceEnd(String taskId) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if(task==null){
            throw new BizException("任务实例不能为空，请核实！");
        }
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
        String processDefinitionId = processInstance.getProcessDefinitionId();

        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);

        Execution execution = runtimeService.createExecutionQuery().executionId(task.getExecutionId()).singleResult();
        String activityId = execution.getActivityId();

        FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);

        // The end event is never added to the process; only the synthetic flow points to it.
        // Reaching it ends only this execution's path, and any other parallel executions are not
        // touched.
        EndEvent end = new EndEvent();
        end.setName("强制结束");
        end.setId("forceEnd");

        List<SequenceFlow> newSequenceFlowList = new ArrayList<>();
        SequenceFlow newSequenceFlow = new SequenceFlow();
        newSequenceFlow.setId("newFlow");
        newSequenceFlow.setSourceFlowElement(currentNode);
        newSequenceFlow.setTargetFlowElement(end);
        newSequenceFlowList.add(newSequenceFlow);

        //设置本地任务的属性信息
        Map<String, Object> localVariables = new HashMap<>();
        localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.FORCE_ENDED.getCode());
        localVariables.put("approveUserId", SecurityUser.getUserId());
        localVariables.put("approveUserName", SecurityUser.getUsername());
        taskService.setVariablesLocal(taskId, localVariables);

        taskService.addComment(taskId, task.getProcessInstanceId(), "comment","撤销流程");
        synchronized (bpmnModel) {
            //保留作用
            List<SequenceFlow> dataflows = currentNode.getOutgoingFlows();
            List<SequenceFlow> oriSequenceFlows = new ArrayList<>();
            oriSequenceFlows.addAll(dataflows);

            //将当前节点的所有流出连接线删除
            currentNode.getOutgoingFlows().clear();
            currentNode.setOutgoingFlows(newSequenceFlowList);
            try {
                taskService.complete(taskId);
            } finally {
                currentNode.setOutgoingFlows(oriSequenceFlows);
            }
        }
    }

    /**
     * Reassigns a task, but only one that is currently assigned to the logged-in user. The query
     * filters by the caller's id, so a task held by someone else is reported as missing.
     */
    @Override
    public void taskTransfer(String taskId, String assignee, String comment) {
        Task task = taskService.createTaskQuery().taskId(taskId).taskAssignee(SecurityUser.getUserId().toString()).singleResult();
        if(task==null){
            throw new BizException("任务实例不能为空，请核实！");
        }
        //修改执行人
        taskService.setAssignee(taskId,assignee);

        //设置本地任务的属性信息
        Map<String, Object> localVariables = new HashMap<>();
        localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.TRANSFERRED.getCode());
        localVariables.put("approveUserId", SecurityUser.getUserId());
        localVariables.put("approveUserName", SecurityUser.getUsername());
        // The TRANSFERRED status and the acting user are written after reassignment. The comment
        // is optional and is skipped when blank.
        taskService.setVariablesLocal(taskId, localVariables);

        if(org.apache.commons.lang3.StringUtils.isNotBlank(comment)){
            taskService.addComment(taskId, task.getProcessInstanceId(), "comment",comment);
        }
    }

    /**
     * Performs the same reassignment and TRANSFERRED marking as taskTransfer, but does not require
     * the caller to be the current assignee, so any existing task can be handed to assignee.
     */
    @Override
    public void taskToExamine(String taskId, String assignee, String comment) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if(task==null){
            throw new BizException("任务实例不能为空，请核实！");
        }
        //修改执行人
        taskService.setAssignee(taskId,assignee);

        //设置本地任务的属性信息
        Map<String, Object> localVariables = new HashMap<>();
        localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.TRANSFERRED.getCode());
        localVariables.put("approveUserId", SecurityUser.getUserId());
        localVariables.put("approveUserName", SecurityUser.getUsername());
        taskService.setVariablesLocal(taskId, localVariables);

        if(org.apache.commons.lang3.StringUtils.isNotBlank(comment)){
            taskService.addComment(taskId, task.getProcessInstanceId(), "comment",comment);
        }
    }

    /**
     * Sends the flow from the current task back to the starter node, which is the user task whose
     * assign-type attribute equals the STARTER code, and marks the task WITHDRAWN. When no such
     * node exists, the method returns without any change.
     */
    @Override
    public void taskWithdraw(String taskId) {
        // 获取任务信息
        Task t= taskService.createTaskQuery().taskId(taskId).singleResult();
        // 获取流程实例
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(t.getProcessInstanceId()).singleResult();
        if(processInstance==null){
            throw new BizException("操作失败！流程实例不存在。");
        }
        String processDefinitionId = processInstance.getProcessDefinitionId();

        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);

        //第一个流程
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);

        //环节集合
        Collection<FlowElement> flowElements = process.getFlowElements();

        //目标节点ID
        String targetActivityId = "";
        // Scans every element of the first process. If several user tasks carry the STARTER type,
        // the last one in iteration order wins; for example, starters A then B selects B.
        for (FlowElement flowElement : flowElements) {
            if (flowElement instanceof UserTask){
                UserTask userTask = (UserTask)flowElement;
                String id = userTask.getId();

                Map<String,List<ExtensionAttribute>> attributes = userTask.getAttributes();
                // CommUtils flattens the extension attributes into name-to-value pairs, so the
                // assign type can be read by its code.
                Map<String,String> attrMap = CommUtils.parseAttributes(attributes);

                String assignTypeVal = attrMap.get(BusinessCommEnum.ProcessAttrEnum.ASSIGN_TYPE.getCode());
                if(StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(BusinessCommEnum.AssignTypeEnum.STARTER.getCode())){
                   //发起节点
                   targetActivityId = id;
                }
            }
        }

        if(StringUtils.isNotBlank(targetActivityId)){
            // From here the rerouting matches jump, with the starter node as the target.
            Execution execution = runtimeService.createExecutionQuery().executionId(t.getExecutionId()).singleResult();
            String activityId = execution.getActivityId();

            FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);
            FlowNode targetNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(targetActivityId);

            //新建当前节点指向发起节点的连接线
            List<SequenceFlow> newSequenceFlowList = new ArrayList<>();
            SequenceFlow newSequenceFlow = new SequenceFlow();
            newSequenceFlow.setId("newFlow");
            newSequenceFlow.setSourceFlowElement(currentNode);
            newSequenceFlow.setTargetFlowElement(targetNode);
            newSequenceFlowList.add(newSequenceFlow);

            //设置本地任务的属性信息
            Map<String, Object> localVariables = new HashMap<>();
            localVariables.put("approveStatus", BusinessCommEnum.TaskStatus.WITHDRAWN.getCode());
            localVariables.put("approveUserId", SecurityUser.getUserId());
            localVariables.put("approveUserName", SecurityUser.getUsername());
            localVariables.put("targetNode", targetNode.getId());
            taskService.setVariablesLocal(taskId, localVariables);

            taskService.addComment(taskId, t.getProcessInstanceId(), "comment","撤销申请");
            synchronized (bpmnModel) {
                //保留作用
                List<SequenceFlow> dataflows = currentNode.getOutgoingFlows();
                List<SequenceFlow> oriSequenceFlows = new ArrayList<>();
                oriSequenceFlows.addAll(dataflows);

                //将当前节点的所有流出连接线删除
                currentNode.getOutgoingFlows().clear();
                currentNode.setOutgoingFlows(newSequenceFlowList);
                try {
                    taskService.complete(taskId);
                } finally {
                    currentNode.setOutgoingFlows(oriSequenceFlows);
                }
            }
        }

    }

    /**
     * Collects candidate ids from the task's identity links of type candidate: flag 0 reads user
     * ids, flag 1 reads group ids, and any other flag yields an empty set. Each id field is split
     * on commas, so a link holding "u1,u2" contributes two entries, and the set drops duplicates
     * across links.
     */
    @Override
    public Set<String> getTaskCandidate(String taskId, Integer flag) {
        Set<String>  candidates = new HashSet<>();
        List<IdentityLink> identityLinkList = taskService.getIdentityLinksForTask(taskId);
        // A null or empty link list returns an empty set, not null, which callers rely on for
        // contains and join.
        if (identityLinkList != null && identityLinkList.size()>0){
            Iterator<IdentityLink> iterator = identityLinkList.iterator();
            while (iterator.hasNext()){
                IdentityLink identityLink = iterator.next();
                if(flag==0){
                    String type = identityLink.getType();
                    String userId = identityLink.getUserId();
                    if(StringUtils.isNotBlank(userId) && "candidate".equals(type)){
                        List<String> candidateList = Arrays.asList(userId.split(","));
                        candidates.addAll(candidateList);
                    }
                }
                if(flag==1){
                    String type = identityLink.getType();
                    String groupId = identityLink.getGroupId();
                    if(StringUtils.isNotBlank(groupId) && "candidate".equals(type)){
                        candidates.addAll(Arrays.asList(groupId.split(",")));
                    }
                }
            }
        }
        return candidates;
    }

    /**
     * When the task is active, returns a runtime view with buttons, node attributes, next-node
     * attributes and flags. Otherwise it falls back to the historic task and instance, and it
     * returns an empty FlowTaskInfo when neither is found.
     */
    @Override
    public FlowTaskInfo getTaskInfosByTaskId(String taskId) {
        FlowTaskInfo result = new FlowTaskInfo();

        // includeTaskLocalVariables loads the task's local variables, such as approveStatus
        // written by the action methods, together with the task.
        Task t = taskService.createTaskQuery().includeTaskLocalVariables().taskId(taskId).singleResult();
        if(t!=null){
            ProcessInstance process = runtimeService.createProcessInstanceQuery()
                    .includeProcessVariables()
                    .processInstanceId(t.getProcessInstanceId())
                    .singleResult();
            result = new FlowTaskInfo(t,process);

            //设置分类名称
            String categoryCode = result.getCategory();
            if(org.apache.commons.lang3.StringUtils.isNotBlank(categoryCode)){
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if(entity!=null){
                    result.setCategoryName(entity.getCategoryName());
                }
            }

            //设置候选人信息
            Set<String> taskCandidateUser = getTaskCandidate(t.getId(), 0);
            result.setCandidateUser(org.apache.commons.lang3.StringUtils.join(taskCandidateUser,","));

            //设置候选组信息
            Set<String> taskCandidateGroup = getTaskCandidate(t.getId(), 1);
            result.setCandidateGroups(org.apache.commons.lang3.StringUtils.join(taskCandidateGroup,","));

            ProcessInstance instance = runtimeService.createProcessInstanceQuery()
                    .includeProcessVariables()
                    .processInstanceId(t.getProcessInstanceId())
                    .singleResult();

            BpmnModel bpmnModel = repositoryService.getBpmnModel(instance.getProcessDefinitionId());
            Execution execution = runtimeService.createExecutionQuery().executionId(t.getExecutionId()).singleResult();
            String activityId = execution.getActivityId();

            //当前节点
            FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);

            //当前节点配置扩展
            Map<String,List<ExtensionAttribute>> attributes = currentNode.getAttributes();
            // attrMap holds the current node's extension attributes by name. It drives the
            // buttons, the starter flag and the carbon-copy flag, and is also returned whole as
            // taskAttributes.
            Map<String,String> attrMap = CommUtils.parseAttributes(attributes);

            //设置按钮信息
            String buttonsVal = attrMap.get(BusinessCommEnum.ProcessAttrEnum.BUTTONS.getCode());
            // The buttons attribute is a JSON array. A blank value or the literal "null" leaves
            // buttons unset instead of attempting a parse.
            if(org.apache.commons.lang3.StringUtils.isNotBlank(buttonsVal) && !"null".equals(buttonsVal)) {
                JSONArray array = JSONUtil.parseArray(buttonsVal);
                List<ProcessButtonComm> entities = JSONUtil.toList(array, ProcessButtonComm.class);
                result.setButtons(entities);
            }
            result.setTaskAttributes(attrMap);

            //设置下一节点的配置信息
            FlowNode nextFlowElement = getNextFlowElement(taskId);
            // nextFlowElement is the predicted next node; its attributes tell the client who
            // approves next.
            if(nextFlowElement!=null){
                Map<String, String> taskAttributes = FlowUtils.getTaskAttributes(nextFlowElement);

                String assignee = nextFlowElement instanceof UserTask ? ((UserTask) nextFlowElement).getAssignee() : null;

                String userAttr = taskAttributes.get(BusinessCommEnum.ProcessAttrEnum.USERS.getCode());
                String roleAttr = taskAttributes.get(BusinessCommEnum.ProcessAttrEnum.ROLES.getCode());

                // When the next node names no users or roles in its attributes but has a static
                // assignee, that assignee is reported as the users value. For example, assignee
                // "u9" with neither attribute yields users = "u9".
                if(StringUtils.isBlank(userAttr) && StringUtils.isBlank(roleAttr) && StringUtils.isNotBlank(assignee)){
                    taskAttributes.put(BusinessCommEnum.ProcessAttrEnum.USERS.getCode(), assignee);
                }

                result.setNextTaskAttributes(taskAttributes);
            }

            //设置是否发起节点
            Boolean isStarterNode = false;

            //审批方式为发起时即为发起节点
            String assignTypeVal = attrMap.get(BusinessCommEnum.ProcessAttrEnum.ASSIGN_TYPE.getCode());
            if(org.apache.commons.lang3.StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(BusinessCommEnum.AssignTypeEnum.STARTER.getCode())){
                isStarterNode = true;
            }
            result.setIsStarterNode(isStarterNode);

            //设置是否末端任务节点
            Boolean isEndTaskNode = false;

            // A null prediction covers several cases: an end event, a failed gateway evaluation,
            // an exclusive gateway with no true branch, and a parallel gateway whose first branch
            // is not a user task. All of these are reported as the last task node.
            if(nextFlowElement==null){
                isEndTaskNode = true;
            }
            result.setIsEndTaskNode(isEndTaskNode);

            //设置是否有抄送到人节点
            Boolean isHaveCcToUser = false;
            String taskCcto = attrMap.get(BusinessCommEnum.ProcessAttrEnum.TASK_CCTO.getCode());
            // The literal string "null" counts as absent, the same way the buttons attribute is
            // treated.
            if(StringUtils.isNotBlank(taskCcto) && !"null".equals(taskCcto)){
                isHaveCcToUser =true;
            }
            result.setIsHaveCcToUser(isHaveCcToUser);
        }
        else{
            //查询历史任务
            HistoricTaskInstance historicTask = historyService.createHistoricTaskInstanceQuery()
                    .includeTaskLocalVariables()
                    .taskId(taskId)
                    .singleResult();
            // History is used for tasks that are no longer active. A historic task whose instance
            // cannot be found leaves the empty result.
            if(historicTask!=null){
                HistoricProcessInstance historicProcess = historyService.createHistoricProcessInstanceQuery()
                        .includeProcessVariables()
                        .processInstanceId(historicTask.getProcessInstanceId())
                        .singleResult();
                if(historicProcess!=null){
                    result = new FlowTaskInfo(historicTask,historicProcess);
                }
            }
        }

        return result;
    }

    /**
     * Predicts the node after the given task by scanning the current node's outgoing flows in
     * order. It returns at the first flow whose target is an end event (null), a user task, an
     * exclusive gateway or a parallel gateway, and skips flows to any other element type. The task
     * id must refer to an active task, because its definition and execution are read directly.
     */
    public FlowNode getNextFlowElement(String taskId) {
        // 获取下一任务节点
        Task task = taskService.createTaskQuery()
                .taskId(taskId)
                .singleResult();
        BpmnModel bpmnModel = FlowUtils.getBpmnModel(task.getProcessDefinitionId());
        Execution execution = runtimeService.createExecutionQuery()
                .executionId(task.getExecutionId())
                .singleResult();
        String currentActivityId = execution.getActivityId();
        FlowNode flowNode = (FlowNode) bpmnModel.getFlowElement(currentActivityId);
        List<SequenceFlow> outgoingFlows = flowNode.getOutgoingFlows();
        for (SequenceFlow outgoingFlow : outgoingFlows) {
            FlowElement targetFlowElement = outgoingFlow.getTargetFlowElement();
            if (targetFlowElement instanceof EndEvent) {
                // 流程图审批任务节点到达结束节点
                return null;
            }
            if (targetFlowElement instanceof UserTask) {
                // 下个节点直接是 人工任务节点
                return (UserTask)targetFlowElement;
            }
            // The instance is loaded with its variables so gateway conditions can be evaluated.
            // Any exception during evaluation makes the prediction null.
            if (targetFlowElement instanceof ExclusiveGateway) {
                // 下个节点是 排他网关
                try {
                    ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                            .processInstanceId(task.getProcessInstanceId())
                            .includeProcessVariables()
                            .singleResult();
                    return handleExclusiveGateway(targetFlowElement, processInstance);
                }  catch (Exception e) {
                    return null;
                }
            }
            // Only the parallel gateway's first outgoing flow is inspected. For example, branches
            // to user tasks A and B return A, while a first branch to a non-user element returns
            // null.
            if (targetFlowElement instanceof ParallelGateway) {
                // 下个节点是 并行网关
                FlowElement target = ((ParallelGateway) targetFlowElement).getOutgoingFlows().get(0).getTargetFlowElement();
                if(target instanceof UserTask){
                    return (UserTask) target;
                }
                else{
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Follows the first outgoing flow of the gateway whose condition holds for the process
     * variables. A user task or service task is returned, an end event returns null, and a nested
     * gateway is searched recursively, with scanning continuing on the next flow when that search
     * yields null. Returns null when no true flow leads to a node.
     */
    private FlowNode handleExclusiveGateway(FlowElement flowElement, ProcessInstance processInstance) {
        // 1、获取流程变量
        Map<String, Object> processVariables = processInstance.getProcessVariables();
        // 2、获取网关流向列表
        List<SequenceFlow> targetFlows = ((Gateway) flowElement).getOutgoingFlows();
        // Conditions are checked in the gateway's flow order, so when two branches are true the
        // earlier one is reported.
        for (SequenceFlow sequenceFlow : targetFlows) {
            String conditionExpression = sequenceFlow.getConditionExpression();
            if (!checkFormDataByRuleEl(conditionExpression, processVariables)) {
                continue;
            }
            FlowElement targetFlowElement = sequenceFlow.getTargetFlowElement();
            if (targetFlowElement instanceof UserTask) {
                // 1、网关流向 UserTask
                return (UserTask) targetFlowElement;
            } else if (targetFlowElement instanceof EndEvent) {
                // 2、网关流向 结束事件
                return null;
            }  else if (targetFlowElement instanceof ServiceTask) {
                // 3、网关流向 服务任务
                return (ServiceTask) targetFlowElement;
            } else if (targetFlowElement instanceof Gateway) {
                // 4、网关流向 网关，递归
                FlowNode nestedTask = handleExclusiveGateway(targetFlowElement, processInstance);
                if (nestedTask != null) {
                    return nestedTask;
                }
            }
        }
        return null;
    }

    /**
     * Evaluates el against the given variables by running ExpressionCommand through the default
     * engine's management service, so the evaluation runs inside an engine command context and the
     * command's result is returned as the boolean.
     */
    private boolean checkFormDataByRuleEl(String el, Map<String, Object> formData) {
        ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
        return processEngine.getManagementService().executeCommand(new ExpressionCommand(el, formData));
    }
}
