/*
 * Carries one workflow task, together with its process instance and process definition, as a JSON
 * payload whose shape is documented through OpenAPI schema annotations. Two constructors fill most
 * fields from Flowable objects: one from a live Task plus its ProcessInstance, and one from a
 * HistoricTaskInstance plus its HistoricProcessInstance. Fourteen fields are not filled by either
 * constructor and stay null until callers use the setters: category name, end time, candidates,
 * buttons, task attributes, node flags, comments, durations and approval. Jackson maps the task
 * id, name and definition key to taskId, taskName and taskKey for both output and input, formats
 * the start and end times with a fixed pattern, and leaves out empty variable maps. equals,
 * hashCode and toString read every field through the getters, so they reflect whatever the
 * constructors or setters last stored.
 */
package com.fenlarix.workflow.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenlarix.workflow.dto.comm.ProcessButtonComm;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;

/**
 * The class-level READ_ONLY access mode only affects the generated API document. Jackson still
 * needs the public no-arg constructor and the setters to bind incoming JSON, and server code needs
 * them to fill the fields that the constructors leave empty.
 */
@Schema(
        description = "FlowTaskInfo流程任务数据",
        accessMode = Schema.AccessMode.READ_ONLY
)
public class FlowTaskInfo {
    /**
     * Both constructors copy the category code from the process definition category. The matching
     * display name in categoryName is never derived here and has to be set by the caller.
     */
    @Schema(description = "流程分类编码")
    private String category;
    @Schema(description = "流程分类名称")
    private String categoryName;
    /**
     * The definition id, key, version and name come from the process instance, or the historic
     * process, and not from the task. A task and its instance therefore have to belong together,
     * or these fields describe a different process than the task fields do.
     */
    @Schema(description = "流程定义ID")
    private String processDefinitionId;
    @Schema(description = "流程定义KEY")
    private String processDefinitionKey;
    @Schema(description = "流程定义版本")
    private Integer processDefinitionVersion;
    @Schema(description = "流程定义名称")
    private String processDefinitionName;
    /**
     * Only the runtime constructor fills this, and it takes the value from the task instead of
     * from the process instance.
     */
    @Schema(description = "流程实例ID")
    private String processInstanceId;
    @Schema(description = "流程实例名称")
    private String processInstanceName;
    /**
     * The pattern has no milliseconds and no time zone. JSON output therefore truncates to whole
     * seconds, and the mapper's configured zone decides which wall-clock time is written and how
     * incoming strings are read back.
     */
    @Schema(description = "流程启动时间")
    @JsonFormat(
            pattern = "yyyy-MM-dd HH:mm:ss"
    )
    private Date startDate;
    /**
     * Neither constructor assigns this, so it stays null unless a caller copies an end time in
     * through the setter.
     */
    @Schema(description = "流程结束时间")
    @JsonFormat(
            pattern = "yyyy-MM-dd HH:mm:ss"
    )
    private Date endTime;
    /**
     * Filled from the start user id that the engine recorded when the instance was started.
     */
    @Schema(description = "任务发起人")
    private String starter;
    @Schema(description = "businessKey")
    private String businessKey;
    /**
     * Declared as a boxed Boolean, so it can be null. That happens on the no-arg and historic
     * paths, while the runtime constructor autoboxes the engine's primitive result and so never
     * leaves it null.
     */
    @Schema(
            description = "是否已结束",
            accessMode = Schema.AccessMode.READ_ONLY,
            $comment = "true: 流程审批结束 false: 流程进行中，可进行审批操作"
    )
    private Boolean ended;
    /**
     * Like ended, this is only assigned by the runtime constructor. It stays null after the
     * historic constructor unless a caller sets it.
     */
    @Schema(description = "是否挂起",
            $comment = "true: 流程已挂起无法进行审批 false: 流程未挂起，可进行审批操作"
    )
    private Boolean suspended;
    /**
     * JSON uses the name taskId in place of id. The setter carries the same annotation, so input
     * with taskId binds back to this field.
     */
    @JsonProperty("taskId")
    @Schema(description = "任务id")
    private String id;
    /**
     * The task name appears in JSON as taskName, and the setter accepts that same key.
     */
    @JsonProperty("taskName")
    @Schema(description = "任务名称")
    private String name;
    @Schema(description = "执行实例编号ID")
    private String executionId;
    /**
     * Unlike startDate and endTime, this date has no JsonFormat pattern, so its JSON form follows
     * the mapper's default date handling. The same applies to claimTime and dueTime.
     */
    @Schema(description = "任务创建时间")
    private Date createTime;
    @Schema(description = "任务执行人（办理人）")
    private String assignee;
    /**
     * Candidates are held as single strings and are never derived from the engine here. Any list
     * of users or groups has to be joined by the caller before it reaches the setters.
     */
    @Schema(description = "候选人")
    private String candidateUser;
    @Schema(description = "候选组")
    private String candidateGroups;
    /**
     * Copied from the task's form key on both paths. It can be null when the task definition
     * declares no form.
     */
    @Schema(description = "流程自定义表单Key")
    private String formKey;
    /**
     * Serialized and read under the key taskKey. The value is the activity id of the task in the
     * process model.
     */
    @JsonProperty("taskKey")
    @Schema(description = "任务定义KEY")
    private String taskDefinitionKey;
    /**
     * Filled from the engine's claim time. This is null for a task that was never claimed.
     */
    @Schema(description = "任务拾取时间")
    private Date claimTime;
    /**
     * Both constructors fill this from the task's due date, so it holds the deadline set on the
     * task and not the time the task was finished.
     */
    @Schema(description = "任务完成时间")
    private Date dueTime;
    @Schema(description = "任务描述")
    private String description;
    @Schema(description = "任务拥有者")
    private String owner;
    /**
     * NON_EMPTY drops this property from JSON when the map is null or has no entries. Other null
     * fields are still written, unless the mapper is configured otherwise.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Schema(description = "任务变量")
    private Map<String, Object> taskVariables;
    /**
     * The engine fills process variables only when the instance was loaded with its variables
     * included. Otherwise the map can be empty, and NON_EMPTY then leaves it out of the output.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Schema(description = "流程实例变量")
    private Map<String, Object> processVariables;
    /**
     * Filled from the task's state string as reported by the engine.
     */
    @Schema(description = "任务状态")
    private String taskState;
    @Schema(description = "任务认领人")
    private String claimedBy;
    /**
     * Filled only through the setter. The list is kept by reference, so later changes to it show
     * up in this object.
     */
    @Schema(description = "按钮信息")
    private List<ProcessButtonComm> buttons;
    /**
     * Both attribute maps are filled only through setters. They describe the current node and the
     * node that follows it.
     */
    @Schema(description = "任务配置属性")
    private Map<String, String> taskAttributes;
    @Schema(description = "下一个任务配置属性")
    private Map<String, String> nextTaskAttributes;
    /**
     * Because the getter is named getIsStarterNode, Jackson exposes this field under the name
     * isStarterNode. The same naming holds for isEndTaskNode and isHaveCcToUser.
     */
    @Schema(description = "是否是发起人节点")
    private Boolean isStarterNode;
    @Schema(description = "是否最后一个任务节点")
    private Boolean isEndTaskNode;
    @Schema(description = "该任务节点是否有抄送人")
    private Boolean isHaveCcToUser;
    @Schema(description = "审批意见")
    private List<FlowComment> comments;
    /**
     * Both durations are in milliseconds as Long values and are set only by callers. A null here
     * means no duration was computed, not a duration of zero.
     */
    @Schema(description = "任务持续时长")
    private Long workTimeInMillis;
    @Schema(description = "流程持续时长")
    private Long durationInMillis;
    /**
     * A boxed Integer, so an unset approval stays null and is not read as 0.
     */
    @Schema(description = "审批意见状态 0 驳回，1同意 ")
    private Integer approve;

    /**
     * Jackson uses this constructor for deserialization. It leaves every field null, including the
     * Boolean flags.
     */
    public FlowTaskInfo() {
    }

    /**
     * Both arguments must be non-null. The first statement dereferences processInstance and the
     * later ones dereference task, so a null argument throws NullPointerException before any field
     * is set.
     */
    public FlowTaskInfo(Task task, ProcessInstance processInstance) {
        this.category = processInstance.getProcessDefinitionCategory();
        this.processDefinitionId = processInstance.getProcessDefinitionId();
        this.processDefinitionName = processInstance.getProcessDefinitionName();
        this.processDefinitionKey = processInstance.getProcessDefinitionKey();
        this.processDefinitionVersion = processInstance.getProcessDefinitionVersion();
        // The instance id is read from the task, while every other process-level field below comes
        // from processInstance.
        this.processInstanceId = task.getProcessInstanceId();
        this.processInstanceName = processInstance.getName();
        this.startDate = processInstance.getStartTime();
        this.starter = processInstance.getStartUserId();
        this.businessKey = processInstance.getBusinessKey();           
        // isEnded and isSuspended return primitives, so on this path both flags are always true or
        // false and never null.
        this.ended = processInstance.isEnded();
        this.suspended = processInstance.isSuspended();
        this.id = task.getId();
        this.name = task.getName();
        this.executionId = task.getExecutionId();
        this.createTime = task.getCreateTime();
        this.assignee = task.getAssignee();     
        this.formKey = task.getFormKey();
        this.taskDefinitionKey = task.getTaskDefinitionKey();
        this.claimTime = task.getClaimTime();
        // The engine's due date goes into dueTime, the field that JSON exposes as the task
        // completion time.
        this.dueTime = task.getDueDate();
        this.description = task.getDescription();
        this.owner = task.getOwner();
        // The map returned by the engine is stored as is, with no copy made here. Whether it holds
        // anything depends on whether the task query included local variables.
        this.taskVariables = task.getTaskLocalVariables();
        // Process-level variables come from the instance and not from the task, so they are the
        // same for every task of that instance.
        this.processVariables = processInstance.getProcessVariables();
        this.taskState = task.getState();
        this.claimedBy = task.getClaimedBy();
    }

    /**
     * Mirrors the runtime constructor with history objects, and both arguments must be non-null
     * for the same reason. This path does not assign processInstanceId, ended or suspended, so
     * those three stay null unless set afterwards.
     */
    public FlowTaskInfo(HistoricTaskInstance historicTask, HistoricProcessInstance historicProcess) {
        this.category = historicProcess.getProcessDefinitionCategory();
        this.processDefinitionId = historicProcess.getProcessDefinitionId();
        this.processDefinitionName = historicProcess.getProcessDefinitionName();
        this.processDefinitionKey = historicProcess.getProcessDefinitionKey();
        this.processDefinitionVersion = historicProcess.getProcessDefinitionVersion();
        // The process-level values, from name through business key, come from historicProcess,
        // while the task values below come from historicTask.
        this.processInstanceName = historicProcess.getName();
        this.startDate = historicProcess.getStartTime();
        this.starter = historicProcess.getStartUserId();    
        this.businessKey = historicProcess.getBusinessKey();   
        this.id = historicTask.getId();
        this.name = historicTask.getName();
        this.executionId = historicTask.getExecutionId();
        this.createTime = historicTask.getCreateTime();
        this.assignee = historicTask.getAssignee();     
        this.formKey = historicTask.getFormKey();
        this.taskDefinitionKey = historicTask.getTaskDefinitionKey();
        this.claimTime = historicTask.getClaimTime();
        // As on the runtime path, the due date is stored in dueTime.
        this.dueTime = historicTask.getDueDate();
        this.description = historicTask.getDescription();
        this.owner = historicTask.getOwner();
        // Local variables are present only when the historic task query fetched them. An empty or
        // null map is later left out of JSON by NON_EMPTY.
        this.taskVariables = historicTask.getTaskLocalVariables();
        // Process variables are read from the historic process. They are empty unless that query
        // included variables.
        this.processVariables = historicProcess.getProcessVariables();
        this.taskState = historicTask.getState();
        this.claimedBy = historicTask.getClaimedBy();
    }

    /**
     * The getters are what equals, hashCode and toString read. A subclass that overrides one of
     * them changes what those three methods compare, hash and print.
     */
    public String getCategory() {
        return this.category;
    } 

    public String getCategoryName() {
        return this.categoryName;
    } 

    public String getProcessDefinitionId() {
        return this.processDefinitionId;
    }

    public String getProcessDefinitionKey() {
        return this.processDefinitionKey;
    } 

    public Integer getProcessDefinitionVersion() {
        return this.processDefinitionVersion;
    } 

    public String getProcessDefinitionName() {
        return this.processDefinitionName;
    } 

    public String getProcessInstanceId() {
        return this.processInstanceId;
    } 

    public String getProcessInstanceName() {
        return this.processInstanceName;
    } 

    public Date getStartDate() {
        return this.startDate;
    } 

    public Date getEndTime() {
        return this.endTime;
    } 

    public String getStarter() {
        return this.starter;
    } 

    public String getBusinessKey() {
        return this.businessKey;
    } 

    public Boolean getEnded() {
        return this.ended;
    } 

    public Boolean getSuspended() {
        return this.suspended;
    } 

    /**
     * The getter returns the raw id. The taskId name in JSON comes from the annotation on the
     * field.
     */
    public String getId() {
        return this.id;
    } 

    public String getName() {
        return this.name;
    } 

    public String getExecutionId() {
        return this.executionId;
    } 

    public Date getCreateTime() {
        return this.createTime;
    } 

    public String getAssignee() {
        return this.assignee;
    } 

    public String getCandidateUser() {
        return this.candidateUser;
    } 

    public String getCandidateGroups() {
        return this.candidateGroups;
    } 

    public String getFormKey() {
        return this.formKey;
    } 

    public String getTaskDefinitionKey() {
        return this.taskDefinitionKey;
    } 

    public Date getClaimTime() {
        return this.claimTime;
    } 

    public Date getDueTime() {
        return this.dueTime;
    } 

    public String getDescription() {
        return this.description;
    } 

    public String getOwner() {
        return this.owner;
    } 

    /**
     * The live map is returned, so a caller that edits it changes this object and its hash code.
     */
    public Map<String, Object> getTaskVariables() {
        return this.taskVariables;
    } 

    public Map<String, Object> getProcessVariables() {
        return this.processVariables;
    }

    public String getTaskState() {
        return this.taskState;
    } 

    public String getClaimedBy() {
        return this.claimedBy;
    } 

    /**
     * Returns the stored list itself. Adding or removing buttons through it changes equality and
     * the hash code of this object.
     */
    public List<ProcessButtonComm> getButtons() {
        return this.buttons;
    } 

    public Map<String, String> getTaskAttributes() {
        return this.taskAttributes;
    } 

    public Map<String, String> getNextTaskAttributes() {
        return this.nextTaskAttributes;
    }

    /**
     * The getter prefix is get, not is, even for this Boolean. Jackson and any reflective code
     * therefore see the property name isStarterNode.
     */
    public Boolean getIsStarterNode() {
        return this.isStarterNode;
    } 

    public Boolean getIsEndTaskNode() {
        return this.isEndTaskNode;
    } 

    public Boolean getIsHaveCcToUser() {
        return this.isHaveCcToUser;
    } 

    /**
     * Returns the stored comment list without copying it, like the other collection getters.
     */
    public List<FlowComment> getComments() {
        return this.comments;
    } 

    public Long getWorkTimeInMillis() {
        return this.workTimeInMillis;
    } 

    public Long getDurationInMillis() {
        return this.durationInMillis;
    } 

    public Integer getApprove() {
        return this.approve;
    } 

    /**
     * The setters assign without any check. Null is accepted, and the last value set wins.
     */
    public void setCategory(final String category) {
        this.category = category;
    } 

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    } 

    public void setProcessDefinitionId(final String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    } 

    public void setProcessDefinitionKey(final String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    } 

    public void setProcessDefinitionVersion(final Integer processDefinitionVersion) {
        this.processDefinitionVersion = processDefinitionVersion;
    } 

    public void setProcessDefinitionName(final String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    } 

    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    } 

    public void setProcessInstanceName(final String processInstanceName) {
        this.processInstanceName = processInstanceName;
    } 

    /**
     * On input the same pattern is used for parsing. A start date sent in any other format, such
     * as with milliseconds or a zone offset, fails to bind.
     */
    @JsonFormat(
            pattern = "yyyy-MM-dd HH:mm:ss"
    )
    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    } 

    /**
     * The end-time setter carries the same pattern, so incoming end times have to match it
     * exactly.
     */
    @JsonFormat(
            pattern = "yyyy-MM-dd HH:mm:ss"
    )
    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    } 

    public void setStarter(final String starter) {
        this.starter = starter;
    } 

    public void setBusinessKey(final String businessKey) {
        this.businessKey = businessKey;
    } 

    public void setEnded(final Boolean ended) {
        this.ended = ended;
    } 

    public void setSuspended(final Boolean suspended) {
        this.suspended = suspended;
    } 

    /**
     * This annotation lets JSON input with the key taskId reach setId. Without it, input would be
     * matched to a property named id.
     */
    @JsonProperty("taskId")
    public void setId(final String id) {
        this.id = id;
    } 

    /**
     * Makes taskName in incoming JSON bind to the name field.
     */
    @JsonProperty("taskName")
    public void setName(final String name) {
        this.name = name;
    } 

    public void setExecutionId(final String executionId) {
        this.executionId = executionId;
    } 

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    } 

    public void setAssignee(final String assignee) {
        this.assignee = assignee;
    } 

    public void setCandidateUser(final String candidateUser) {
        this.candidateUser = candidateUser;
    } 

    public void setCandidateGroups(final String candidateGroups) {
        this.candidateGroups = candidateGroups;
    } 

    public void setFormKey(final String formKey) {
        this.formKey = formKey;
    } 

    /**
     * Keeps taskKey as the input name, matching the output name set on the field.
     */
    @JsonProperty("taskKey")
    public void setTaskDefinitionKey(final String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    } 

    public void setClaimTime(final Date claimTime) {
        this.claimTime = claimTime;
    } 

    public void setDueTime(final Date dueTime) {
        this.dueTime = dueTime;
    } 

    public void setDescription(final String description) {
        this.description = description;
    } 

    public void setOwner(final String owner) {
        this.owner = owner;
    } 

    /**
     * Stores the caller's map by reference. Later changes the caller makes to that map are visible
     * here.
     */
    public void setTaskVariables(final Map<String, Object> taskVariables) {
        this.taskVariables = taskVariables;
    } 

    public void setProcessVariables(final Map<String, Object> processVariables) {
        this.processVariables = processVariables;
    } 

    public void setTaskState(final String taskState) {
        this.taskState = taskState;
    } 

    public void setClaimedBy(final String claimedBy) {
        this.claimedBy = claimedBy;
    } 

    /**
     * Stores the caller's list itself, so the caller and this object share the same list.
     */
    public void setButtons(final List<ProcessButtonComm> buttons) {
        this.buttons = buttons;
    } 

    public void setTaskAttributes(final Map<String, String> taskAttributes) {
        this.taskAttributes = taskAttributes;
    } 

    public void setNextTaskAttributes(final Map<String, String> nextTaskAttributes) {
        this.nextTaskAttributes = nextTaskAttributes;
    } 

    public void setIsStarterNode(final Boolean isStarterNode) {
        this.isStarterNode = isStarterNode;
    } 

    public void setIsEndTaskNode(final Boolean isEndTaskNode) {
        this.isEndTaskNode = isEndTaskNode;
    } 

    public void setIsHaveCcToUser(final Boolean isHaveCcToUser) {
        this.isHaveCcToUser = isHaveCcToUser;
    } 

    /**
     * Shares the caller's list in the same way as setButtons. Whether two objects are equal then
     * depends on FlowComment.equals.
     */
    public void setComments(final List<FlowComment> comments) {
        this.comments = comments;
    } 

    public void setWorkTimeInMillis(final Long workTimeInMillis) {
        this.workTimeInMillis = workTimeInMillis;
    } 

    public void setDurationInMillis(final Long durationInMillis) {
        this.durationInMillis = durationInMillis;
    } 

    public void setApprove(final Integer approve) {
        this.approve = approve;
    } 

    /**
     * Two objects are equal only when all forty-one fields match pairwise, with the timing,
     * approval and variable fields included. Two tasks with the same id but different variables or
     * comments are therefore not equal.
     */
    public boolean equals(final Object o) {
        // The identity shortcut returns true before any field is read.
        if (o == this) {
            return true;
        } else if (!(o instanceof FlowTaskInfo)) {
            return false;
        } else {
            FlowTaskInfo other = (FlowTaskInfo)o;
            // Asks the other object whether it accepts this type. A subclass that narrows canEqual
            // then rejects a plain FlowTaskInfo, which keeps a.equals(b) and b.equals(a) in
            // agreement.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The boxed numbers and flags are checked first, then the strings, dates and
                // collections. The first mismatch returns false, so the remaining fields are not
                // read.
                Object this$processDefinitionVersion = this.getProcessDefinitionVersion();
                Object other$processDefinitionVersion = other.getProcessDefinitionVersion();
                // The null-safe pattern treats two nulls as equal, and a null against a non-null
                // value as different. For example, two objects built by the no-arg constructor
                // compare equal.
                if (this$processDefinitionVersion == null) {
                    if (other$processDefinitionVersion != null) {
                        return false;
                    }
                } else if (!this$processDefinitionVersion.equals(other$processDefinitionVersion)) {
                    return false;
                }

                // Boolean equality is by value, so a null flag differs from both true and false.
                Object this$ended = this.getEnded();
                Object other$ended = other.getEnded();
                if (this$ended == null) {
                    if (other$ended != null) {
                        return false;
                    }
                } else if (!this$ended.equals(other$ended)) {
                    return false;
                }

                Object this$suspended = this.getSuspended();
                Object other$suspended = other.getSuspended();
                if (this$suspended == null) {
                    if (other$suspended != null) {
                        return false;
                    }
                } else if (!this$suspended.equals(other$suspended)) {
                    return false;
                }

                Object this$isStarterNode = this.getIsStarterNode();
                Object other$isStarterNode = other.getIsStarterNode();
                if (this$isStarterNode == null) {
                    if (other$isStarterNode != null) {
                        return false;
                    }
                } else if (!this$isStarterNode.equals(other$isStarterNode)) {
                    return false;
                }

                Object this$isEndTaskNode = this.getIsEndTaskNode();
                Object other$isEndTaskNode = other.getIsEndTaskNode();
                if (this$isEndTaskNode == null) {
                    if (other$isEndTaskNode != null) {
                        return false;
                    }
                } else if (!this$isEndTaskNode.equals(other$isEndTaskNode)) {
                    return false;
                }

                Object this$isHaveCcToUser = this.getIsHaveCcToUser();
                Object other$isHaveCcToUser = other.getIsHaveCcToUser();
                if (this$isHaveCcToUser == null) {
                    if (other$isHaveCcToUser != null) {
                        return false;
                    }
                } else if (!this$isHaveCcToUser.equals(other$isHaveCcToUser)) {
                    return false;
                }

                // Long equality is by value. Two durations of 1500 milliseconds match, but 1500
                // does not match a null duration.
                Object this$workTimeInMillis = this.getWorkTimeInMillis();
                Object other$workTimeInMillis = other.getWorkTimeInMillis();
                if (this$workTimeInMillis == null) {
                    if (other$workTimeInMillis != null) {
                        return false;
                    }
                } else if (!this$workTimeInMillis.equals(other$workTimeInMillis)) {
                    return false;
                }

                Object this$durationInMillis = this.getDurationInMillis();
                Object other$durationInMillis = other.getDurationInMillis();
                if (this$durationInMillis == null) {
                    if (other$durationInMillis != null) {
                        return false;
                    }
                } else if (!this$durationInMillis.equals(other$durationInMillis)) {
                    return false;
                }

                Object this$approve = this.getApprove();
                Object other$approve = other.getApprove();
                if (this$approve == null) {
                    if (other$approve != null) {
                        return false;
                    }
                } else if (!this$approve.equals(other$approve)) {
                    return false;
                }

                Object this$category = this.getCategory();
                Object other$category = other.getCategory();
                if (this$category == null) {
                    if (other$category != null) {
                        return false;
                    }
                } else if (!this$category.equals(other$category)) {
                    return false;
                }

                Object this$categoryName = this.getCategoryName();
                Object other$categoryName = other.getCategoryName();
                if (this$categoryName == null) {
                    if (other$categoryName != null) {
                        return false;
                    }
                } else if (!this$categoryName.equals(other$categoryName)) {
                    return false;
                }

                Object this$processDefinitionId = this.getProcessDefinitionId();
                Object other$processDefinitionId = other.getProcessDefinitionId();
                if (this$processDefinitionId == null) {
                    if (other$processDefinitionId != null) {
                        return false;
                    }
                } else if (!this$processDefinitionId.equals(other$processDefinitionId)) {
                    return false;
                }

                Object this$processDefinitionKey = this.getProcessDefinitionKey();
                Object other$processDefinitionKey = other.getProcessDefinitionKey();
                if (this$processDefinitionKey == null) {
                    if (other$processDefinitionKey != null) {
                        return false;
                    }
                } else if (!this$processDefinitionKey.equals(other$processDefinitionKey)) {
                    return false;
                }

                Object this$processDefinitionName = this.getProcessDefinitionName();
                Object other$processDefinitionName = other.getProcessDefinitionName();
                if (this$processDefinitionName == null) {
                    if (other$processDefinitionName != null) {
                        return false;
                    }
                } else if (!this$processDefinitionName.equals(other$processDefinitionName)) {
                    return false;
                }

                Object this$processInstanceId = this.getProcessInstanceId();
                Object other$processInstanceId = other.getProcessInstanceId();
                if (this$processInstanceId == null) {
                    if (other$processInstanceId != null) {
                        return false;
                    }
                } else if (!this$processInstanceId.equals(other$processInstanceId)) {
                    return false;
                }

                Object this$processInstanceName = this.getProcessInstanceName();
                Object other$processInstanceName = other.getProcessInstanceName();
                if (this$processInstanceName == null) {
                    if (other$processInstanceName != null) {
                        return false;
                    }
                } else if (!this$processInstanceName.equals(other$processInstanceName)) {
                    return false;
                }

                // Date.equals compares millisecond timestamps. Two dates one millisecond apart
                // differ even though the JSON pattern would print them identically.
                Object this$startDate = this.getStartDate();
                Object other$startDate = other.getStartDate();
                if (this$startDate == null) {
                    if (other$startDate != null) {
                        return false;
                    }
                } else if (!this$startDate.equals(other$startDate)) {
                    return false;
                }

                Object this$endTime = this.getEndTime();
                Object other$endTime = other.getEndTime();
                if (this$endTime == null) {
                    if (other$endTime != null) {
                        return false;
                    }
                } else if (!this$endTime.equals(other$endTime)) {
                    return false;
                }

                Object this$starter = this.getStarter();
                Object other$starter = other.getStarter();
                if (this$starter == null) {
                    if (other$starter != null) {
                        return false;
                    }
                } else if (!this$starter.equals(other$starter)) {
                    return false;
                }

                Object this$businessKey = this.getBusinessKey();
                Object other$businessKey = other.getBusinessKey();
                if (this$businessKey == null) {
                    if (other$businessKey != null) {
                        return false;
                    }
                } else if (!this$businessKey.equals(other$businessKey)) {
                    return false;
                }

                Object this$id = this.getId();
                Object other$id = other.getId();
                if (this$id == null) {
                    if (other$id != null) {
                        return false;
                    }
                } else if (!this$id.equals(other$id)) {
                    return false;
                }

                Object this$name = this.getName();
                Object other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;
                }

                Object this$executionId = this.getExecutionId();
                Object other$executionId = other.getExecutionId();
                if (this$executionId == null) {
                    if (other$executionId != null) {
                        return false;
                    }
                } else if (!this$executionId.equals(other$executionId)) {
                    return false;
                }

                Object this$createTime = this.getCreateTime();
                Object other$createTime = other.getCreateTime();
                if (this$createTime == null) {
                    if (other$createTime != null) {
                        return false;
                    }
                } else if (!this$createTime.equals(other$createTime)) {
                    return false;
                }

                Object this$assignee = this.getAssignee();
                Object other$assignee = other.getAssignee();
                if (this$assignee == null) {
                    if (other$assignee != null) {
                        return false;
                    }
                } else if (!this$assignee.equals(other$assignee)) {
                    return false;
                }

                Object this$candidateUser = this.getCandidateUser();
                Object other$candidateUser = other.getCandidateUser();
                if (this$candidateUser == null) {
                    if (other$candidateUser != null) {
                        return false;
                    }
                } else if (!this$candidateUser.equals(other$candidateUser)) {
                    return false;
                }

                Object this$candidateGroups = this.getCandidateGroups();
                Object other$candidateGroups = other.getCandidateGroups();
                if (this$candidateGroups == null) {
                    if (other$candidateGroups != null) {
                        return false;
                    }
                } else if (!this$candidateGroups.equals(other$candidateGroups)) {
                    return false;
                }

                Object this$formKey = this.getFormKey();
                Object other$formKey = other.getFormKey();
                if (this$formKey == null) {
                    if (other$formKey != null) {
                        return false;
                    }
                } else if (!this$formKey.equals(other$formKey)) {
                    return false;
                }

                Object this$taskDefinitionKey = this.getTaskDefinitionKey();
                Object other$taskDefinitionKey = other.getTaskDefinitionKey();
                if (this$taskDefinitionKey == null) {
                    if (other$taskDefinitionKey != null) {
                        return false;
                    }
                } else if (!this$taskDefinitionKey.equals(other$taskDefinitionKey)) {
                    return false;
                }

                Object this$claimTime = this.getClaimTime();
                Object other$claimTime = other.getClaimTime();
                if (this$claimTime == null) {
                    if (other$claimTime != null) {
                        return false;
                    }
                } else if (!this$claimTime.equals(other$claimTime)) {
                    return false;
                }

                Object this$dueTime = this.getDueTime();
                Object other$dueTime = other.getDueTime();
                if (this$dueTime == null) {
                    if (other$dueTime != null) {
                        return false;
                    }
                } else if (!this$dueTime.equals(other$dueTime)) {
                    return false;
                }

                Object this$description = this.getDescription();
                Object other$description = other.getDescription();
                if (this$description == null) {
                    if (other$description != null) {
                        return false;
                    }
                } else if (!this$description.equals(other$description)) {
                    return false;
                }

                Object this$owner = this.getOwner();
                Object other$owner = other.getOwner();
                if (this$owner == null) {
                    if (other$owner != null) {
                        return false;
                    }
                } else if (!this$owner.equals(other$owner)) {
                    return false;
                }

                // Map equality compares entries regardless of the map class. A HashMap and a
                // TreeMap holding the same keys and values are equal.
                Object this$taskVariables = this.getTaskVariables();
                Object other$taskVariables = other.getTaskVariables();
                if (this$taskVariables == null) {
                    if (other$taskVariables != null) {
                        return false;
                    }
                } else if (!this$taskVariables.equals(other$taskVariables)) {
                    return false;
                }

                Object this$processVariables = this.getProcessVariables();
                Object other$processVariables = other.getProcessVariables();
                if (this$processVariables == null) {
                    if (other$processVariables != null) {
                        return false;
                    }
                } else if (!this$processVariables.equals(other$processVariables)) {
                    return false;
                }

                Object this$taskState = this.getTaskState();
                Object other$taskState = other.getTaskState();
                if (this$taskState == null) {
                    if (other$taskState != null) {
                        return false;
                    }
                } else if (!this$taskState.equals(other$taskState)) {
                    return false;
                }

                Object this$claimedBy = this.getClaimedBy();
                Object other$claimedBy = other.getClaimedBy();
                if (this$claimedBy == null) {
                    if (other$claimedBy != null) {
                        return false;
                    }
                } else if (!this$claimedBy.equals(other$claimedBy)) {
                    return false;
                }

                // List equality is order-sensitive. The same buttons in a different order make the
                // objects unequal, and each element comparison calls ProcessButtonComm.equals.
                Object this$buttons = this.getButtons();
                Object other$buttons = other.getButtons();
                if (this$buttons == null) {
                    if (other$buttons != null) {
                        return false;
                    }
                } else if (!this$buttons.equals(other$buttons)) {
                    return false;
                }

                Object this$taskAttributes = this.getTaskAttributes();
                Object other$taskAttributes = other.getTaskAttributes();
                if (this$taskAttributes == null) {
                    if (other$taskAttributes != null) {
                        return false;
                    }
                } else if (!this$taskAttributes.equals(other$taskAttributes)) {
                    return false;
                }

                Object this$nextTaskAttributes = this.getNextTaskAttributes();
                Object other$nextTaskAttributes = other.getNextTaskAttributes();
                if (this$nextTaskAttributes == null) {
                    if (other$nextTaskAttributes != null) {
                        return false;
                    }
                } else if (!this$nextTaskAttributes.equals(other$nextTaskAttributes)) {
                    return false;
                }

                // The last check compares comments element by element, in order.
                Object this$comments = this.getComments();
                Object other$comments = other.getComments();
                if (this$comments == null) {
                    if (other$comments != null) {
                        return false;
                    }
                } else if (!this$comments.equals(other$comments)) {
                    return false;
                }

                // Reached only when all forty-one fields matched.
                return true;
            }
        }
    }

    /**
     * Accepts any FlowTaskInfo, including subclasses. Subclasses that add fields should override
     * this so that equals stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FlowTaskInfo;
    }

    /**
     * Hashes the same fields in the same order as equals, so equal objects get equal hash codes. A
     * field changed after the object is placed in a HashSet or used as a HashMap key leaves the
     * object in a bucket that lookups no longer reach.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $processDefinitionVersion = this.getProcessDefinitionVersion();
        // Each step multiplies by 59 and adds the field hash, or 43 for null. With a null version
        // the result becomes 1*59+43=102, and a true ended flag, whose Boolean hash is 1231, then
        // gives 102*59+1231=7249.
        result = result * 59 + ($processDefinitionVersion == null ? 43 : $processDefinitionVersion.hashCode());
        Object $ended = this.getEnded();
        // Boolean.TRUE hashes to 1231 and Boolean.FALSE to 1237, so true and false flags move the
        // result differently. A null flag adds 43 instead.
        result = result * 59 + ($ended == null ? 43 : $ended.hashCode());
        Object $suspended = this.getSuspended();
        result = result * 59 + ($suspended == null ? 43 : $suspended.hashCode());
        Object $isStarterNode = this.getIsStarterNode();
        result = result * 59 + ($isStarterNode == null ? 43 : $isStarterNode.hashCode());
        Object $isEndTaskNode = this.getIsEndTaskNode();
        result = result * 59 + ($isEndTaskNode == null ? 43 : $isEndTaskNode.hashCode());
        Object $isHaveCcToUser = this.getIsHaveCcToUser();
        result = result * 59 + ($isHaveCcToUser == null ? 43 : $isHaveCcToUser.hashCode());
        Object $workTimeInMillis = this.getWorkTimeInMillis();
        result = result * 59 + ($workTimeInMillis == null ? 43 : $workTimeInMillis.hashCode());
        Object $durationInMillis = this.getDurationInMillis();
        // Long.hashCode folds the upper and lower 32 bits together, so durations above the int
        // range still affect the result.
        result = result * 59 + ($durationInMillis == null ? 43 : $durationInMillis.hashCode());
        Object $approve = this.getApprove();
        result = result * 59 + ($approve == null ? 43 : $approve.hashCode());
        Object $category = this.getCategory();
        result = result * 59 + ($category == null ? 43 : $category.hashCode());
        Object $categoryName = this.getCategoryName();
        result = result * 59 + ($categoryName == null ? 43 : $categoryName.hashCode());
        Object $processDefinitionId = this.getProcessDefinitionId();
        result = result * 59 + ($processDefinitionId == null ? 43 : $processDefinitionId.hashCode());
        Object $processDefinitionKey = this.getProcessDefinitionKey();
        result = result * 59 + ($processDefinitionKey == null ? 43 : $processDefinitionKey.hashCode());
        Object $processDefinitionName = this.getProcessDefinitionName();
        result = result * 59 + ($processDefinitionName == null ? 43 : $processDefinitionName.hashCode());
        Object $processInstanceId = this.getProcessInstanceId();
        result = result * 59 + ($processInstanceId == null ? 43 : $processInstanceId.hashCode());
        Object $processInstanceName = this.getProcessInstanceName();
        result = result * 59 + ($processInstanceName == null ? 43 : $processInstanceName.hashCode());
        Object $startDate = this.getStartDate();
        result = result * 59 + ($startDate == null ? 43 : $startDate.hashCode());
        Object $endTime = this.getEndTime();
        result = result * 59 + ($endTime == null ? 43 : $endTime.hashCode());
        Object $starter = this.getStarter();
        result = result * 59 + ($starter == null ? 43 : $starter.hashCode());
        Object $businessKey = this.getBusinessKey();
        result = result * 59 + ($businessKey == null ? 43 : $businessKey.hashCode());
        Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        Object $executionId = this.getExecutionId();
        result = result * 59 + ($executionId == null ? 43 : $executionId.hashCode());
        Object $createTime = this.getCreateTime();
        result = result * 59 + ($createTime == null ? 43 : $createTime.hashCode());
        Object $assignee = this.getAssignee();
        result = result * 59 + ($assignee == null ? 43 : $assignee.hashCode());
        Object $candidateUser = this.getCandidateUser();
        result = result * 59 + ($candidateUser == null ? 43 : $candidateUser.hashCode());
        Object $candidateGroups = this.getCandidateGroups();
        result = result * 59 + ($candidateGroups == null ? 43 : $candidateGroups.hashCode());
        Object $formKey = this.getFormKey();
        result = result * 59 + ($formKey == null ? 43 : $formKey.hashCode());
        Object $taskDefinitionKey = this.getTaskDefinitionKey();
        result = result * 59 + ($taskDefinitionKey == null ? 43 : $taskDefinitionKey.hashCode());
        Object $claimTime = this.getClaimTime();
        result = result * 59 + ($claimTime == null ? 43 : $claimTime.hashCode());
        Object $dueTime = this.getDueTime();
        result = result * 59 + ($dueTime == null ? 43 : $dueTime.hashCode());
        Object $description = this.getDescription();
        result = result * 59 + ($description == null ? 43 : $description.hashCode());
        Object $owner = this.getOwner();
        result = result * 59 + ($owner == null ? 43 : $owner.hashCode());
        Object $taskVariables = this.getTaskVariables();
        // A map's hash is the sum of its entry hashes, so large variable maps make this step cost
        // as much as walking every entry.
        result = result * 59 + ($taskVariables == null ? 43 : $taskVariables.hashCode());
        Object $processVariables = this.getProcessVariables();
        result = result * 59 + ($processVariables == null ? 43 : $processVariables.hashCode());
        Object $taskState = this.getTaskState();
        result = result * 59 + ($taskState == null ? 43 : $taskState.hashCode());
        Object $claimedBy = this.getClaimedBy();
        result = result * 59 + ($claimedBy == null ? 43 : $claimedBy.hashCode());
        Object $buttons = this.getButtons();
        result = result * 59 + ($buttons == null ? 43 : $buttons.hashCode());
        Object $taskAttributes = this.getTaskAttributes();
        result = result * 59 + ($taskAttributes == null ? 43 : $taskAttributes.hashCode());
        Object $nextTaskAttributes = this.getNextTaskAttributes();
        result = result * 59 + ($nextTaskAttributes == null ? 43 : $nextTaskAttributes.hashCode());
        Object $comments = this.getComments();
        result = result * 59 + ($comments == null ? 43 : $comments.hashCode());
        // The int arithmetic wraps silently on overflow, which is expected here. The result can be
        // negative.
        return result;
    }

    /**
     * Lists every field through its getter, in declaration order. Variable maps, buttons and
     * comments are printed in full, so log lines can grow as large as the data they contain.
     */
    public String toString() {
        // Dates print through Date.toString and not through the JSON pattern. Null fields print as
        // the text null.
        return "FlowTaskInfo(category=" + this.getCategory() + ", categoryName=" + this.getCategoryName() + ", processDefinitionId=" + this.getProcessDefinitionId() + ", processDefinitionKey=" + this.getProcessDefinitionKey() + ", processDefinitionVersion=" + this.getProcessDefinitionVersion() + ", processDefinitionName=" + this.getProcessDefinitionName() + ", processInstanceId=" + this.getProcessInstanceId() + ", processInstanceName=" + this.getProcessInstanceName() + ", startDate=" + this.getStartDate() + ", endTime=" + this.getEndTime() + ", starter=" + this.getStarter() + ", businessKey=" + this.getBusinessKey() + ", ended=" + this.getEnded() + ", suspended=" + this.getSuspended() + ", id=" + this.getId() + ", name=" + this.getName() + ", executionId=" + this.getExecutionId() + ", createTime=" + this.getCreateTime() + ", assignee=" + this.getAssignee() + ", candidateUser=" + this.getCandidateUser() + ", candidateGroups=" + this.getCandidateGroups() + ", formKey=" + this.getFormKey() + ", taskDefinitionKey=" + this.getTaskDefinitionKey() + ", claimTime=" + this.getClaimTime() + ", dueTime=" + this.getDueTime() + ", description=" + this.getDescription() + ", owner=" + this.getOwner() + ", taskVariables=" + this.getTaskVariables() + ", processVariables=" + this.getProcessVariables() + ", taskState=" + this.getTaskState() + ", claimedBy=" + this.getClaimedBy() + ", buttons=" + this.getButtons() + ", taskAttributes=" + this.getTaskAttributes() + ", nextTaskAttributes=" + this.getNextTaskAttributes() + ", isStarterNode=" + this.getIsStarterNode() + ", isEndTaskNode=" + this.getIsEndTaskNode() + ", isHaveCcToUser=" + this.getIsHaveCcToUser() + ", comments=" + this.getComments() + ", workTimeInMillis=" + this.getWorkTimeInMillis() + ", durationInMillis=" + this.getDurationInMillis() + ", approve=" + this.getApprove() + ")";
    }
}
