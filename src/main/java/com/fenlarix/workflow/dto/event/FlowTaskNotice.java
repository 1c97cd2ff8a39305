/*
 * Carries a snapshot of a Flowable process instance, and optionally one of its tasks, as a
 * notification message that can be checked with bean validation and serialized with Jackson. The
 * two data constructors copy values from a ProcessInstance, and from a Task when one is given,
 * into plain fields. Everything else, such as the event name, business status, candidate users and
 * groups, comment, copy recipients and button names, is filled only through setters. Jackson
 * annotations rename the task id, name and definition key to taskId, taskName and taskKey in JSON,
 * drop empty variable maps from output, and fix the text format of startDate. Equality, hashing
 * and the text form all cover every one of the 37 fields, so two notices are equal only when every
 * field matches.
 */
package com.fenlarix.workflow.dto.event;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.Date;
import java.util.Map;

import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;

/**
 * 回调通知消息体
 */
@Schema(description = "回调通知消息体")
public class FlowTaskNotice
{
    /**
     * Neither data constructor sets this field, so a notice built from a ProcessInstance or Task
     * stays null here and fails the NotBlank check until setEventName is called with a non-blank
     * value. Null, empty and whitespace-only text all count as blank.
     */
    @NotBlank(message = "流程事件类型不能为空，请核实")
    @Schema(description = "流程事件类型")
    private String eventName;

    /** 业务审批状态 */
    @Schema(description = "业务审批状态")
    private String businessStatus;

    /** 流程定义id */
    @NotBlank(message = "流程定义ID不能为空，请核实")
    @Schema(description = "流程定义ID")
    private String processDefinitionId;

    /** 流程定义Key */
    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;

    /** 流程定义名称 */
    @Schema(description = "流程定义名称")
    private String processDefinitionName;

    /** 流程定义版本 */
    @Schema(description = "流程定义版本")
    private Integer processDefinitionVersion;

    /** 流程实例Id */
    @NotBlank(message = "流程实例ID不能为空，请核实")
    @Schema(description = "流程实例ID")
    private String processInstanceId;

    /** 流程实例名称 */
    @Schema(description = "流程实例名称")
    private String processInstanceName;

    /** 流程启动时间 */
    @Schema(description = "流程启动时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;

    /** 流程启动人 */
    @Schema(description = "任务发起人")
    private String starter;

    /** 业务主键 */
    @Schema(description = "businessKey")
    private String businessKey;

    /** 是否结束 */
    @Schema(description = "是否已结束", accessMode = Schema.AccessMode.READ_ONLY, $comment = "true: 流程审批结束 false: 流程进行中，可进行审批操作")
    private Boolean ended;

    /** 是否挂起 */
    @Schema(description = "是否挂起", $comment = "true: 流程已挂起无法进行审批 false: 流程未挂起，可进行审批操作")
    private Boolean suspended;

    /**
     * NON_EMPTY leaves this key out of serialized JSON when the map is null or has no entries, so
     * a receiver cannot tell a missing map from an empty one. The constructors store the map
     * reference they get from the process instance and do not build a new map.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Schema(description = "流程实例变量")
    private Map<String, Object> processVariables;

    /**
     * Only setCurrentTaskAlias fills this field; both data constructors leave it null.
     */
    @Schema(description = "查看当前活动任务")
    private String currentTaskAlias;

    /** 流程实例抄送人(默认抄送人) */
    @Schema(description = "流程实例抄送人(默认抄送人)")
    private String defaultCcto;

    /** 流程任务ID */
    @JsonProperty("taskId")
    @Schema(description = "任务id")
    private String id;

    /** 任务名称 */
    @JsonProperty("taskName")
    @Schema(description = "任务名称")
    private String name;

    /** 执行实例 */
    @Schema(description = "执行实例编号ID")
    private String executionId;

    /** 创建时间 */
    @Schema(description = "任务创建时间")
    private Date createTime;

    /** 任务执行人/办理人(单个) */
    @Schema(description = "任务执行人（办理人）")
    private String assignee;

    /** 候选人 */
    @Schema(description = "候选人")
    private String candidateUser;

    /** 候选组 */
    @Schema(description = "候选组")
    private String candidateGroups;

    /** 待办任务表单Key */
    @Schema(description = "流程自定义表单Key")
    private String formKey;

    /** 流程任务定义Key */
    @JsonProperty("taskKey")
    @Schema(description = "任务定义KEY")
    private String taskDefinitionKey;

    /** 任务拾取时间 */
    @Schema(description = "任务拾取时间")
    private Date claimTime;

    /** 任务完成时间 */
    @Schema(description = "任务完成时间")
    private Date dueTime;

    /** 任务描述 */
    @Schema(description = "描述")
    private String description;

    /** 任务拥有者 */
    @Schema(description = "任务拥有者")
    private String owner;

    /** 任务变量参数 */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Schema(description = "任务变量")
    private Map<String, Object> taskVariables;

    /** 任务状态 */
    @Schema(description = "任务状态")
    private String taskState;

    /** 任务认领人 */
    @Schema(description = "任务认领人")
    private String claimedBy;

    /** 任务审批意见 */
    @Schema(description = "任务审批意见")
    private String taskComment;

    /** 任务抄送人 */
    @Schema(description = "任务抄送人")
    private String taskCcto;

    /** 动态表单Key */
    @Schema(description = "动态表单Key")
    private String dynamicFormKey;

    /** 按钮name */
    @Schema(description = "按钮name")
    private String buttonNames;

    /** 按钮别名 */
    @Schema(description = "按钮别名")
    private String buttonAnotherName;

    /**
     * Leaves every field null. Jackson's default bean deserialization needs a no-argument
     * constructor to create the object before it calls the setters.
     */
    public FlowTaskNotice()
    {
    }

    /**
     * Fills only process-level fields, so every task field (id, name, assignee, task variables and
     * the rest) stays null. Description is the one field this constructor takes from the instance
     * that the two-argument constructor takes from the task instead.
     */
    public FlowTaskNotice(ProcessInstance processInstance)
    {
        // A null processInstance throws NullPointerException on this first dereference, before any
        // field is assigned.
        this.processDefinitionId = processInstance.getProcessDefinitionId();
        this.processDefinitionName = processInstance.getProcessDefinitionName();
        this.processDefinitionKey = processInstance.getProcessDefinitionKey();
        this.processDefinitionVersion = processInstance.getProcessDefinitionVersion();
        this.processInstanceId = processInstance.getProcessInstanceId();
        this.processInstanceName = processInstance.getName();
        this.startDate = processInstance.getStartTime();
        this.starter = processInstance.getStartUserId();
        this.businessKey = processInstance.getBusinessKey();
        // isEnded and isSuspended return primitive booleans, so these two fields are never null
        // after this constructor, unlike after the no-argument one.
        this.ended = processInstance.isEnded();
        this.suspended = processInstance.isSuspended();
        // The map the instance returns is kept as it is. If it has no entries, NON_EMPTY drops the
        // key from JSON.
        this.processVariables = processInstance.getProcessVariables();
        // Only this constructor reads the description from the process instance.
        this.description = processInstance.getDescription();
    }

    /**
     * Combines process-level fields from the instance with task-level fields from the task. The
     * process block repeats the single-argument constructor except for description, so a change to
     * one block needs the same change in the other. Fields with no source in either object, such
     * as eventName, businessStatus, candidateUser, candidateGroups, taskComment, taskCcto,
     * dynamicFormKey and both button fields, stay null.
     */
    public FlowTaskNotice(Task task, ProcessInstance processInstance)
    {
        // Process fields are read first, so a null processInstance fails here and a null task
        // fails later at the first task read. In both cases construction throws and no object is
        // returned.
        this.processDefinitionId = processInstance.getProcessDefinitionId();
        this.processDefinitionName = processInstance.getProcessDefinitionName();
        this.processDefinitionKey = processInstance.getProcessDefinitionKey();
        this.processDefinitionVersion = processInstance.getProcessDefinitionVersion();
        this.processInstanceId = processInstance.getProcessInstanceId();
        this.processInstanceName = processInstance.getName();
        this.startDate = processInstance.getStartTime();
        this.starter = processInstance.getStartUserId();
        this.businessKey = processInstance.getBusinessKey();
        this.ended = processInstance.isEnded();
        this.suspended = processInstance.isSuspended();
        this.processVariables = processInstance.getProcessVariables();
        // Serialized under the key taskId because the field carries JsonProperty("taskId").
        this.id = task.getId();
        this.name = task.getName();
        this.executionId = task.getExecutionId();
        this.createTime = task.getCreateTime();
        this.assignee = task.getAssignee();
        this.formKey = task.getFormKey();
        this.taskDefinitionKey = task.getTaskDefinitionKey();
        this.claimTime = task.getClaimTime();
        // Holds the task's due date as returned by getDueDate; nothing here derives it from a
        // completion event.
        this.dueTime = task.getDueDate();
        // Here description comes from the task, and the instance's own description is not read at
        // all.
        this.description = task.getDescription();
        this.owner = task.getOwner();
        // Only task-local variables are copied. Process-scoped variables reach the notice
        // separately through processVariables, so a variable set on the instance appears there and
        // not here.
        this.taskVariables = task.getTaskLocalVariables();
        this.taskState = task.getState();
        // Copied independently of assignee; nothing here checks the two against each other.
        this.claimedBy = task.getClaimedBy();
    }

    /**
     * Backs the NotBlank rule on the field. Returns null for any notice whose event name was never
     * set.
     */
    public String getEventName()
    {
        return eventName;
    }

    public String getBusinessStatus()
    {
        return businessStatus;
    }

    public String getProcessDefinitionId()
    {
        return processDefinitionId;
    }

    public String getProcessDefinitionKey()
    {
        return processDefinitionKey;
    }

    public String getProcessDefinitionName()
    {
        return processDefinitionName;
    }

    public Integer getProcessDefinitionVersion()
    {
        return processDefinitionVersion;
    }

    public String getProcessInstanceId()
    {
        return processInstanceId;
    }

    public String getProcessInstanceName()
    {
        return processInstanceName;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public String getStarter()
    {
        return starter;
    }

    public String getBusinessKey()
    {
        return businessKey;
    }

    /**
     * Returns a boxed Boolean, which is null when the notice was built with the no-argument
     * constructor or deserialized without this key. Callers that unbox it must check for null
     * first.
     */
    public Boolean getEnded()
    {
        return ended;
    }

    public Boolean getSuspended()
    {
        return suspended;
    }

    /**
     * Returns the stored map itself, not a copy. Changing it through this reference also changes
     * the results of this notice's equals and hashCode.
     */
    public Map<String, Object> getProcessVariables()
    {
        return processVariables;
    }

    public String getCurrentTaskAlias()
    {
        return currentTaskAlias;
    }

    public String getDefaultCcto()
    {
        return defaultCcto;
    }

    /**
     * Returns the task id, which appears as taskId in JSON. It is null when the notice was built
     * from a process instance alone.
     */
    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getExecutionId()
    {
        return executionId;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public String getAssignee()
    {
        return assignee;
    }

    public String getCandidateUser()
    {
        return candidateUser;
    }

    public String getCandidateGroups()
    {
        return candidateGroups;
    }

    public String getFormKey()
    {
        return formKey;
    }

    /**
     * Exposed in JSON as taskKey rather than taskDefinitionKey.
     */
    public String getTaskDefinitionKey()
    {
        return taskDefinitionKey;
    }

    public Date getClaimTime()
    {
        return claimTime;
    }

    /**
     * Returns the value copied from the task's getDueDate, or whatever a setter or JSON later put
     * there.
     */
    public Date getDueTime()
    {
        return dueTime;
    }

    /**
     * Holds the task description when the notice was built with a task, otherwise the process
     * instance description.
     */
    public String getDescription()
    {
        return description;
    }

    public String getOwner()
    {
        return owner;
    }

    /**
     * Shares the stored map in the same way as getProcessVariables.
     */
    public Map<String, Object> getTaskVariables()
    {
        return taskVariables;
    }

    public String getTaskState()
    {
        return taskState;
    }

    public String getClaimedBy()
    {
        return claimedBy;
    }

    public String getTaskComment()
    {
        return taskComment;
    }

    public String getTaskCcto()
    {
        return taskCcto;
    }

    public String getDynamicFormKey()
    {
        return dynamicFormKey;
    }

    public String getButtonNames()
    {
        return buttonNames;
    }

    public String getButtonAnotherName()
    {
        return buttonAnotherName;
    }

    /**
     * For a notice built from Flowable objects, this setter is the only way to satisfy the
     * NotBlank rule on eventName.
     */
    public void setEventName(final String eventName)
    {
        this.eventName = eventName;
    }

    public void setBusinessStatus(final String businessStatus)
    {
        this.businessStatus = businessStatus;
    }

    public void setProcessDefinitionId(final String processDefinitionId)
    {
        this.processDefinitionId = processDefinitionId;
    }

    public void setProcessDefinitionKey(final String processDefinitionKey)
    {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setProcessDefinitionName(final String processDefinitionName)
    {
        this.processDefinitionName = processDefinitionName;
    }

    public void setProcessDefinitionVersion(final Integer processDefinitionVersion)
    {
        this.processDefinitionVersion = processDefinitionVersion;
    }

    public void setProcessInstanceId(final String processInstanceId)
    {
        this.processInstanceId = processInstanceId;
    }

    public void setProcessInstanceName(final String processInstanceName)
    {
        this.processInstanceName = processInstanceName;
    }

    /**
     * The same pattern as on the field applies when reading JSON, so incoming text must have a
     * four-digit year, month and day, a space, and a 24-hour time down to seconds; text in another
     * layout fails to parse. createTime, claimTime and dueTime carry no such pattern and use the
     * mapper's default date handling.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public void setStartDate(final Date startDate)
    {
        this.startDate = startDate;
    }

    public void setStarter(final String starter)
    {
        this.starter = starter;
    }

    public void setBusinessKey(final String businessKey)
    {
        this.businessKey = businessKey;
    }

    public void setEnded(final Boolean ended)
    {
        this.ended = ended;
    }

    public void setSuspended(final Boolean suspended)
    {
        this.suspended = suspended;
    }

    /**
     * Stores the caller's map reference, so later changes to that map show up in this notice.
     */
    public void setProcessVariables(final Map<String, Object> processVariables)
    {
        this.processVariables = processVariables;
    }

    public void setCurrentTaskAlias(final String currentTaskAlias)
    {
        this.currentTaskAlias = currentTaskAlias;
    }

    /**
     * defaultCcto has no constructor source and is filled only here.
     */
    public void setDefaultCcto(final String defaultCcto)
    {
        this.defaultCcto = defaultCcto;
    }

    /**
     * Mapped to the JSON key taskId, matching the field, so reading and writing JSON use the same
     * name.
     */
    @JsonProperty("taskId")
    public void setId(final String id)
    {
        this.id = id;
    }

    /**
     * Mapped to the JSON key taskName in both directions.
     */
    @JsonProperty("taskName")
    public void setName(final String name)
    {
        this.name = name;
    }

    public void setExecutionId(final String executionId)
    {
        this.executionId = executionId;
    }

    public void setCreateTime(final Date createTime)
    {
        this.createTime = createTime;
    }

    public void setAssignee(final String assignee)
    {
        this.assignee = assignee;
    }

    /**
     * candidateUser and candidateGroups are plain strings set only through their setters; no
     * constructor reads candidates from the task.
     */
    public void setCandidateUser(final String candidateUser)
    {
        this.candidateUser = candidateUser;
    }

    public void setCandidateGroups(final String candidateGroups)
    {
        this.candidateGroups = candidateGroups;
    }

    public void setFormKey(final String formKey)
    {
        this.formKey = formKey;
    }

    /**
     * Mapped to the JSON key taskKey in both directions.
     */
    @JsonProperty("taskKey")
    public void setTaskDefinitionKey(final String taskDefinitionKey)
    {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public void setClaimTime(final Date claimTime)
    {
        this.claimTime = claimTime;
    }

    public void setDueTime(final Date dueTime)
    {
        this.dueTime = dueTime;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    /**
     * Stores the caller's map reference in the same way as setProcessVariables. An empty map set
     * here is omitted from JSON output.
     */
    public void setTaskVariables(final Map<String, Object> taskVariables)
    {
        this.taskVariables = taskVariables;
    }

    public void setTaskState(final String taskState)
    {
        this.taskState = taskState;
    }

    public void setClaimedBy(final String claimedBy)
    {
        this.claimedBy = claimedBy;
    }

    /**
     * taskComment, taskCcto, dynamicFormKey and the two button fields are filled only through
     * their setters; no constructor assigns them.
     */
    public void setTaskComment(final String taskComment)
    {
        this.taskComment = taskComment;
    }

    public void setTaskCcto(final String taskCcto)
    {
        this.taskCcto = taskCcto;
    }

    public void setDynamicFormKey(final String dynamicFormKey)
    {
        this.dynamicFormKey = dynamicFormKey;
    }

    public void setButtonNames(final String buttonNames)
    {
        this.buttonNames = buttonNames;
    }

    public void setButtonAnotherName(final String buttonAnotherName)
    {
        this.buttonAnotherName = buttonAnotherName;
    }

    /**
     * Compares this notice with another field by field across all 37 fields and returns false at
     * the first mismatch. The order of the checks only changes how early that happens, not the
     * result.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check.
        if (!(o instanceof FlowTaskNotice))
        {
            return false;
        }
        final FlowTaskNotice other = (FlowTaskNotice) o;
        // canEqual lets a subclass that overrides it refuse equality from both sides. For this
        // class it accepts any FlowTaskNotice, including subclasses that do not override it.
        if (!other.canEqual((Object) this))
        {
            return false;
        }
        final Object this$processDefinitionVersion = this.getProcessDefinitionVersion();
        final Object other$processDefinitionVersion = other.getProcessDefinitionVersion();
        // The same null-safe comparison is used for every field: two nulls count as equal, one
        // null against a value does not, and otherwise the value's own equals decides. For
        // example, version 2 and version 2 match even if they are different Integer objects.
        if (this$processDefinitionVersion == null ? other$processDefinitionVersion != null
                : !this$processDefinitionVersion.equals(other$processDefinitionVersion))
        {
            return false;
        }
        final Object this$ended = this.getEnded();
        final Object other$ended = other.getEnded();
        // Boolean.equals compares values, so true from one notice and a separately boxed true from
        // another are equal.
        if (this$ended == null ? other$ended != null : !this$ended.equals(other$ended))
        {
            return false;
        }
        final Object this$suspended = this.getSuspended();
        final Object other$suspended = other.getSuspended();
        if (this$suspended == null ? other$suspended != null : !this$suspended.equals(other$suspended))
        {
            return false;
        }
        final Object this$eventName = this.getEventName();
        final Object other$eventName = other.getEventName();
        if (this$eventName == null ? other$eventName != null : !this$eventName.equals(other$eventName))
        {
            return false;
        }
        final Object this$businessStatus = this.getBusinessStatus();
        final Object other$businessStatus = other.getBusinessStatus();
        if (this$businessStatus == null ? other$businessStatus != null
                : !this$businessStatus.equals(other$businessStatus))
        {
            return false;
        }
        final Object this$processDefinitionId = this.getProcessDefinitionId();
        final Object other$processDefinitionId = other.getProcessDefinitionId();
        if (this$processDefinitionId == null ? other$processDefinitionId != null
                : !this$processDefinitionId.equals(other$processDefinitionId))
        {
            return false;
        }
        final Object this$processDefinitionKey = this.getProcessDefinitionKey();
        final Object other$processDefinitionKey = other.getProcessDefinitionKey();
        if (this$processDefinitionKey == null ? other$processDefinitionKey != null
                : !this$processDefinitionKey.equals(other$processDefinitionKey))
        {
            return false;
        }
        final Object this$processDefinitionName = this.getProcessDefinitionName();
        final Object other$processDefinitionName = other.getProcessDefinitionName();
        if (this$processDefinitionName == null ? other$processDefinitionName != null
                : !this$processDefinitionName.equals(other$processDefinitionName))
        {
            return false;
        }
        final Object this$processInstanceId = this.getProcessInstanceId();
        final Object other$processInstanceId = other.getProcessInstanceId();
        if (this$processInstanceId == null ? other$processInstanceId != null
                : !this$processInstanceId.equals(other$processInstanceId))
        {
            return false;
        }
        final Object this$processInstanceName = this.getProcessInstanceName();
        final Object other$processInstanceName = other.getProcessInstanceName();
        if (this$processInstanceName == null ? other$processInstanceName != null
                : !this$processInstanceName.equals(other$processInstanceName))
        {
            return false;
        }
        // Date.equals compares the millisecond instant, so two dates that print the same to the
        // second but differ in milliseconds are not equal.
        final Object this$startDate = this.getStartDate();
        final Object other$startDate = other.getStartDate();
        if (this$startDate == null ? other$startDate != null : !this$startDate.equals(other$startDate))
        {
            return false;
        }
        final Object this$starter = this.getStarter();
        final Object other$starter = other.getStarter();
        if (this$starter == null ? other$starter != null : !this$starter.equals(other$starter))
        {
            return false;
        }
        final Object this$businessKey = this.getBusinessKey();
        final Object other$businessKey = other.getBusinessKey();
        if (this$businessKey == null ? other$businessKey != null : !this$businessKey.equals(other$businessKey))
        {
            return false;
        }
        final Object this$processVariables = this.getProcessVariables();
        final Object other$processVariables = other.getProcessVariables();
        // Map.equals compares entry sets, so maps of different implementation classes with the
        // same keys and equal values are equal. The values' own equals decides each entry.
        if (this$processVariables == null ? other$processVariables != null
                : !this$processVariables.equals(other$processVariables))
        {
            return false;
        }
        final Object this$currentTaskAlias = this.getCurrentTaskAlias();
        final Object other$currentTaskAlias = other.getCurrentTaskAlias();
        if (this$currentTaskAlias == null ? other$currentTaskAlias != null
                : !this$currentTaskAlias.equals(other$currentTaskAlias))
        {
            return false;
        }
        final Object this$defaultCcto = this.getDefaultCcto();
        final Object other$defaultCcto = other.getDefaultCcto();
        if (this$defaultCcto == null ? other$defaultCcto != null : !this$defaultCcto.equals(other$defaultCcto))
        {
            return false;
        }
        // id is the task id, but two notices for the same task still differ if any other field,
        // such as taskState, changed between snapshots.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id))
        {
            return false;
        }
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
        {
            return false;
        }
        final Object this$executionId = this.getExecutionId();
        final Object other$executionId = other.getExecutionId();
        if (this$executionId == null ? other$executionId != null : !this$executionId.equals(other$executionId))
        {
            return false;
        }
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
        {
            return false;
        }
        final Object this$assignee = this.getAssignee();
        final Object other$assignee = other.getAssignee();
        if (this$assignee == null ? other$assignee != null : !this$assignee.equals(other$assignee))
        {
            return false;
        }
        final Object this$candidateUser = this.getCandidateUser();
        final Object other$candidateUser = other.getCandidateUser();
        if (this$candidateUser == null ? other$candidateUser != null : !this$candidateUser.equals(other$candidateUser))
        {
            return false;
        }
        final Object this$candidateGroups = this.getCandidateGroups();
        final Object other$candidateGroups = other.getCandidateGroups();
        if (this$candidateGroups == null ? other$candidateGroups != null
                : !this$candidateGroups.equals(other$candidateGroups))
        {
            return false;
        }
        final Object this$formKey = this.getFormKey();
        final Object other$formKey = other.getFormKey();
        if (this$formKey == null ? other$formKey != null : !this$formKey.equals(other$formKey))
        {
            return false;
        }
        final Object this$taskDefinitionKey = this.getTaskDefinitionKey();
        final Object other$taskDefinitionKey = other.getTaskDefinitionKey();
        if (this$taskDefinitionKey == null ? other$taskDefinitionKey != null
                : !this$taskDefinitionKey.equals(other$taskDefinitionKey))
        {
            return false;
        }
        final Object this$claimTime = this.getClaimTime();
        final Object other$claimTime = other.getClaimTime();
        if (this$claimTime == null ? other$claimTime != null : !this$claimTime.equals(other$claimTime))
        {
            return false;
        }
        final Object this$dueTime = this.getDueTime();
        final Object other$dueTime = other.getDueTime();
        if (this$dueTime == null ? other$dueTime != null : !this$dueTime.equals(other$dueTime))
        {
            return false;
        }
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
        {
            return false;
        }
        final Object this$owner = this.getOwner();
        final Object other$owner = other.getOwner();
        if (this$owner == null ? other$owner != null : !this$owner.equals(other$owner))
        {
            return false;
        }
        final Object this$taskVariables = this.getTaskVariables();
        final Object other$taskVariables = other.getTaskVariables();
        if (this$taskVariables == null ? other$taskVariables != null
                : !this$taskVariables.equals(other$taskVariables))
        {
            return false;
        }
        final Object this$taskState = this.getTaskState();
        final Object other$taskState = other.getTaskState();
        if (this$taskState == null ? other$taskState != null : !this$taskState.equals(other$taskState))
        {
            return false;
        }
        final Object this$claimedBy = this.getClaimedBy();
        final Object other$claimedBy = other.getClaimedBy();
        if (this$claimedBy == null ? other$claimedBy != null : !this$claimedBy.equals(other$claimedBy))
        {
            return false;
        }
        final Object this$taskComment = this.getTaskComment();
        final Object other$taskComment = other.getTaskComment();
        if (this$taskComment == null ? other$taskComment != null : !this$taskComment.equals(other$taskComment))
        {
            return false;
        }
        final Object this$taskCcto = this.getTaskCcto();
        final Object other$taskCcto = other.getTaskCcto();
        if (this$taskCcto == null ? other$taskCcto != null : !this$taskCcto.equals(other$taskCcto))
        {
            return false;
        }
        final Object this$dynamicFormKey = this.getDynamicFormKey();
        final Object other$dynamicFormKey = other.getDynamicFormKey();
        if (this$dynamicFormKey == null ? other$dynamicFormKey != null
                : !this$dynamicFormKey.equals(other$dynamicFormKey))
        {
            return false;
        }
        final Object this$buttonNames = this.getButtonNames();
        final Object other$buttonNames = other.getButtonNames();
        if (this$buttonNames == null ? other$buttonNames != null : !this$buttonNames.equals(other$buttonNames))
        {
            return false;
        }
        final Object this$buttonAnotherName = this.getButtonAnotherName();
        final Object other$buttonAnotherName = other.getButtonAnotherName();
        if (this$buttonAnotherName == null ? other$buttonAnotherName != null
                : !this$buttonAnotherName.equals(other$buttonAnotherName))
        {
            return false;
        }
        // Reached only when all 37 fields matched.
        return true;
    }

    /**
     * Called on the other object from equals. A subclass that adds fields and overrides equals
     * should also override this to require its own type, so that a plain FlowTaskNotice and the
     * subclass instance compare unequal from both sides.
     */
    protected boolean canEqual(final Object other)
    {
        return other instanceof FlowTaskNotice;
    }

    /**
     * Combines the same 37 fields as equals, in the same order, so equal notices always get equal
     * hash codes. int overflow wraps around silently, which only spreads the values.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 59;
        // Starting from 1, each field applies result = result * 59 + fieldHash, with 43 used when
        // the field is null.
        int result = 1;
        final Object $processDefinitionVersion = this.getProcessDefinitionVersion();
        // Example: with processDefinitionVersion null the result becomes 1 * 59 + 43 = 102. If
        // ended is also null, the next step gives 102 * 59 + 43 = 6061, and further steps soon
        // overflow int and wrap.
        result = result * 59 + ($processDefinitionVersion == null ? 43 : $processDefinitionVersion.hashCode());
        final Object $ended = this.getEnded();
        // Boolean.hashCode is 1231 for true and 1237 for false, so ended and suspended each add
        // one of those, or 43 when null.
        result = result * 59 + ($ended == null ? 43 : $ended.hashCode());
        final Object $suspended = this.getSuspended();
        result = result * 59 + ($suspended == null ? 43 : $suspended.hashCode());
        final Object $eventName = this.getEventName();
        result = result * 59 + ($eventName == null ? 43 : $eventName.hashCode());
        final Object $businessStatus = this.getBusinessStatus();
        result = result * 59 + ($businessStatus == null ? 43 : $businessStatus.hashCode());
        final Object $processDefinitionId = this.getProcessDefinitionId();
        result = result * 59 + ($processDefinitionId == null ? 43 : $processDefinitionId.hashCode());
        final Object $processDefinitionKey = this.getProcessDefinitionKey();
        result = result * 59 + ($processDefinitionKey == null ? 43 : $processDefinitionKey.hashCode());
        final Object $processDefinitionName = this.getProcessDefinitionName();
        result = result * 59 + ($processDefinitionName == null ? 43 : $processDefinitionName.hashCode());
        final Object $processInstanceId = this.getProcessInstanceId();
        result = result * 59 + ($processInstanceId == null ? 43 : $processInstanceId.hashCode());
        final Object $processInstanceName = this.getProcessInstanceName();
        result = result * 59 + ($processInstanceName == null ? 43 : $processInstanceName.hashCode());
        final Object $startDate = this.getStartDate();
        result = result * 59 + ($startDate == null ? 43 : $startDate.hashCode());
        final Object $starter = this.getStarter();
        result = result * 59 + ($starter == null ? 43 : $starter.hashCode());
        final Object $businessKey = this.getBusinessKey();
        result = result * 59 + ($businessKey == null ? 43 : $businessKey.hashCode());
        final Object $processVariables = this.getProcessVariables();
        // Map.hashCode is the sum of the entry hashes, so variable maps with the same entries hash
        // alike whatever their iteration order. Changing such a map after the notice is put in a
        // HashSet or used as a HashMap key leaves it stored under its old hash.
        result = result * 59 + ($processVariables == null ? 43 : $processVariables.hashCode());
        final Object $currentTaskAlias = this.getCurrentTaskAlias();
        result = result * 59 + ($currentTaskAlias == null ? 43 : $currentTaskAlias.hashCode());
        final Object $defaultCcto = this.getDefaultCcto();
        result = result * 59 + ($defaultCcto == null ? 43 : $defaultCcto.hashCode());
        final Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        final Object $executionId = this.getExecutionId();
        result = result * 59 + ($executionId == null ? 43 : $executionId.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * 59 + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $assignee = this.getAssignee();
        result = result * 59 + ($assignee == null ? 43 : $assignee.hashCode());
        final Object $candidateUser = this.getCandidateUser();
        result = result * 59 + ($candidateUser == null ? 43 : $candidateUser.hashCode());
        final Object $candidateGroups = this.getCandidateGroups();
        result = result * 59 + ($candidateGroups == null ? 43 : $candidateGroups.hashCode());
        final Object $formKey = this.getFormKey();
        result = result * 59 + ($formKey == null ? 43 : $formKey.hashCode());
        final Object $taskDefinitionKey = this.getTaskDefinitionKey();
        result = result * 59 + ($taskDefinitionKey == null ? 43 : $taskDefinitionKey.hashCode());
        final Object $claimTime = this.getClaimTime();
        result = result * 59 + ($claimTime == null ? 43 : $claimTime.hashCode());
        final Object $dueTime = this.getDueTime();
        result = result * 59 + ($dueTime == null ? 43 : $dueTime.hashCode());
        final Object $description = this.getDescription();
        result = result * 59 + ($description == null ? 43 : $description.hashCode());
        final Object $owner = this.getOwner();
        result = result * 59 + ($owner == null ? 43 : $owner.hashCode());
        final Object $taskVariables = this.getTaskVariables();
        result = result * 59 + ($taskVariables == null ? 43 : $taskVariables.hashCode());
        final Object $taskState = this.getTaskState();
        result = result * 59 + ($taskState == null ? 43 : $taskState.hashCode());
        final Object $claimedBy = this.getClaimedBy();
        result = result * 59 + ($claimedBy == null ? 43 : $claimedBy.hashCode());
        final Object $taskComment = this.getTaskComment();
        result = result * 59 + ($taskComment == null ? 43 : $taskComment.hashCode());
        final Object $taskCcto = this.getTaskCcto();
        result = result * 59 + ($taskCcto == null ? 43 : $taskCcto.hashCode());
        final Object $dynamicFormKey = this.getDynamicFormKey();
        result = result * 59 + ($dynamicFormKey == null ? 43 : $dynamicFormKey.hashCode());
        final Object $buttonNames = this.getButtonNames();
        result = result * 59 + ($buttonNames == null ? 43 : $buttonNames.hashCode());
        final Object $buttonAnotherName = this.getButtonAnotherName();
        // Every field feeds the hash, so calling any setter on a notice already stored in a
        // hash-based collection has the same effect as changing a map.
        result = result * 59 + ($buttonAnotherName == null ? 43 : $buttonAnotherName.hashCode());
        return result;
    }

    /**
     * Lists every field in declaration order under its Java field name (id, name,
     * taskDefinitionKey), not the JSON names taskId, taskName and taskKey.
     */
    @Override
    public String toString()
    {
        // Dates print through Date.toString, not the yyyy-MM-dd HH:mm:ss pattern used for JSON.
        // Both variable maps print their full contents, so the text grows with the number of
        // variables.
        return "FlowTaskNotice(eventName=" + this.getEventName() + ", businessStatus=" + this.getBusinessStatus()
                + ", processDefinitionId=" + this.getProcessDefinitionId() + ", processDefinitionKey="
                + this.getProcessDefinitionKey() + ", processDefinitionName=" + this.getProcessDefinitionName()
                + ", processDefinitionVersion=" + this.getProcessDefinitionVersion() + ", processInstanceId="
                + this.getProcessInstanceId() + ", processInstanceName=" + this.getProcessInstanceName()
                + ", startDate=" + this.getStartDate() + ", starter=" + this.getStarter() + ", businessKey="
                + this.getBusinessKey() + ", ended=" + this.getEnded() + ", suspended=" + this.getSuspended()
                + ", processVariables=" + this.getProcessVariables() + ", currentTaskAlias="
                + this.getCurrentTaskAlias() + ", defaultCcto=" + this.getDefaultCcto() + ", id=" + this.getId()
                + ", name=" + this.getName() + ", executionId=" + this.getExecutionId() + ", createTime="
                + this.getCreateTime() + ", assignee=" + this.getAssignee() + ", candidateUser="
                + this.getCandidateUser() + ", candidateGroups=" + this.getCandidateGroups() + ", formKey="
                + this.getFormKey() + ", taskDefinitionKey=" + this.getTaskDefinitionKey() + ", claimTime="
                + this.getClaimTime() + ", dueTime=" + this.getDueTime() + ", description=" + this.getDescription()
                + ", owner=" + this.getOwner() + ", taskVariables=" + this.getTaskVariables() + ", taskState="
                + this.getTaskState() + ", claimedBy=" + this.getClaimedBy() + ", taskComment="
                + this.getTaskComment() + ", taskCcto=" + this.getTaskCcto() + ", dynamicFormKey="
                + this.getDynamicFormKey() + ", buttonNames=" + this.getButtonNames() + ", buttonAnotherName="
                + this.getButtonAnotherName() + ")";
    }
}
