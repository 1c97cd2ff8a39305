/*
 * REST endpoints under /task for listing, inspecting and acting on Flowable user tasks. The
 * earlier handlers call Flowable's TaskService and RuntimeService directly. They look a task up by
 * ID and, for several actions, also by the current user from Flowable's Authentication holder.
 * Only then do they claim, unclaim, reassign, delegate or resolve it. Completion goes through
 * WorkflowService, and each handler from taskPage onward passes its input unchanged to
 * ProcessTaskService. Failed lookups throw BizException, and successful calls return a Result
 * wrapper.
 */
package com.fenlarix.workflow.controller;

import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.github.xiaoymin.knife4j.annotations.Ignore;
import com.fenlarix.workflow.dto.FlowComment;
import com.fenlarix.workflow.dto.FlowTaskInfo;
import com.fenlarix.workflow.dto.TaskCompleteForm;
import com.fenlarix.workflow.dto.comm.ProcessApproveForm;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.query.TaskParamQuery;
import com.fenlarix.workflow.service.ProcessTaskService;
import com.fenlarix.workflow.service.WorkflowService;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import org.apache.commons.collections4.MapUtils;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.task.Comment;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/task")
@Tag(name = "流程任务")
public class TaskController {

    /**
     * Non-final, so it is set by field injection; Lombok's all-args constructor also takes it as a
     * parameter alongside the three final services.
     */
    @Autowired
    private ProcessTaskService processTaskService;

    private final WorkflowService workflowService;

    private final TaskService taskService;

    private final RuntimeService runtimeService;

    /**
     * Builds one TaskQuery from optional filters, counts every match, then fetches a single page
     * and pairs each task with its running process instance.
     */
    @Operation(summary = "分页获取审批任务", description = "记录中默认不包含任务变量信息")
    @Parameters({
            @Parameter(description = "页码,从1开始", name = "page", in = ParameterIn.QUERY, required = true),
            @Parameter(description = "分页大小", name = "limit", in = ParameterIn.QUERY, required = true),
            @Parameter(description = "流程定义名称", name = "processDefinitionName", in = ParameterIn.QUERY),
            @Parameter(description = "流程定义KEY", name = "processDefinitionKey", in = ParameterIn.QUERY),
            @Parameter(description = "任务ID", name = "taskId", in = ParameterIn.QUERY),
            @Parameter(description = "业务Key", name = "businessKey", in = ParameterIn.QUERY),
            @Parameter(description = "任务名称", name = "taskName", in = ParameterIn.QUERY),
            @Parameter(description = "任务执行人", name = "assignee", in = ParameterIn.QUERY),
    })
    @GetMapping("page")
    public Result<PageData<FlowTaskInfo>> page(@RequestParam(required = false) @Ignore Map<String, Object> params) {
        List<FlowTaskInfo> results = new ArrayList<>();
        // Missing or non-numeric values fall back to page 1 and 10 rows, and MapUtils returns the
        // same defaults when params is null.
        int pageNo = MapUtils.getInteger(params, "page", 1);
        int pageSize = MapUtils.getInteger(params, "limit", 10);

        TaskQuery queryCondition = taskService.createTaskQuery();
        // Each text filter is added only when present and non-empty. Name, key, business key, task
        // name and assignee are wrapped in % for a contains match, so "leave" becomes "%leave%",
        // while taskId is matched exactly.
        if (StringUtils.hasLength(MapUtils.getString(params, "processDefinitionName"))) {
            queryCondition.processDefinitionNameLike("%" + MapUtils.getString(params, "processDefinitionName") + "%");
        }

        if (StringUtils.hasLength(MapUtils.getString(params, "processDefinitionKey"))) {
            queryCondition.processDefinitionKeyLike("%" + MapUtils.getString(params, "processDefinitionKey") + "%");
        }

        if (StringUtils.hasLength(MapUtils.getString(params, "taskId"))) {
            queryCondition.taskId(MapUtils.getString(params, "taskId"));
        }

        if (StringUtils.hasLength(MapUtils.getString(params, "businessKey"))) {
            queryCondition.processInstanceBusinessKeyLike("%" + MapUtils.getString(params, "businessKey") + "%");
        }

        if (StringUtils.hasLength(MapUtils.getString(params, "taskName"))) {
            queryCondition.taskNameLike("%" + MapUtils.getString(params, "taskName") + "%");
        }

        if (StringUtils.hasLength(MapUtils.getString(params, "assignee"))) {
            queryCondition.taskAssigneeLike("%" + MapUtils.getString(params, "assignee") + "%");
        }

        // 查询总数
        long total = queryCondition.list().size();
        // The total comes from loading the full filtered list before paging, so it counts every
        // match regardless of the page asked for. The same query object is then extended with
        // local variables and ordering. For page 3 with limit 10, start is 20 and listPage returns
        // rows 20 to 29.
        int start = (pageNo - 1) * pageSize;
        List<Task> taskList = queryCondition
                .includeTaskLocalVariables()
                .orderByProcessDefinitionId()
                .orderByTaskCreateTime()
                .desc()
                .listPage(start, pageSize);


        // 转换成视图数据
        for (Task task : taskList) {
            // One extra query per task loads its process instance with process variables, so a
            // page of ten tasks costs ten more lookups.
            ProcessInstance instance = runtimeService.createProcessInstanceQuery()
                    .includeProcessVariables()
                    .processInstanceId(task.getProcessInstanceId())
                    .singleResult();

            // The task, carrying its local variables, and the instance, carrying process
            // variables, are both handed to the FlowTaskInfo constructor.
            FlowTaskInfo info = new FlowTaskInfo(task, instance);
            results.add(info);
        }

        // total is the full match count, not the size of results, so a client can work out how
        // many pages exist.
        PageData<FlowTaskInfo> page = new PageData<FlowTaskInfo>(results, total);
        return Result.okData(page);
    }

    @ApiOperationSupport(ignoreParameters = {"comments.taskId","comments.processInstanceId"})
    @Operation(summary = "获取审批任务详细", description = "保含任务变量信息")
    @GetMapping(value = {"{taskId}"})
    public Result<FlowTaskInfo> getTaskInfo(@PathVariable String taskId) {
        // singleResult yields null for an unknown ID. Process and task-local variables are loaded
        // here so they can be copied below without another query.
        Task task = taskService.createTaskQuery()
                .includeProcessVariables()
                .includeTaskLocalVariables()
                .taskId(taskId).singleResult();
        // The nonNull check limits the comment lookup and variable copying to the case where
        // conversion produced an object; otherwise the response carries null data.
        FlowTaskInfo flowTaskInfo = ConvertUtils.sourceToTarget(task, FlowTaskInfo.class);
        // 获取流程意见及任务、流程变量
        if (Objects.nonNull(flowTaskInfo)) {
            // Comments recorded on the task, including those added by resolveTask, are mapped to
            // FlowComment.
            List<Comment> commentList = taskService.getTaskComments(taskId);
            flowTaskInfo.setComments(ConvertUtils.sourceToTarget(commentList, FlowComment.class));
            flowTaskInfo.setTaskVariables(task.getTaskLocalVariables());
            flowTaskInfo.setProcessVariables(task.getProcessVariables());
        }

        return Result.okData(flowTaskInfo);
    }

    @Operation(summary = "审批完成任务")
    @PostMapping(value = "completeTask")
    public Result completeTask(@RequestBody(required = false) TaskCompleteForm form) {
        // Only a missing body is rejected here; the whole form is then passed on to
        // WorkflowService.
        if (form == null) {
            throw new BizException("任务ID不能为空，请核实！");
        }
        workflowService.completeTask(form);
        return Result.ok();
    }

    @Operation(summary = "拾取任务")
    @PostMapping(value = "{taskId}/claim")
    public Result claimTask(@PathVariable(value = "taskId") String taskId) {
        // This lookup only confirms the task exists; the engine's claim call itself refuses a task
        // already claimed by another user.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if (task == null) {
            throw new BizException(10008);
        }

        // Authentication holds the user ID bound to the current thread, and that ID becomes the
        // assignee.
        taskService.claim(taskId, Authentication.getAuthenticatedUserId());
        return Result.ok();
    }

    @Operation(summary = "丢弃任务", description = "任务必须是当前用户具有审批权限")
    @PostMapping(value = "{taskId}/unclaimed")
    public Result unclaimedTask(@PathVariable(value = "taskId") String taskId) {
        // Filtering by assignee means only the user currently holding the task can release it; any
        // other caller gets error 10008.
        Task task = taskService.createTaskQuery()
                .taskId(taskId)
                .taskAssignee(Authentication.getAuthenticatedUserId())
                .singleResult();
        if (task == null) {
            throw new BizException(10008);
        }

        // unclaim clears the assignee so the task can be claimed again by a candidate.
        taskService.unclaim(taskId);
        return Result.ok();
    }

    @Operation(summary = "任务转办", description = "设置任务办理人")
    @Parameters({
            @Parameter(name = "taskId", description = "任务ID", in = ParameterIn.QUERY, required = true),
            @Parameter(name = "userId", description = "转办给用户ID", in = ParameterIn.QUERY, required = true)
    })
    @PostMapping(value = "/transform")
    public Result transformTask(@RequestParam(name = "taskId") String taskId, @RequestParam(name = "userId") String userId) {
        // As with unclaim, only the current assignee passes this lookup. The setAssignee call
        // below replaces the assignee outright, unlike delegateTask, which keeps an owner the task
        // later returns to.
        Task task = taskService.createTaskQuery().taskId(taskId).taskAssignee(Authentication.getAuthenticatedUserId()).singleResult();
        if (task == null) {
            throw new BizException(10008);
        }

        // 设置新的办理人
        taskService.setAssignee(taskId, userId);
        return Result.ok();
    }

    /**
     * Finishes a delegated task. The delegate adds an optional comment and variables, and the
     * engine hands the task back to its owner instead of completing it.
     */
    @Operation(summary = "委办完成任务", description = "委办完成后任务将回到之前审批名下")
    @PostMapping(value = "resolveTask")
    public Result resolveTask(@RequestBody(required = false) TaskCompleteForm form) {
        if (form == null) {
            throw new BizException("任务ID不能为空，请核实！");
        }
        // Only the delegate now holding the task may resolve it; anyone else gets 10008.
        Task task = taskService.createTaskQuery()
                .taskId(form.getTaskId())
                .taskAssignee(Authentication.getAuthenticatedUserId())
                .singleResult();

        if (task == null) {
            throw new BizException(10008);
        }

        // 任务被冻结
        if (task.isSuspended()) {
            throw new BizException(10007);
        }

        // A suspended task has already been rejected with 10007, so no comment is written for it.
        // The comment is stored before resolving so it stays attached to this task and its process
        // instance, and blank comments are skipped.
        if (StringUtils.hasLength(form.getComment())) {
            // 设置流程意见
            taskService.addComment(form.getTaskId(), task.getProcessInstanceId(), form.getComment());
        }

        // resolveTask sets the given variables, moves the assignee back to the owner and marks the
        // delegation as resolved.
        taskService.resolveTask(form.getTaskId(), form.getVariables());
        return Result.ok();
    }

    @Operation(summary = "任务委办", description = "任务必须是当前用户具有审批权限")
    @Parameters({
            @Parameter(name = "taskId", description = "任务ID", in = ParameterIn.QUERY, required = true),
            @Parameter(name = "userId", description = "转办给用户ID", in = ParameterIn.QUERY, required = true)
    })
    @PostMapping(value = "/delegateTask")
    public Result delegateTask(@RequestParam(name = "taskId") String taskId, @RequestParam(name = "userId") String userId) {
        // The caller must be the current assignee to delegate the task.
        Task task = taskService.createTaskQuery()
                .taskId(taskId)
                .taskAssignee(Authentication.getAuthenticatedUserId())
                .singleResult();

        if (task == null) {
            throw new BizException(10008);
        }

        // A task whose delegation is still pending cannot be delegated again until it has been
        // resolved; this case also returns 10008.
        if (task.getDelegationState() == DelegationState.PENDING) {
            throw new BizException(10008);
        }

        // The engine records the current assignee as owner when none is set, assigns userId and
        // marks the delegation PENDING, which resolveTask later reverses.
        taskService.delegateTask(taskId, userId);
        return Result.ok();
    }

    @Operation(summary = "查询所有正在运行的调度任务列表")
    @PostMapping(value = "/taskPage")
    public Result<PageData<FlowTaskInfo>> taskPage(@RequestBody TaskParamQuery query) {
        // From here on, each handler forwards its arguments unchanged to ProcessTaskService and
        // returns either the service result or a plain success.
        PageData<FlowTaskInfo> results = processTaskService.taskPage(query);
        return Result.okData(results);
    }

    @Operation(summary = "审批任务")
    @PostMapping(value = "/approveTask")
    public Result approveTask(@RequestBody ProcessApproveForm form) {
        processTaskService.approveTask(form);
        return Result.ok();
    }

    @Operation(summary = "拾取任务")
    @PostMapping(value = "/pickupGroupTask")
    public Result pickupGroupTask(@RequestBody TaskParamQuery query) {
        processTaskService.pickupGroupTask(query);
        return Result.ok();
    }

    @Operation(summary = "归还任务")
    @PostMapping(value = "/returnGroupTask")
    public Result returnGroupTask(@RequestBody TaskParamQuery query) {
        processTaskService.returnGroupTask(query);
        return Result.ok();
    }

    @Operation(summary = "驳回:跳转到指定节点")
    @GetMapping(value = "/jump")
    public Result jump(@RequestParam(value = "taskId") String taskId, @RequestParam(value = "sid") String sid, @RequestParam(value = "comment", required = false) String comment) {
        // comment is optional and reaches the service as null when the parameter is absent.
        processTaskService.jump(taskId, sid, comment);
        return Result.ok();
    }

    @Operation(summary = "流程终止:强制结束一个流程")
    @GetMapping(value = "/forceEnd/{taskId}")
    public Result forceEnd(@PathVariable(value = "taskId") String taskId) {
        processTaskService.forceEnd(taskId);
        return Result.ok();
    }

    @Operation(summary = "任务转办")
    @PostMapping(value = "/taskTransfer")
    public Result taskTransfer(@RequestParam(value = "taskId") String taskId, @RequestParam(value = "assignee") String assignee, @RequestParam(value = "comment", required = false) String comment) {
        // Unlike transformTask above, no lookup or assignee check happens in this handler; the
        // service receives the raw task ID, assignee and optional comment.
        processTaskService.taskTransfer(taskId, assignee, comment);
        return Result.ok();
    }

    @Operation(summary = "变更审核人")
    @PostMapping(value = "/taskToExamine")
    public Result taskToExamine(@RequestParam(value = "taskId") String taskId, @RequestParam(value = "assignee") String assignee, @RequestParam(value = "comment", required = false) String comment) {
        // Takes the same three parameters as taskTransfer but routes them to a separate service
        // method.
        processTaskService.taskToExamine(taskId, assignee, comment);
        return Result.ok();
    }

    @Operation(summary = "任务撤回")
    @PostMapping(value = "/taskWithdraw")
    public Result taskWithdraw(@RequestParam(value = "taskId") String taskId) {
        processTaskService.taskWithdraw(taskId);
        return Result.ok();
    }

    @Operation(summary = "根据任务ID获取任务详情")
    @GetMapping(value = "/getTaskInfosByTaskId/{taskId}")
    public Result<FlowTaskInfo> getTaskInfosByTaskId(@PathVariable(value = "taskId") String taskId) {
        // Unlike getTaskInfo, which queries the engine here, this variant builds the whole
        // response inside the service.
        FlowTaskInfo result = processTaskService.getTaskInfosByTaskId(taskId);
        return Result.okData(result);
    }


}
