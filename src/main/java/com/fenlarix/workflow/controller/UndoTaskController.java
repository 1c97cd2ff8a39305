/*
 * Exposes pending-task ("undo task") records over HTTP. It counts and pages a user's open and
 * finished items, lists items the user started, and cancels, deletes, resolves and marks items
 * read, and it lets business systems push new items directly. The three GET paging endpoints each
 * fill a parameter map with page, limit and fixed filters and hand it to the private page method,
 * which turns the map into a MyBatis-Plus query. Most other endpoints pass their input straight to
 * UndoTaskService, IHmWorkflowInstancesService or IHmWorkflowTasksService and wrap the reply in
 * Result. The constructor sets all three services.
 */
package com.fenlarix.workflow.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.fenlarix.workflow.dto.UndoOpt;
import com.fenlarix.workflow.dto.UndoTaskSendForm;
import com.fenlarix.workflow.entity.HmWorkflowInstances;
import com.fenlarix.workflow.entity.HmWorkflowTasks;
import com.fenlarix.workflow.entity.UndoTask;
import com.fenlarix.workflow.query.RecordQuery;
import com.fenlarix.workflow.query.UndoTaskQuery;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.service.IHmWorkflowInstancesService;
import com.fenlarix.workflow.service.IHmWorkflowTasksService;
import com.fenlarix.workflow.service.UndoTaskService;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;
import com.fenlarix.workflow.utils.WrapUtil;
import com.fenlarix.workflow.vo.UndoTaskVo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.shiro.SecurityUtils;
import org.flowable.common.engine.impl.identity.Authentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/undo-task")
@Tag(name = "待办通知")
public class UndoTaskController {

    /**
     * Final and assigned once by the constructor, then shared by every handler.
     */
    private final UndoTaskService undoTaskService;

    @Autowired
    private IHmWorkflowInstancesService hmWorkflowInstancesService;
    @Autowired
    private IHmWorkflowTasksService hmWorkflowTasksService;

    @Operation(summary = "查询我的代办数量")
    @GetMapping("getUndoCount")
    public Result<Long> getUndoCount() {
        LambdaQueryWrapper<UndoTask> queryWrapper = new LambdaQueryWrapper<>();
        // Appending an empty string turns whatever getUserId returns into a String for the userId
        // equality filter below.
        String userId = SecurityUser.getUserId()+"";
        queryWrapper.eq(UndoTask::getIsWorkflow,0);
        queryWrapper.eq(UndoTask::getStatus,0);
        queryWrapper.eq(StringUtils.hasLength(userId), UndoTask::getUserId, userId);
        long count = undoTaskService.count(queryWrapper);
        return Result.ok(null, count);
    }

    /**
     * Shared query builder for the GET paging endpoints. Each filter key is optional except
     * status, which falls back to 0, so a caller that sets no status only sees open items.
     * Example: pageByStarter passes isWorkflow 1 and a start user but no status, so it returns
     * that user's started items that have status 0, newest first.
     */
    private Result<PageData<UndoTask>> page(Map<String, Object> params) {
        // The page object is derived from the map, and callers put the "page" and "limit" keys
        // into that map.
        IPage<UndoTask> page = WrapUtil.getPage(params);

        LambdaQueryWrapper<UndoTask> queryWrapper = new LambdaQueryWrapper<>();

        Integer isWorkflow = MapUtils.getInteger(params, "isWorkflow");
        // A null value, as when the key is absent, leaves this condition out of the SQL rather
        // than matching null.
        queryWrapper.eq(isWorkflow != null, UndoTask::getIsWorkflow, isWorkflow);

        String startUserId = MapUtils.getString(params, "startUserId");
        queryWrapper.eq(StringUtils.hasLength(startUserId), UndoTask::getStartUserId, startUserId);

        Integer status = MapUtils.getInteger(params, "status", 0);
        // Unlike the other filters, this one is always applied.
        queryWrapper.eq(UndoTask::getStatus, status);

        String userId = MapUtils.getString(params, "userId");
        queryWrapper.eq(StringUtils.hasLength(userId), UndoTask::getUserId, userId);

        // Newest start time comes first, so page 1 holds the most recent items.
        queryWrapper.orderByDesc(UndoTask::getStartTime);

        IPage<UndoTask> result = undoTaskService.page(page, queryWrapper);

        // Only the records and the total count are passed on; the other IPage fields are not
        // returned.
        return Result.okData(new PageData<>(result.getRecords(), result.getTotal()));
    }

    @Operation(summary = "查询我发起的")
    @GetMapping("instances")
    public Result<PageData<UndoTask>> pageByStarter(
        @Parameter(description = "页码 从1开始") @RequestParam(defaultValue = "1") int page,
        @Parameter(description = "分页大小 ") @RequestParam(defaultValue = "10") int limit) {

        Map<String, Object> params = new HashMap<>();
        SecurityUtils.getSubject();
        params.put("page", page);
        params.put("limit", limit);
        // The starter is Flowable's authenticated user for the current thread. isWorkflow 1
        // selects workflow items, per the type codes noted in pushUndoTask.
        params.put("startUserId", Authentication.getAuthenticatedUserId());
        params.put("isWorkflow", 1);
        return page(params);
    }

    @Operation(summary = "查询我的代办")
    @GetMapping("todo")
    public Result<PageData<UndoTask>> pageByUserUnFinished(
        @Parameter(description = "页码 从1开始") @RequestParam(defaultValue = "1") int page,
        @Parameter(description = "分页大小 ") @RequestParam(defaultValue = "10") int limit) {

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        // Open business items (isWorkflow 0, status 0) assigned to the current Flowable user.
        params.put("userId", Authentication.getAuthenticatedUserId());
        params.put("isWorkflow", 0);
        params.put("status", 0);
        return page(params);
    }

    @Operation(summary = "查询我的已办")
    @GetMapping("done")
    public Result<PageData<UndoTask>> pageByUserFinished(
        @Parameter(description = "页码 从1开始") @RequestParam(defaultValue = "1") int page,
        @Parameter(description = "分页大小 ") @RequestParam(defaultValue = "10") int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        params.put("userId", Authentication.getAuthenticatedUserId());
        params.put("isWorkflow", 0);
        params.put("status", 1);
        return page(params);
    }
    /**
     * The cancellation rules live in UndoTaskService.cancel. This endpoint only reports the number
     * of rows that cancel returns, inside the message text.
     */
    @DeleteMapping("cancel")
    public Result cleanByProcessInstanceId(@RequestBody UndoOpt opt) {
        Long count = undoTaskService.cancel(opt);
        return Result.okMsg("共计取消"+count+"条代办记录！");
    }

    @Operation(summary = "根据ID删除代办")
    @DeleteMapping("{undoTaskId}")
    public Result delete(@PathVariable("undoTaskId") String undoTaskId) {
        // Returns ok whether or not a row with that id existed, because the boolean from
        // removeById is not checked.
        undoTaskService.removeById(undoTaskId);
        return Result.ok();
    }

    @Operation(summary = "根据ID完成代办")
    @PostMapping("{undoTaskId}/resolve")
    public Result resolve(@PathVariable("undoTaskId") String undoTaskId) {
        undoTaskService.resolve(undoTaskId);
        return Result.ok();
    }

    @Operation(summary = "根据发起人获取该发起人发起的流程实例分页列表")
    @PostMapping("/starterPage")
    public Result<PageData<HmWorkflowInstances>> starterPage(@RequestBody RecordQuery query) {
        PageData<HmWorkflowInstances> results = hmWorkflowInstancesService.starterPage(query);
        return Result.okData(results);
    }

    @Operation(summary = "根据执行人获取该执行人已办结的任务分页列表")
    @PostMapping("/assigneePage")
    public Result<PageData<HmWorkflowTasks>> assigneePage(@RequestBody RecordQuery query) {
        PageData<HmWorkflowTasks> results = hmWorkflowTasksService.assigneePage(query);
        return Result.okData(results);
    }


    /**
     * A body-driven alternative whose filters come from UndoTaskQuery and are applied inside
     * UndoTaskService, not through the map-based page method above.
     */
    @Operation(summary = "查询我的代办-new")
    @PostMapping("/undoTaskPage")
    public Result<PageData<UndoTask>> undoTaskPage(@RequestBody UndoTaskQuery query) {
        PageData<UndoTask> results = undoTaskService.undoTaskPage(query);
        return Result.okData(results);
    }

    @Operation(summary = "查询我的代办总数")
    @PostMapping("/undoTaskUndoTaskVo")
    public Result<UndoTaskVo> undoTaskUndoTaskVo(@RequestBody UndoTaskQuery query) {
        UndoTaskVo undoTaskVo = undoTaskService.undoTaskUndoTaskVo(query);
        return Result.okData(undoTaskVo);
    }


    @Operation(summary = "发送待办(业务端直接发送代办)")
    @PostMapping("pushUndoTask")
    public Result pushUndoTask(@RequestBody UndoTaskSendForm form) {
        // One UndoTask row is built per receiver id. A null or empty receiver list saves nothing
        // and still returns ok.
        List<UndoTask> entityList = new ArrayList<UndoTask>();
        if(!CollectionUtils.isEmpty(form.getReceiverIds())){
            for(String userId : form.getReceiverIds()){
                // The form is converted again for each receiver. The setters below then overwrite
                // whatever the conversion carried over for receiver, times, type codes and sender.
                UndoTask task = ConvertUtils.sourceToTarget(form, UndoTask.class);
                task.setUserId(userId);
                // sendTime and startTime come from separate new Date() calls, so they can differ
                // by a few milliseconds.
                task.setSendTime(new Date());
                //流程类型(0业务 1 流程)
                task.setIsWorkflow(0);
                //消息阅读状态(0未读1已读)
                task.setMsgStatus(0);
                //用户类型(0执行人1候选执行人2抄送 3业务待办)
                task.setUserType(3);
                // The sender is stored as the starter, so these rows match startUserId filters.
                // pageByStarter still skips them, because it asks for isWorkflow 1.
                task.setStartUserId(form.getSenderId());
                task.setStartUserName(form.getSenderName());
                task.setStartTime(new Date());
                entityList.add(task);
            }
            // All rows go to saveBatch in one call. A repeated receiver id yields repeated rows,
            // since the loop does not filter duplicates.
            undoTaskService.saveBatch(entityList);
        }
        return Result.ok();
    }


    @Operation(summary = "修改消息状态")
    @GetMapping("/changeMsgStatusById")
    public Result changeMsgStatusById(@RequestParam("id") String id) {
        // The new message status is decided in UndoTaskService; the id is not checked here.
        undoTaskService.changeMsgStatusById(id);
        return Result.ok();
    }

    public UndoTaskController(final UndoTaskService undoTaskService,final IHmWorkflowInstancesService hmWorkflowInstancesService
            , final IHmWorkflowTasksService hmWorkflowTasksService) {
        this.undoTaskService = undoTaskService;
        this.hmWorkflowInstancesService = hmWorkflowInstancesService;
        this.hmWorkflowTasksService = hmWorkflowTasksService;
    }

}
