/*
 * Turns Flowable engine events into business notifications and to-do records. Each overridden hook
 * re-reads the process instance and current tasks, and builds a FlowNoticeEvent whose
 * FlowTaskNotice body is filled from the BPMN node's extension attributes. The hook passes that
 * event to FlowEventUtil.callBack and then updates UndoTaskService records. The task hooks share
 * one piece of state through a process variable. Completing a task stores the acting user under
 * the task definition key plus "Assignee". A later creation of the same node reads that variable
 * and hands the task back to that user.
 */
package com.fenlarix.workflow.listener;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.fenlarix.workflow.dto.comm.ProcessButtonComm;
import com.fenlarix.workflow.dto.comm.ProcessRoleComm;
import com.fenlarix.workflow.dto.comm.ProcessUserComm;
import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.dto.event.FlowTaskNotice;
import com.fenlarix.workflow.entity.UndoTask;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.enums.BusinessCommEnum.AssignTypeEnum;
import com.fenlarix.workflow.enums.BusinessCommEnum.ConfigTypeEnum;
import com.fenlarix.workflow.enums.BusinessCommEnum.ProcessAttrEnum;
import com.fenlarix.workflow.enums.BusinessStatusEnum;
import com.fenlarix.workflow.enums.CallbackTypeEnum;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.service.ProcessTaskService;
import com.fenlarix.workflow.service.UndoTaskService;
import com.fenlarix.workflow.service.WorkflowCommService;
import com.fenlarix.workflow.utils.CommUtils;
import com.fenlarix.workflow.utils.FlowEventUtil;
import com.fenlarix.workflow.utils.FlowUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtensionAttribute;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEntityEvent;
import org.flowable.common.engine.impl.event.FlowableEntityEventImpl;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.event.AbstractFlowableEngineEventListener;
import org.flowable.engine.delegate.event.FlowableCancelledEvent;
import org.flowable.engine.delegate.event.FlowableProcessStartedEvent;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.task.Comment;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class GlobalFlowableListener extends AbstractFlowableEngineEventListener {
    private static final Logger log = LoggerFactory.getLogger(GlobalFlowableListener.class);

    @Autowired
    @Lazy
    private RuntimeService runtimeService;
    @Autowired
    @Lazy
    private RepositoryService repositoryService;
    @Autowired
    @Lazy
    private TaskService taskService;
    @Autowired
    @Lazy
    private HistoryService historyService;
    /**
     * Reads a task's candidate identities; as used below, the second argument 0 returns candidate
     * users and 1 returns candidate groups.
     */
    @Autowired
    @Lazy
    private ProcessTaskService processTaskService;
    @Autowired
    @Lazy
    private FlowEventUtil flowEventUtil;
    @Autowired
    @Lazy
    private UndoTaskService undoTaskService;

    /**
     * Only used to expand a candidate role id into the users who hold it when fanning out to-do
     * messages on task creation.
     */
    @Autowired
    @Lazy
    private WorkflowCommService workflowCommService;

    /**
     * 流程实例开始监听
     */
    @Override
    protected void processStarted(FlowableProcessStartedEvent event) {
        // Runs when an instance starts. It reports the first active tasks and the default CC list,
        // and sends CC messages to each default recipient. Only after the start callback does it
        // call send with the execution.
        log.info("流程实例发起监听");
        String eventName = event.getType().name();

        // The event entity is cast to the engine's execution implementation; the handler relies on
        // the started entity being an execution.
        ExecutionEntityImpl executionEntity = (ExecutionEntityImpl) event.getEntity();
        String instanceId = executionEntity.getProcessInstanceId();
        // The instance is re-queried with process variables included so the FlowTaskNotice built
        // from it sees them.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(instanceId).singleResult();
        log.info("流程实例ID：{},流程实例发起人：{},业务主键：{}", instance.getProcessInstanceId(), instance.getStartUserId(), instance.getBusinessKey());

        FlowNoticeEvent flowNoticeEvent = new FlowNoticeEvent();
        flowNoticeEvent.setEvent(BusinessCommEnum.FlowEventTypeEnum.PROCESS_STARTED.getCode());
        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(instance);
        flowTaskNotice.setEventName(eventName);
        flowTaskNotice.setBusinessStatus(BusinessStatusEnum.APPROVING.name());

        // Active tasks are flattened into comma-joined strings. For tasks "Apply"(alice) and
        // "Check"(bob) the loop yields "Apply,Check," and "alice,bob,", and the substring drops
        // the trailing comma. An unassigned task contributes the text "null" through string
        // concatenation. With no tasks both fields stay unset.
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).list();
        if (tasks.size() > 0) {
            String taskName = "";
            String assignee = "";
            for (Task t : tasks) {
                taskName += t.getName() + ",";
                assignee += t.getAssignee() + ",";
            }
            taskName = taskName.substring(0, taskName.length() - 1);
            assignee = assignee.substring(0, assignee.length() - 1);
            flowTaskNotice.setCurrentTaskAlias(taskName);
            flowTaskNotice.setAssignee(assignee);
        }

        // DEFAULT_CCTO is a JSON array of user objects stored on the process definition. Blank
        // text and the literal text "null" are both treated as no setting.
        String defaultCcto = FlowUtils.getProcessAttributeValue(instance.getProcessDefinitionId(), ProcessAttrEnum.DEFAULT_CCTO.getCode());
        if (StringUtils.isNotBlank(defaultCcto) && !"null".equals(defaultCcto)) {
            JSONArray array = JSONUtil.parseArray(defaultCcto);
            List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
            List<String> defaultCctoIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(defaultCctoIds)) {
                for (String defaultCctoId : defaultCctoIds) {
                    // The start hook is the only process-level hook that actually sends the
                    // default CC messages; cancel and complete only copy the ids into the notice.
                    undoTaskService.sendCcToUser(executionEntity, defaultCctoId);
                }
                flowTaskNotice.setDefaultCcto(StringUtils.join(defaultCctoIds, ","));
            }
        }
        flowNoticeEvent.setBody(flowTaskNotice);

        // Process hooks take the callback type and target from the process definition alone,
        // unlike task hooks, which also pass the task id.
        CallbackTypeEnum callbackType = FlowUtils.getCallbackType(instance.getProcessDefinitionId());
        String callbackId = FlowUtils.getCallbackId(instance.getProcessDefinitionId());
        log.info("流程实例发起开始回调，回调地址：{} 回调类型：{}", callbackId, callbackType);
        flowEventUtil.callBack(flowNoticeEvent, callbackType, callbackId);
        undoTaskService.send(executionEntity);

    }

    /**
     * 流程实例取消监听
     */
    @Override
    protected void processCancelled(FlowableCancelledEvent event) {
        // Runs when an instance is cancelled. It builds the same notice shape as the start hook
        // with status CANCELLED and makes the callback. Then it cancels every to-do of the
        // instance, passing the cancel cause as text.
        log.info("流程实例取消监听");
        String eventName = event.getType().name();

        String instanceId = event.getProcessInstanceId();
        log.info("流程实例ID：{}", instanceId);
        // The instance is looked up in the runtime query, so this depends on the instance still
        // being present there while the event is dispatched.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(instanceId).singleResult();
        log.info("流程实例ID：{},流程实例发起人：{},业务主键：{},取消原因：{}", instance.getProcessInstanceId(), instance.getStartUserId(), instance.getBusinessKey(), event.getCause());

        FlowNoticeEvent flowNoticeEvent = new FlowNoticeEvent();
        flowNoticeEvent.setEvent(BusinessCommEnum.FlowEventTypeEnum.PROCESS_CANCELLED.getCode());
        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(instance);
        flowTaskNotice.setEventName(eventName);
        flowTaskNotice.setBusinessStatus(BusinessStatusEnum.CANCELLED.name());

        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).list();
        if (tasks.size() > 0) {
            String taskName = "";
            String assignee = "";
            for (Task t : tasks) {
                taskName += t.getName() + ",";
                assignee += t.getAssignee() + ",";
            }
            taskName = taskName.substring(0, taskName.length() - 1);
            assignee = assignee.substring(0, assignee.length() - 1);
            flowTaskNotice.setCurrentTaskAlias(taskName);
            flowTaskNotice.setAssignee(assignee);
        }

        // Default CC ids are only listed in the notice here; no CC message is sent on
        // cancellation.
        String defaultCcto = FlowUtils.getProcessAttributeValue(instance.getProcessDefinitionId(), ProcessAttrEnum.DEFAULT_CCTO.getCode());
        if (StringUtils.isNotBlank(defaultCcto) && !"null".equals(defaultCcto)) {
            JSONArray array = JSONUtil.parseArray(defaultCcto);
            List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
            List<String> defaultCctoIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(defaultCctoIds)) {
                flowTaskNotice.setDefaultCcto(StringUtils.join(defaultCctoIds, ","));
            }
        }

        flowNoticeEvent.setBody(flowTaskNotice);

        CallbackTypeEnum callbackType = FlowUtils.getCallbackType(instance.getProcessDefinitionId());
        String callbackId = FlowUtils.getCallbackId(instance.getProcessDefinitionId());
        log.info("流程实例取消开始回调，回调地址：{} 回调类型：{}", callbackId, callbackType);
        flowEventUtil.callBack(flowNoticeEvent, callbackType, callbackId);
        // Objects.toString turns a null cause into the text "null", so cancelAll always receives a
        // non-null reason.
        undoTaskService.cancelAll(instanceId, Objects.toString(event.getCause()));
    }


    /**
     * 流程实例结束监听
     */
    @Override
    protected void processCompleted(FlowableEngineEntityEvent event) {
        // Runs when an instance completes. It reports status ENDED with any still-listed tasks and
        // the default CC ids, makes the process-level callback, then resolves all to-dos of the
        // instance.
        log.info("流程实例结束监听");
        String eventName = event.getType().name();
        ExecutionEntityImpl executionEntity = (ExecutionEntityImpl) event.getEntity();
        String instanceId = executionEntity.getProcessInstanceId();
        // The instance is read again through the runtime query, so the notice depends on the ended
        // instance still being visible there when the event fires.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(instanceId).singleResult();
        log.info("流程实例ID：{},流程实例发起人：{},业务主键：{}", instance.getProcessInstanceId(), instance.getStartUserId(), instance.getBusinessKey());

        FlowNoticeEvent flowNoticeEvent = new FlowNoticeEvent();
        flowNoticeEvent.setEvent(BusinessCommEnum.FlowEventTypeEnum.PROCESS_COMPLETED.getCode());
        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(instance);
        flowTaskNotice.setEventName(eventName);
        flowTaskNotice.setBusinessStatus(BusinessStatusEnum.ENDED.name());

        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).list();
        if (tasks.size() > 0) {
            String taskName = "";
            String assignee = "";
            for (Task t : tasks) {
                taskName += t.getName() + ",";
                assignee += t.getAssignee() + ",";
            }
            taskName = taskName.substring(0, taskName.length() - 1);
            assignee = assignee.substring(0, assignee.length() - 1);
            flowTaskNotice.setCurrentTaskAlias(taskName);
            flowTaskNotice.setAssignee(assignee);
        }

        String defaultCcto = FlowUtils.getProcessAttributeValue(instance.getProcessDefinitionId(), ProcessAttrEnum.DEFAULT_CCTO.getCode());
        if (StringUtils.isNotBlank(defaultCcto) && !"null".equals(defaultCcto)) {
            JSONArray array = JSONUtil.parseArray(defaultCcto);
            List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
            List<String> defaultCctoIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(defaultCctoIds)) {
                flowTaskNotice.setDefaultCcto(StringUtils.join(defaultCctoIds, ","));
            }
        }

        flowNoticeEvent.setBody(flowTaskNotice);

        CallbackTypeEnum callbackType = FlowUtils.getCallbackType(instance.getProcessDefinitionId());
        String callbackId = FlowUtils.getCallbackId(instance.getProcessDefinitionId());
        log.info("流程实例结束开始回调，回调地址：{} 回调类型：{}", callbackId, callbackType);
        flowEventUtil.callBack(flowNoticeEvent, callbackType, callbackId);
        // To-dos are closed only after the callback has been made, so a callback failure that
        // throws leaves them open.
        undoTaskService.resolveByProcessInstanceId(instance.getProcessInstanceId());
    }
    /**
     * 任务创建监听
     */
    @Override
    protected void taskCreated(FlowableEngineEntityEvent event) {
        // Decides who a new task goes to, then notifies. A prior handler recorded for the node
        // wins. Otherwise the node's USERS or ROLES setting adds an assignee or candidates, and
        // the STARTER type assigns the starter. The notice then gets candidates, latest comment,
        // CC, form key and buttons. CC and to-do messages are sent only where no matching open row
        // exists.
        log.info("任务创建监听");
        String eventName = event.getType().name();

        // Cast through the implementation class to reach the task entity behind the event.
        FlowableEntityEventImpl flowableEntityEvent = (FlowableEntityEventImpl) event;
        TaskEntityImpl entity = (TaskEntityImpl) flowableEntityEvent.getEntity();

        //选择设置任务分配的人（当任务分配方式是人员且只选一人）
        String selectAssignee = "";
        //选择设置任务分配的候选人（当任务分配方式是人员且选多人）
        String selectCandidateUser = "";
        //选择设置任务分配的角色（当任务分配方式是角色）
        String selectCandidateGroup = "";

        String taskId = entity.getId();
        // The task is re-read with local variables; this copy is taken before any setAssignee call
        // below, so it does not reflect them by itself.
        Task t = taskService.createTaskQuery().includeTaskLocalVariables().taskId(taskId).singleResult();
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(t.getProcessInstanceId()).singleResult();

        BpmnModel bpmnModel = repositoryService.getBpmnModel(instance.getProcessDefinitionId());
        // The task's execution gives the current activity id, which locates the BPMN node whose
        // extension attributes drive assignment, CC, form and buttons.
        Execution execution = runtimeService.createExecutionQuery().executionId(t.getExecutionId()).singleResult();//获取正在执行的任务节点
        String activityId = execution.getActivityId();
        FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);

        Map<String, List<ExtensionAttribute>> attributes = currentNode.getAttributes();
        // Extension attributes are flattened into a name-to-value map so each setting is read with
        // one get by its ProcessAttrEnum code.
        Map<String, String> attrMap = CommUtils.parseAttributes(attributes);

        //判断任务分配方式，分配给发起人时设置执行人为发起人
        String assignTypeVal = attrMap.get(ProcessAttrEnum.ASSIGN_TYPE.getCode());
        if (StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(AssignTypeEnum.STARTER.getCode())) {
            //获取流程变量
            Map<String, Object> processVariables = instance.getProcessVariables();
            // Reads the "startUserId" process variable; the STARTER assignment type depends on
            // that variable being present on the instance.
            String startUserId = processVariables.get("startUserId").toString();
            taskService.setAssignee(taskId, startUserId);
        }

        //该节点此前有处理人时，仍由其处理
        String preAssigneeKey = entity.getTaskDefinitionKey() + "Assignee";
        // The key is the task definition key plus "Assignee", e.g. "deptApprove" gives
        // "deptApproveAssignee", the variable taskCompleted writes. When it exists it is applied
        // after any STARTER assignment, so it takes precedence.
        Object preUserId = runtimeService.getVariable(event.getProcessInstanceId(), preAssigneeKey);
        if (!Objects.isNull(preUserId)) {
            taskService.setAssignee(taskId, Objects.toString(preUserId));
            // t was read before this assignment, so it is updated in memory as well to keep the
            // notice built from it in step with the engine.
            t.setAssignee(Objects.toString(preUserId));
        } else {
            //判断任务分配方式，并设置任务参数
            if (StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(AssignTypeEnum.USERS.getCode())) {
                // Fixed user lists are applied only when the node's config type is DESIGNED; other
                // config types add nothing here.
                String configTypeVal = attrMap.get(ProcessAttrEnum.CONFIG_TYPE.getCode());
                if (StringUtils.isNotBlank(configTypeVal) && configTypeVal.equals(ConfigTypeEnum.DESIGNED.getCode())) {
                    //获取设置选择的用户
                    String userVal = attrMap.get(ProcessAttrEnum.USERS.getCode());
                    if (StringUtils.isNotBlank(userVal) && !"null".equals(userVal)) {
                        JSONArray array = JSONUtil.parseArray(userVal);
                        List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
                        List<String> userIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
                        // One listed user becomes the assignee; two or more become candidate
                        // users, remembered as "u1,u2" for the notice. An empty array assigns
                        // nobody.
                        if (userIds.size() == 1) {
                            selectAssignee = userIds.get(0);
                            taskService.setAssignee(taskId, selectAssignee);
                        } else if (userIds.size() > 1) {//候选人
                            selectCandidateUser = StringUtils.join(userIds, ",");
                            for (String userId : userIds) {
                                taskService.addCandidateUser(taskId, userId);
                            }
                        }
                    }
                }
            }

            // Role assignment adds every listed role as a candidate group. An empty role array
            // leaves selectCandidateGroup as an empty string.
            if (StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(AssignTypeEnum.ROLES.getCode())) {
                //获取设置选择的角色
                String roleVal = attrMap.get(ProcessAttrEnum.ROLES.getCode());
                if (StringUtils.isNotBlank(roleVal) && !"null".equals(roleVal)) {
                    JSONArray array = JSONUtil.parseArray(roleVal);
                    List<ProcessRoleComm> entities = JSONUtil.toList(array, ProcessRoleComm.class);
                    List<String> roleIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
                    selectCandidateGroup = StringUtils.join(roleIds, ",");
                    for (String roleId : roleIds) {
                        taskService.addCandidateGroup(taskId, roleId);
                    }
                }
            }
        }

        FlowNoticeEvent flowNoticeEvent = new FlowNoticeEvent();
        flowNoticeEvent.setEvent(BusinessCommEnum.FlowEventTypeEnum.TASK_CREATED.getCode());
        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(t, instance);

        flowTaskNotice.setEventName(eventName);
        String assignee = flowTaskNotice.getAssignee();
        //如果没有指定任务执行人，则设置选择的任务执行人
        if (StringUtils.isBlank(assignee) && StringUtils.isNotBlank(selectAssignee)) {
            flowTaskNotice.setAssignee(selectAssignee);
        }

        // Candidates stored on the engine task take precedence; the ids picked above are used only
        // when the engine returns none.
        Set<String> taskCandidateUser = processTaskService.getTaskCandidate(t.getId(), 0);
        if (CollectionUtils.isEmpty(taskCandidateUser)) {
            if (StringUtils.isNotBlank(selectCandidateUser)) {
                flowTaskNotice.setCandidateUser(selectCandidateUser);
            }
        } else {
            flowTaskNotice.setCandidateUser(StringUtils.join(taskCandidateUser, ","));
        }
        Set<String> taskCandidateGroup = processTaskService.getTaskCandidate(t.getId(), 1);
        if (CollectionUtils.isEmpty(taskCandidateGroup)) {
            if (StringUtils.isNotBlank(selectCandidateGroup)) {
                flowTaskNotice.setCandidateGroups(selectCandidateGroup);
            }
        } else {
            flowTaskNotice.setCandidateGroups(StringUtils.join(taskCandidateGroup, ","));
        }

        // Only the last comment in the returned list is sent, taken as the most recent.
        List<Comment> comments = taskService.getTaskComments(t.getId());
        if (comments != null && !comments.isEmpty()) {
            Comment latestComment = comments.get(comments.size() - 1); // 获取最后一条评论
            flowTaskNotice.setTaskComment(latestComment.getFullMessage());
        }

        //抄送
        String taskCcto = attrMap.get(ProcessAttrEnum.TASK_CCTO.getCode());
        // Per-node CC recipients get a message unless an unread CC row already exists for this
        // task and user. That row has user_type 2 or 3 and msg_status 0, so a repeated create
        // event does not send twice.
        if (StringUtils.isNotBlank(taskCcto) && !"null".equals(taskCcto)) {
            JSONArray array = JSONUtil.parseArray(taskCcto);
            List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
            List<String> taskCctoIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(taskCctoIds)) {
                for (String taskCctoId : taskCctoIds) {
                    List<UndoTask> unCcList = undoTaskService.list(new QueryWrapper<UndoTask>()
                            .eq("task_id", t.getId())
                            .eq("user_id", taskCctoId)
                            .in("user_type", Arrays.asList(2, 3))
                            .eq("msg_status", 0));
                    if (CollectionUtils.isEmpty(unCcList)) {
                        undoTaskService.sendCcToUser(taskCctoId, entity);
                    }
                }
                // All configured CC ids go into the notice, including those whose message was
                // skipped as already pending.
                flowTaskNotice.setTaskCcto(StringUtils.join(taskCctoIds, ","));
            }
        }
        // The dynamic form key is passed through unchanged, again treating the literal text "null"
        // as unset.
        String formKey = attrMap.get(ProcessAttrEnum.DYNAMIC_FORM_KEY.getCode());
        if (StringUtils.isNotBlank(formKey) && !"null".equals(formKey)) {
            flowTaskNotice.setDynamicFormKey(formKey);
        }
        String buttonsVal = attrMap.get(ProcessAttrEnum.BUTTONS.getCode());
        if (StringUtils.isNotBlank(buttonsVal) && !"null".equals(buttonsVal)) {
            // Buttons become two parallel comma lists in the same order. For [{buttonName "agree",
            // anotherName "Pass"}, {buttonName "reject", anotherName "Back"}] the result is
            // "agree,reject" and "Pass,Back".
            JSONArray array = JSONUtil.parseArray(buttonsVal);
            List<ProcessButtonComm> entities = JSONUtil.toList(array, ProcessButtonComm.class);
            List<String> buttonNames = entities.stream().map(s -> s.getButtonName()).collect(Collectors.toList());
            flowTaskNotice.setButtonNames(StringUtils.join(buttonNames, ","));
            List<String> buttonAnotherNames = entities.stream().map(s -> s.getAnotherName()).collect(Collectors.toList());
            flowTaskNotice.setButtonAnotherName(StringUtils.join(buttonAnotherNames, ","));
        }
        flowNoticeEvent.setBody(flowTaskNotice);

        log.info("流程实例ID：{},任务ID：{}", t.getProcessInstanceId(), t.getId());
        // Task callbacks are gated per task and target an id built from the definition and task
        // id, unlike the process hooks, which always call back.
        boolean callBack = FlowUtils.taskIsCallback(t.getId());
        if (callBack) {
            log.info("任务创建监听开始回调");
            flowEventUtil.callBack(flowNoticeEvent, FlowUtils.getCallbackType(t.getProcessDefinitionId()), FlowUtils.getCallbackId(t.getProcessDefinitionId(), t.getId()));
        }

        // An assignee gets one to-do of type 0. Any existing row with status 0 for this task and
        // user with user type 0 or 1 suppresses it, whether it came from this handler or from
        // taskAssigned.
        if (StringUtils.isNotBlank(flowTaskNotice.getAssignee())) {
            List<UndoTask> undoList = undoTaskService.list(new QueryWrapper<UndoTask>()
                    .eq("task_id", t.getId()).eq("user_id", flowTaskNotice.getAssignee()).in("user_type", Arrays.asList(0, 1))
                    .eq("status", 0));
            if (CollectionUtils.isEmpty(undoList)) {
                undoTaskService.send(flowTaskNotice.getAssignee(), entity, 0);
            }
        } else {
            // Without an assignee, candidate users and the members of each candidate group are
            // merged into one set. Candidates "u1,u2" plus role r1 holding u2 and u3 give
            // {u1,u2,u3}, so u2 is messaged once.
            Set<String> toUsers = new HashSet<>();
            if (StringUtils.isNotBlank(flowTaskNotice.getCandidateUser())) {
                String[] candidateUsers = flowTaskNotice.getCandidateUser().split(",");
                for (String candidateUser : candidateUsers) {
                    toUsers.add(candidateUser);
                }
            }
            if (StringUtils.isNotBlank(flowTaskNotice.getCandidateGroups())) {
                String[] candidateGroups = flowTaskNotice.getCandidateGroups().split(",");
                for (String candidateGroup : candidateGroups) {
                    List<ProcessUserComm> users = workflowCommService.findUserByRoleId(candidateGroup);
                    if (CollectionUtils.isNotEmpty(users)) {
                        for (ProcessUserComm user : users) {
                            toUsers.add(user.getId());
                        }
                    }
                }
            }
            // Each merged recipient gets a to-do of type 1 unless an open row with status 0
            // already exists for this task and user.
            for (String toUser : toUsers) {
                List<UndoTask> undoList = undoTaskService.list(new QueryWrapper<UndoTask>()
                        .eq("task_id", t.getId())
                        .eq("user_id", toUser)
                        .in("user_type", Arrays.asList(0, 1))
                        .eq("status", 0));
                if (CollectionUtils.isEmpty(undoList)) {
                    undoTaskService.send(toUser, entity, 1);
                }
            }
        }
    }

    //任务完成时监听
    @Override
    protected void taskCompleted(FlowableEngineEntityEvent event) {
        // Runs when a task completes. It reports the task with its variables, candidates, latest
        // comment, CC ids, form key and buttons. It then resolves the task's to-dos and records
        // the current user as the node's handler for taskCreated to reuse.
        log.info("完成任务监听");
        String eventName = event.getType().name();

        TaskEntityImpl taskEntity = (TaskEntityImpl) event.getEntity();
        String taskId = taskEntity.getId();

        // The task is looked up again by id with local variables; everything below depends on this
        // query and the instance query returning the records.
        Task t = taskService.createTaskQuery().includeTaskLocalVariables().taskId(taskId).singleResult();
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().includeProcessVariables().processInstanceId(t.getProcessInstanceId()).singleResult();
        // A null instance means the runtime query no longer finds it, so no notice, to-do
        // resolution or handler variable is written.
        if (instance == null) {
            log.debug(">>流程已结束");
            return;
        }

        BpmnModel bpmnModel = repositoryService.getBpmnModel(instance.getProcessDefinitionId());
        Execution execution = runtimeService.createExecutionQuery().executionId(t.getExecutionId()).singleResult();//获取正在执行的任务节点
        String activityId = execution.getActivityId();
        FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);


        Map<String, List<ExtensionAttribute>> attributes = currentNode.getAttributes();
        Map<String, String> attrMap = CommUtils.parseAttributes(attributes);

        FlowNoticeEvent flowNoticeEvent = new FlowNoticeEvent();
        flowNoticeEvent.setEvent(BusinessCommEnum.FlowEventTypeEnum.TASK_COMPLETED.getCode());
        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(t, instance);
        // When the task copy carries no variables, the historic task's local variables are used
        // instead, so the notice is not sent with an empty variable map if history holds them.
        Map<String, Object> taskVars = flowTaskNotice.getTaskVariables();
        if (taskVars == null || taskVars.isEmpty()) {
            HistoricTaskInstance historicTaskInstance =
                    historyService.createHistoricTaskInstanceQuery()
                            .includeTaskLocalVariables()
                            .taskId(taskId)
                            .singleResult();
            flowTaskNotice.setTaskVariables(historicTaskInstance.getTaskLocalVariables());
        }

        flowTaskNotice.setEventName(eventName);

        // Unlike taskCreated, the candidate fields are always overwritten with what the engine
        // reports; an empty set joins to an empty string.
        Set<String> taskCandidateUser = processTaskService.getTaskCandidate(t.getId(), 0);
        flowTaskNotice.setCandidateUser(StringUtils.join(taskCandidateUser, ","));
        Set<String> taskCandidateGroup = processTaskService.getTaskCandidate(t.getId(), 1);
        flowTaskNotice.setCandidateGroups(StringUtils.join(taskCandidateGroup, ","));

        List<Comment> comments = taskService.getTaskComments(t.getId());
        if (comments != null && !comments.isEmpty()) {
            Comment latestComment = comments.get(comments.size() - 1); // 获取最后一条评论
            flowTaskNotice.setTaskComment(latestComment.getFullMessage());
        }

        //抄送
        String taskCcto = attrMap.get(ProcessAttrEnum.TASK_CCTO.getCode());
        // On completion CC ids are only reported in the notice; no CC message is sent.
        if (StringUtils.isNotBlank(taskCcto) && !"null".equals(taskCcto)) {
            JSONArray array = JSONUtil.parseArray(taskCcto);
            List<ProcessUserComm> entities = JSONUtil.toList(array, ProcessUserComm.class);
            List<String> taskCctoIds = entities.stream().map(s -> s.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(taskCctoIds)) {
                flowTaskNotice.setTaskCcto(StringUtils.join(taskCctoIds, ","));
            }
        }
        String formKey = attrMap.get(ProcessAttrEnum.DYNAMIC_FORM_KEY.getCode());
        if (StringUtils.isNotBlank(formKey) && !"null".equals(formKey)) {
            flowTaskNotice.setDynamicFormKey(formKey);
        }
        String buttonsVal = attrMap.get(ProcessAttrEnum.BUTTONS.getCode());
        if (StringUtils.isNotBlank(buttonsVal) && !"null".equals(buttonsVal)) {
            JSONArray array = JSONUtil.parseArray(buttonsVal);
            List<ProcessButtonComm> entities = JSONUtil.toList(array, ProcessButtonComm.class);
            List<String> buttonNames = entities.stream().map(s -> s.getButtonName()).collect(Collectors.toList());
            flowTaskNotice.setButtonNames(StringUtils.join(buttonNames, ","));
            List<String> buttonAnotherNames = entities.stream().map(s -> s.getAnotherName()).collect(Collectors.toList());
            flowTaskNotice.setButtonAnotherName(StringUtils.join(buttonAnotherNames, ","));
        }
        flowNoticeEvent.setBody(flowTaskNotice);

        log.info("流程实例ID：{},任务ID：{}", t.getProcessInstanceId(), t.getId());
        // The callback is made before the to-dos are resolved and before the handler variable is
        // written, so both of those steps depend on it returning normally.
        boolean callBack = FlowUtils.taskIsCallback(t.getId());
        if (callBack) {
            log.info("完成任务监听开始回调");
            flowEventUtil.callBack(flowNoticeEvent, FlowUtils.getCallbackType(t.getProcessDefinitionId()), FlowUtils.getCallbackId(t.getProcessDefinitionId(), t.getId()));
        }

        //任务完成，处理该任务的待办
        undoTaskService.resolveByTaskId(taskId);

        //记录当前用户为该节点的处理人
        runtimeService.setVariable(event.getProcessInstanceId(), taskEntity.getTaskDefinitionKey() + "Assignee", SecurityUser.getUserId());

    }

    /**
     * 任务分配时监听
     */
    @Override
    protected void taskAssigned(FlowableEngineEntityEvent event) {
        // Runs when an assignee is set on a task. It only ensures the new assignee has an open
        // to-do of type 0 and makes no callback.
        log.info("设置执行人");
        String eventName = event.getType().name();
        TaskEntityImpl entity = (TaskEntityImpl) event.getEntity();

        String taskId = entity.getId();
        Task t = taskService.createTaskQuery().includeTaskLocalVariables().taskId(taskId).singleResult();
        // Process variables are not loaded here; the notice only serves to read the assignee.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(t.getProcessInstanceId()).singleResult();

        FlowTaskNotice flowTaskNotice = new FlowTaskNotice(t, instance);
        flowTaskNotice.setEventName(eventName);
        String assignee = flowTaskNotice.getAssignee();
        // A blank assignee, as when a task is unclaimed, sends nothing.
        if (StringUtils.isNotBlank(assignee)) {
            //没有待办时发送待办消息
            List<UndoTask> undoList = undoTaskService.list(new QueryWrapper<UndoTask>()
                    .eq("task_id", t.getId()).eq("user_id", assignee).in("user_type", Arrays.asList(0, 1))
                    .eq("status", 0));
            // The same duplicate check as in taskCreated is applied. When taskCreated has already
            // sent a to-do to this user, this event adds none.
            if (CollectionUtils.isEmpty(undoList)) {
                undoTaskService.send(assignee, entity, 0);
            }
        }
    }

}
