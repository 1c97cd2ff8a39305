/*
 * Keeps a table of to-do and copy (cc) records for Flowable process instances and tasks, and
 * changes their state as the workflow moves on. The four send methods each fill one UndoTask from
 * the process variables, the current SecurityUser and the instance or task. Each appends
 * processInstId (task to-dos also add taskKey and taskId) as query parameters to the configured
 * targetUrl, which is stored on the record, and to the instance's fromUrlOrg variable, which is
 * written back to the engine as fromUrl; then the record is inserted. Later calls delete records
 * (cancelAll, cancel), close them with status 1 and an end time (the resolve methods), reassign
 * them or mark them read. The page and count queries read only records with isWorkflow 0 for the
 * engine's authenticated user, so records made by the two instance-level send methods (isWorkflow
 * 1) never show there.
 */
package com.fenlarix.workflow.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fenlarix.workflow.dto.FlowProcessInstance;
import com.fenlarix.workflow.dto.UndoOpt;
import com.fenlarix.workflow.entity.UndoTask;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.mapper.UndoTaskMapper;
import com.fenlarix.workflow.query.UndoTaskQuery;
import com.fenlarix.workflow.security.SecurityUser;
import com.fenlarix.workflow.service.UndoTaskService;
import com.fenlarix.workflow.service.WorkflowService;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.vo.UndoTaskVo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description 待办任务表操作实现类
 */
@Service
public class UndoTaskServiceImpl extends ServiceImpl<UndoTaskMapper, UndoTask> implements UndoTaskService {


    /**
     * Base link saved on every record; each send adds its parameters with '&' if the configured
     * value already has a '?', otherwise with '?'.
     */
    @Value("${workflow.targetUrl}")
    private String targetUrl;
    /**
     * Used only by the task-level send methods to load the instance and its process variables.
     */
    @Autowired
    private WorkflowService workflowService;

    /**
     * Used to write the rebuilt form link back to the process as the variable fromUrl.
     */
    @Autowired
    private RuntimeService runtimeService;


    //发送待办
    @Override
    public void send(ExecutionEntityImpl processInstance) {
        // Instance-level record addressed to the current user, who is also the sender; status,
        // msgStatus and userType are left unset here.
        UndoTask undo = new UndoTask();
        Map<String, Object> variables = processInstance.getVariables();
        // A businessKey process variable wins over the instance's own business key, which is used
        // only when the variable is absent.
        String businessKey = MapUtil.getStr(variables, "businessKey",processInstance.getBusinessKey());
        undo.setStartUserId(MapUtil.getStr(variables, "startUserId"));
        undo.setStartUserName(MapUtil.getStr(variables, "startUserName"));
        undo.setProjectName(MapUtil.getStr(variables, "projectName"));
        undo.setBusinessKey(businessKey);
        undo.setSenderName(SecurityUser.getUsername());
        undo.setSenderId(SecurityUser.getUserId()+"");
        undo.setSendTime(new Date());
        undo.setUserId(SecurityUser.getUserId()+"");
        undo.setName(processInstance.getProcessDefinitionName());
        undo.setStartTime(processInstance.getStartTime());
        undo.setProcessInstanceId(processInstance.getProcessInstanceId());
        undo.setIsWorkflow(1);
        // The link is always rebuilt from fromUrlOrg rather than from fromUrl, so repeated sends
        // do not stack parameters; with no fromUrlOrg the result starts with '?', e.g.
        // "?processInstId=abc".
        String formUrl = MapUtil.getStr(variables, "fromUrlOrg","");
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstId", processInstance.getProcessInstanceId());
        String paramStr = HttpUtil.toParams(params);
        // Example: "/form/edit?id=5" plus "processInstId=abc" gives
        // "/form/edit?id=5&processInstId=abc"; "/form/edit" gives "/form/edit?processInstId=abc".
        if (StrUtil.indexOf(formUrl,'?')>=0){
            formUrl = formUrl+"&"+paramStr;
        }else{
            formUrl = formUrl+"?"+paramStr;
        }
        String targetUrlTemp="";
        if (StrUtil.indexOf(targetUrl,'?')>=0){
            targetUrlTemp = targetUrl+"&"+paramStr;
        }else{
            targetUrlTemp = targetUrl+"?"+paramStr;
        }
        // fromUrl is a single variable per process, so the most recent send of any kind decides
        // its value.
        runtimeService.setVariable(processInstance.getId(), "fromUrl", formUrl);
        undo.setTargetUrl(targetUrlTemp);
        this.save(undo);
    }

    @Override
    public void sendCcToUser(ExecutionEntityImpl processInstance,String ccToUser){
        // Same as the instance-level send but addressed to ccToUser as an unread (msgStatus 0)
        // copy of user type 2.
        UndoTask undo = new UndoTask();
        Map<String, Object> variables = processInstance.getVariables();
        String businessKey = MapUtil.getStr(variables, "businessKey",processInstance.getBusinessKey());
        undo.setStartUserId(MapUtil.getStr(variables, "startUserId"));
        undo.setStartUserName(MapUtil.getStr(variables, "startUserName"));
        undo.setProjectName(MapUtil.getStr(variables, "projectName"));
        undo.setBusinessKey(businessKey);
        undo.setSenderName(SecurityUser.getUsername());
        undo.setSenderId(SecurityUser.getUserId()+"");
        undo.setSendTime(new Date());
        undo.setUserId(ccToUser);
        undo.setName(processInstance.getProcessDefinitionName());
        undo.setStartTime(processInstance.getStartTime());
        undo.setProcessInstanceId(processInstance.getProcessInstanceId());
        undo.setIsWorkflow(1);
        undo.setMsgStatus(0);
        undo.setUserType(2);
        String formUrl = MapUtil.getStr(variables, "fromUrlOrg","");
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstId", processInstance.getProcessInstanceId());
        String paramStr = HttpUtil.toParams(params);
        if (StrUtil.indexOf(formUrl,'?')>=0){
            formUrl = formUrl+"&"+paramStr;
        }else{
            formUrl = formUrl+"?"+paramStr;
        }
        String targetUrlTemp="";
        if (StrUtil.indexOf(targetUrl,'?')>=0){
            targetUrlTemp = targetUrl+"&"+paramStr;
        }else{
            targetUrlTemp = targetUrl+"?"+paramStr;
        }
        runtimeService.setVariable(processInstance.getId(), "fromUrl", formUrl);
        undo.setTargetUrl(targetUrlTemp);
        this.save(undo);
    }

    @Override
    public void cancelAll(String processInstanceId, String reason) {
        // Deletes every record of the instance, open or done, to-do or cc copy; the reason
        // argument plays no part in the query.
        this.remove(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getProcessInstanceId, processInstanceId));
    }

    //流程结束
    @Override
    public void resolveByProcessInstanceId(String processInstId){
        // Marks every open record of the instance as done; resolved ones keep their endTime.
        this.update(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getProcessInstanceId, processInstId).eq(UndoTask::getStatus,0).set(UndoTask::getEndTime,new Date()).set(UndoTask::getStatus,1));
    }


    //发送任务待办
    @Override
    public void send(String toUserId, TaskEntityImpl task,Integer userType) {
        // Task to-do for toUserId: open (status 0) and isWorkflow 0, so it appears in the page and
        // count queries; userType comes from the caller, and only 0 or 1 count as to-dos there.
        UndoTask undo = new UndoTask();
        // Process variables come from this loaded instance, not from the task, so all sends for
        // one instance read the same startUser, projectName and fromUrlOrg values.
        FlowProcessInstance processInstance = workflowService.getProcessInstanceById(task.getProcessInstanceId(),true);
        Map<String, Object> variables = processInstance.getProcessVariables();
        String businessKey = MapUtil.getStr(variables, "businessKey",processInstance.getBusinessKey());
        undo.setStartUserId(MapUtil.getStr(variables, "startUserId"));
        undo.setStartUserName(MapUtil.getStr(variables, "startUserName"));
        undo.setProjectName(MapUtil.getStr(variables, "projectName"));
        undo.setBusinessKey(businessKey);
        undo.setSenderId(SecurityUser.getUserId()+"");
        undo.setSenderName(SecurityUser.getUsername());
        undo.setSendTime(new Date());
        undo.setUserId(toUserId);
        undo.setUserType(userType);
        undo.setTaskId(task.getId());
        undo.setTaskName(task.getName());
        undo.setName(processInstance.getName());
        undo.setStartTime(processInstance.getStartTime());
        undo.setStatus(0);
        undo.setIsWorkflow(0);
        undo.setProcessInstanceId(processInstance.getId());
        String formUrl = MapUtil.getStr(variables, "fromUrlOrg","");
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstId", processInstance.getId());
        // With three entries in a HashMap, the order of the parameters in the built query string
        // is not fixed, so callers must read them by name.
        params.put("taskKey",task.getTaskDefinitionKey());
        params.put("taskId",task.getId());
        String paramStr = HttpUtil.toParams(params);
        if (StrUtil.indexOf(formUrl,'?')>=0){
            formUrl = formUrl+"&"+paramStr;
        }else{
            formUrl = formUrl+"?"+paramStr;
        }
        String targetUrlTemp="";
        if (StrUtil.indexOf(targetUrl,'?')>=0){
            targetUrlTemp = targetUrl+"&"+paramStr;
        }else{
            targetUrlTemp = targetUrl+"?"+paramStr;
        }
        // Overwrites the instance-wide fromUrl with this task's taskKey and taskId, so after
        // several task sends it points at the last one.
        runtimeService.setVariable(processInstance.getId(), "fromUrl", formUrl);
        undo.setTargetUrl(targetUrlTemp);
        this.save(undo);
    }

    @Override
    public void sendCcToUser(String ccToUser, TaskEntityImpl task) {
        // Task-level cc copy: unread (msgStatus 0), user type 2 and isWorkflow 0, so it is counted
        // by totalMessages; status is not set, and only processInstId is added to the links.
        UndoTask undo = new UndoTask();
        FlowProcessInstance processInstance = workflowService.getProcessInstanceById(task.getProcessInstanceId(),true);
        Map<String, Object> variables = processInstance.getProcessVariables();
        String businessKey = MapUtil.getStr(variables, "businessKey",processInstance.getBusinessKey());
        undo.setStartUserId(MapUtil.getStr(variables, "startUserId"));
        undo.setStartUserName(MapUtil.getStr(variables, "startUserName"));
        undo.setProjectName(MapUtil.getStr(variables, "projectName"));
        undo.setBusinessKey(businessKey);
        undo.setSenderId(SecurityUser.getUserId()+"");
        undo.setSenderName(SecurityUser.getUsername());
        undo.setSendTime(new Date());
        undo.setUserId(ccToUser);
        undo.setTaskId(task.getId());
        undo.setTaskName(task.getName());
        undo.setName(processInstance.getName());
        undo.setStartTime(processInstance.getStartTime());
        undo.setIsWorkflow(0);
        undo.setMsgStatus(0);
        // A cc copy shares the task's taskId, so resolveByTaskId also affects it.
        undo.setUserType(2);
        undo.setProcessInstanceId(processInstance.getId());
        String formUrl = MapUtil.getStr(variables, "fromUrlOrg","");
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstId", processInstance.getId());
        String paramStr = HttpUtil.toParams(params);
        if (StrUtil.indexOf(formUrl,'?')>=0){
            formUrl = formUrl+"&"+paramStr;
        }else{
            formUrl = formUrl+"?"+paramStr;
        }
        String targetUrlTemp="";
        if (StrUtil.indexOf(targetUrl,'?')>=0){
            targetUrlTemp = targetUrl+"&"+paramStr;
        }else{
            targetUrlTemp = targetUrl+"?"+paramStr;
        }
        runtimeService.setVariable(processInstance.getId(), "fromUrl", formUrl);
        undo.setTargetUrl(targetUrlTemp);
        this.save(undo);
    }

    //任务完成
    @Override
    public void resolveByTaskId(String taskId){
        // No status filter, so records already closed get their endTime replaced with the current
        // time on a repeat call.
        this.update(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getTaskId, taskId).set(UndoTask::getEndTime,new Date()).set(UndoTask::getStatus,1));
    }

    @Override
    public void changeAssignByTaskId(String taskId, String assignee){
        // Reassigns the to-dos carrying this taskId to the new assignee; cc copies (type 2) stay.
        this.update(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getTaskId, taskId).in(UndoTask::getUserType, 0, 1).set(UndoTask::getUserId,assignee));
    }

    @Override
    public void changeMsgStatusById(String id){
        // Marks one record as read by id only; the owner of the record is not checked.
        this.update(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getId, id).set(UndoTask::getMsgStatus,1));
    }

    /**
     * Pages the current user's task-level records; every filter is added only when its value is
     * given, so an empty query returns all of them, newest send first.
     */
    @Override
    public PageData<UndoTask> undoTaskPage(UndoTaskQuery query){
        String name = query.getName();
        String projectName = query.getProjectName();
        String startUserName = query.getStartUserName();
        String senderName = query.getSenderName();
        Integer status = query.getStatus();
        Integer msgStatus = query.getMsgStatus();
        String startTime = query.getStartTime();
        String sendTime = query.getSendTime();
        Integer dataType = query.getDataType();
        QueryWrapper<UndoTask> wrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(name)) {
            // Text filters use LIKE, so they match any record whose column contains the given
            // text.
            wrapper.like("name",name);
        }
        if (StringUtils.isNotBlank(projectName)) {
            wrapper.like("project_name",projectName);
        }
        if (StringUtils.isNotBlank(startUserName)) {
            wrapper.like("start_user_name",startUserName);
        }
        if (StringUtils.isNotBlank(senderName)) {
            wrapper.like("sender_name",senderName);
        }
        if (status!=null) {
            wrapper.eq("status",status);
        }
        if (msgStatus!=null) {
            wrapper.eq("msg_status",msgStatus);
        }
        if (StringUtils.isNotBlank(startTime)) {
            // Compares only the calendar day through MySQL date_format; the time part of both
            // sides is ignored, and the value is bound as a parameter through {0}.
            wrapper.apply("date_format(start_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", startTime);
        }

        if (StringUtils.isNotBlank(sendTime)) {
            wrapper.apply("date_format(send_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", sendTime);
        }
        // dataType 0 selects to-dos (user type 0 or 1); dataType 1 selects the rest, such as cc
        // copies of type 2; any other value applies no type filter.
        if (dataType!=null&&dataType==0) {
            wrapper.in("user_type", Arrays.asList(0,1));
        }
        if (dataType!=null&&dataType==1) {
            // Under SQL NOT IN, rows whose user_type is null match neither branch.
            wrapper.notIn("user_type", Arrays.asList(0,1));
        }
        // The user comes from Flowable's Authentication, not from SecurityUser, so the engine's
        // authenticated user must be set for this thread.
        wrapper.eq("user_id", Authentication.getAuthenticatedUserId());
        wrapper.eq("is_workflow",0);
        wrapper.orderByDesc("send_time");

        // getPage and getLimit are passed straight to Page as current page number and page size.
        Page<UndoTask> results = baseMapper.selectPage(new Page<>(query.getPage(), query.getLimit()), wrapper);
        return new PageData<>(results.getRecords(), results.getTotal());
    }

    @Override
    public UndoTaskVo undoTaskUndoTaskVo(UndoTaskQuery query){
        // Returns two counts for the same text and day filters: unread messages and open to-dos.
        UndoTaskVo undoTaskVo = new UndoTaskVo();
        String name = query.getName();
        String projectName = query.getProjectName();
        String startUserName = query.getStartUserName();
        String senderName = query.getSenderName();
        String startTime = query.getStartTime();
        String sendTime = query.getSendTime();
        QueryWrapper<UndoTask> wrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(name)) {
            wrapper.like("name",name);
        }
        if (StringUtils.isNotBlank(projectName)) {
            wrapper.like("project_name",projectName);
        }
        if (StringUtils.isNotBlank(startUserName)) {
            wrapper.like("start_user_name",startUserName);
        }
        if (StringUtils.isNotBlank(senderName)) {
            wrapper.like("sender_name",senderName);
        }
        if (StringUtils.isNotBlank(startTime)) {
            wrapper.apply("date_format(start_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", startTime);
        }

        if (StringUtils.isNotBlank(sendTime)) {
            wrapper.apply("date_format(send_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", sendTime);
        }
        wrapper.eq("user_id", Authentication.getAuthenticatedUserId());
        wrapper.eq("is_workflow",0);
        wrapper.orderByDesc("send_time");

        // totalMessages and totalNumber add their own conditions to the wrapper they receive, so
        // each needs its own copy; sharing one would require user_type both in and not in (0,1)
        // and always count zero.
        undoTaskVo.setTotalMessages(totalMessages(wrapper));

        QueryWrapper<UndoTask> wrappers = new QueryWrapper<>();
        if (StringUtils.isNotBlank(name)) {
            wrappers.like("name",name);
        }
        if (StringUtils.isNotBlank(projectName)) {
            wrappers.like("project_name",projectName);
        }
        if (StringUtils.isNotBlank(startUserName)) {
            wrappers.like("start_user_name",startUserName);
        }
        if (StringUtils.isNotBlank(senderName)) {
            wrappers.like("sender_name",senderName);
        }
        if (StringUtils.isNotBlank(startTime)) {
            wrappers.apply("date_format(start_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", startTime);
        }

        if (StringUtils.isNotBlank(sendTime)) {
            wrappers.apply("date_format(send_time,'%Y-%m-%d') = date_format({0},'%Y-%m-%d')", sendTime);
        }
        wrappers.eq("user_id", Authentication.getAuthenticatedUserId());
        wrappers.eq("is_workflow",0);
        wrappers.orderByDesc("send_time");

        // Built from a separate wrapper identical to the first for the reason above.
        undoTaskVo.setTotalNumber(totalNumber(wrappers));
        return undoTaskVo;
    }

    /**
     * Counts unread records whose user type is not 0 or 1; it adds conditions to the wrapper
     * passed in.
     */
    public Long totalMessages(QueryWrapper<UndoTask> wrapper){
        wrapper.eq("msg_status", 0);
        wrapper.notIn("user_type", Arrays.asList(0,1));
        return baseMapper.selectCount(wrapper);
    }

    /**
     * Counts open to-dos of user type 0 or 1; it adds conditions to the wrapper passed in.
     */
    public Long totalNumber(QueryWrapper<UndoTask> wrapper){
        wrapper.in("user_type", Arrays.asList(0,1));
        wrapper.eq("status", 0);
        return baseMapper.selectCount(wrapper);
    }

    @Override
    public Long cancel(UndoOpt opt) {
        // At least one of the two ids must be non-blank, otherwise a BizException is thrown and
        // nothing is removed.
        if (StrUtil.isAllBlank(opt.getProcessInstanceId(), opt.getTaskId())) {
            throw new BizException("取消代办失败！流程实例ID和任务ID不能同时为空。");
        }
        // Each condition applies only when its value is present; e.g. processInstanceId "p1", no
        // taskId and userIds [u1, u2] match the records of p1 for u1 and u2 across all tasks,
        // while an empty userIds list matches every user.
        LambdaQueryWrapper<UndoTask> queryWrapper = new LambdaQueryWrapper<UndoTask>()
                .eq(org.springframework.util.StringUtils.hasLength(opt.getProcessInstanceId()), UndoTask::getProcessInstanceId, opt.getProcessInstanceId())
                .eq(org.springframework.util.StringUtils.hasLength(opt.getTaskId()), UndoTask::getTaskId, opt.getTaskId())
                .in(!CollectionUtils.isEmpty(opt.getUserIds()), UndoTask::getUserId, opt.getUserIds());
        // The count is taken before deleting and is returned as the result, so 0 means nothing
        // matched and no delete was run.
        long count = this.baseMapper.selectCount(queryWrapper);
        if (count > 0) {
            this.remove(queryWrapper);
        }
        return count;
    }

    @Override
    public void resolve(String undoTaskId) {
        // Closes only an open record owned by the current user, compared as a string id; for
        // another user's or an already closed record no row matches and nothing happens.
        this.update(new LambdaUpdateWrapper<UndoTask>()
                .eq(UndoTask::getId, undoTaskId)
                .eq(UndoTask::getStatus, 0)
                .eq(UndoTask::getUserId, "" + SecurityUser.getUserId())
                .set(UndoTask::getEndTime, new Date())
                .set(UndoTask::getStatus,1)
        );
    }
}
