/*
 * Carries the input for starting a workflow process instance: which definition to run, the
 * instance name, a business key, an optional project name and form URL, and two free maps, one of
 * process variables and one of form data. Lombok's @Getter supplies the getters, and the
 * hand-written setters store each value as given. Three fields carry @NotBlank, which a validator
 * checks on demand. equals, hashCode and toString cover all seven fields through the getters.
 */
package com.fenlarix.workflow.dto.comm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;

import java.util.Map;

/**
 * 流程启动对象
 */
@Schema(description = "流程启动参数")
public class ProcessStartForm {

    /**
     * 流程定义KEY
     */
    @Schema(description = "流程定义KEY")
    @NotBlank(message = "流程定义KEY不能为空")
    @Getter
    private String processDefinitionKey;

    /**
     * 流程实例名称
     */
    @Schema(description = "流程实例名称")
    @NotBlank(message = "流程实例名称不能为空")
    @Getter
    private String processInstanceName;

    /**
     * 业务项目名称
     */
    @Schema(description = "业务项目名称")
    @Getter
    private String projectName;

    /**
     * 业务KEY
     */
    @Schema(description = "业务KEY")
    @NotBlank(message = "业务KEY不能为空")
    @Getter
    private String businessKey;

    /**
     * 表单页面跳转地址
     */
    @Schema(description = "表单页面跳转地址")
    @Getter
    private String formUrl;

    /**
     * 流程实例变量
     */
    @Schema(description = "流程实例变量")
    @Getter
    private Map<String, Object> variables;

    /**
     * 表单数据
     */
    @Getter
    @Schema(description = "表单数据")
    private Map<String, Object> formData;

    /**
     * A blank key is accepted here; only a validation pass rejects it, reporting the message given
     * on the field's annotation.
     */
    public void setProcessDefinitionKey(final String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setProcessInstanceName(final String processInstanceName) {
        this.processInstanceName = processInstanceName;
    }

    public void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    public void setBusinessKey(final String businessKey) {
        this.businessKey = businessKey;
    }

    public void setFormUrl(final String formUrl) {
        this.formUrl = formUrl;
    }

    /**
     * The variables and formData maps are stored and compared independently, so an entry placed in
     * one but not the other makes two forms unequal.
     */
    public void setVariables(final Map<String, Object> variables) {
        this.variables = variables;
    }

    /**
     * Keeps the caller's map itself, so changing that map after this call changes this object's
     * equality and hash. That matters if the form is held in a hash-based collection.
     */
    public void setFormData(final Map<String, Object> formData) {
        this.formData = formData;
    }

    /**
     * All seven fields must match, and a null matches only null. The check stops at the first
     * difference, and the two maps are compared last, after the five strings.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProcessStartForm)) return false;
        final ProcessStartForm other = (ProcessStartForm) o;
        // The call other.canEqual(this) rejects the match when the other object is a subclass that
        // narrows canEqual, so a.equals(b) and b.equals(a) agree.
        if (!other.canEqual((Object) this)) return false;
        final Object this$processDefinitionKey = this.getProcessDefinitionKey();
        final Object other$processDefinitionKey = other.getProcessDefinitionKey();
        if (this$processDefinitionKey == null ? other$processDefinitionKey != null : !this$processDefinitionKey.equals(other$processDefinitionKey))
            return false;
        final Object this$processInstanceName = this.getProcessInstanceName();
        final Object other$processInstanceName = other.getProcessInstanceName();
        if (this$processInstanceName == null ? other$processInstanceName != null : !this$processInstanceName.equals(other$processInstanceName))
            return false;
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
            return false;
        final Object this$businessKey = this.getBusinessKey();
        final Object other$businessKey = other.getBusinessKey();
        if (this$businessKey == null ? other$businessKey != null : !this$businessKey.equals(other$businessKey))
            return false;
        final Object this$formUrl = this.getFormUrl();
        final Object other$formUrl = other.getFormUrl();
        if (this$formUrl == null ? other$formUrl != null : !this$formUrl.equals(other$formUrl)) return false;
        final Object this$variables = this.getVariables();
        final Object other$variables = other.getVariables();
        if (this$variables == null ? other$variables != null : !this$variables.equals(other$variables)) return false;
        final Object this$formData = this.getFormData();
        final Object other$formData = other.getFormData();
        if (this$formData == null ? other$formData != null : !this$formData.equals(other$formData)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {return other instanceof ProcessStartForm;}

    /**
     * Mirrors equals field for field, so equal forms hash alike. A map's hash is the sum of its
     * entries' hashes, so the order of entries does not change it.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $processDefinitionKey = this.getProcessDefinitionKey();
        // Starting from 1, a null key gives 1*59+43 = 102, while a non-null key with hash h gives
        // 59+h; int overflow in later steps wraps without error.
        result = result * PRIME + ($processDefinitionKey == null ? 43 : $processDefinitionKey.hashCode());
        final Object $processInstanceName = this.getProcessInstanceName();
        result = result * PRIME + ($processInstanceName == null ? 43 : $processInstanceName.hashCode());
        final Object $projectName = this.getProjectName();
        result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
        final Object $businessKey = this.getBusinessKey();
        result = result * PRIME + ($businessKey == null ? 43 : $businessKey.hashCode());
        final Object $formUrl = this.getFormUrl();
        result = result * PRIME + ($formUrl == null ? 43 : $formUrl.hashCode());
        final Object $variables = this.getVariables();
        result = result * PRIME + ($variables == null ? 43 : $variables.hashCode());
        final Object $formData = this.getFormData();
        result = result * PRIME + ($formData == null ? 43 : $formData.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints null for unset fields and calls each map's toString, so
        // every variable and form value appears in the output.
        return "ProcessStartForm(processDefinitionKey=" + this.getProcessDefinitionKey() + ", processInstanceName=" + this.getProcessInstanceName() + ", projectName=" + this.getProjectName() + ", businessKey=" + this.getBusinessKey() + ", formUrl=" + this.getFormUrl() + ", variables=" + this.getVariables() + ", formData=" + this.getFormData() + ")";
    }
}
