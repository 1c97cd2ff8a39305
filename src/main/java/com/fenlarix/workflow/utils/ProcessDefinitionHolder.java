/*
 * Wraps one Flowable process definition so its main-process attributes can be read or changed and
 * the result redeployed. The three factories fill in the definition and its id. The BpmnModel is
 * fetched lazily by the first getAttributeValue or setAttribute call and then reused, so edits
 * build up on one model object. deploy sends that model as a new deployment under the definition's
 * original resource name. It therefore needs one of those two calls first, because bpmnModel stays
 * null until then.
 */
package com.fenlarix.workflow.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.bpmn.constants.BpmnXMLConstants;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtensionAttribute;
import org.flowable.bpmn.model.Process;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;

/**
 * 获取、修改流程定义
 */
public class ProcessDefinitionHolder {

    /**
     * Resolved once at class initialization and shared by all holders.
     */
    private static RepositoryService repositoryService = SpringContextUtils.getBean(RepositoryService.class);

    /**
     * Null until initBpmnModel runs; later reads and writes reuse the same object.
     */
    private BpmnModel bpmnModel;

    private String processDefinitionId;

    /**
     * 流程定义
     */
    private ProcessDefinition processDefinition;

    public static ProcessDefinitionHolder createByProcessDefinitionId(String processDefinitionId) {
        ProcessDefinitionHolder holder = new ProcessDefinitionHolder();
        // An unknown id leaves processDefinition null while the id is still kept; deleteDeployment
        // and deploy need the definition.
        holder.processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
        holder.processDefinitionId = processDefinitionId;
        return holder;
    }

    public static ProcessDefinitionHolder createByProcessDefinitionKey(String processDefinitionKey) {
        ProcessDefinitionHolder holder = new ProcessDefinitionHolder();
        holder.processDefinition =
                repositoryService
                        //创建流程定义查询
                        .createProcessDefinitionQuery()
                        //流程定义唯一标识
                        .processDefinitionKey(processDefinitionKey)
                        //取最新版本
                        .latestVersion()
                        //查询单个
                        .singleResult();
        // With no deployed definition for the key, singleResult is null and this line throws
        // NullPointerException.
        holder.processDefinitionId = holder.processDefinition.getId();
        return holder;
    }

    public static ProcessDefinitionHolder createByProcessDefinition(ProcessDefinition processDefinition) {
        ProcessDefinitionHolder holder = new ProcessDefinitionHolder();
        holder.processDefinition = processDefinition;
        holder.processDefinitionId = processDefinition.getId();
        return holder;
    }

    private ProcessDefinitionHolder initBpmnModel() {
        bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
        return this;
    }

    private Map<String, List<ExtensionAttribute>> getExtensionAttributes() {
        return bpmnModel.getMainProcess().getAttributes();
    }

    public String getAttributeValue(String attributeName) {
        if (bpmnModel == null) {
            initBpmnModel();
        }
        Map<String, List<ExtensionAttribute>> attributes = getExtensionAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes != null) {
            attributes.forEach((key, attrs) -> {
                // Keeps the first entry of each list, so the lookup below sees one value per name
                // and gives null when the name is absent.
                resultMap.put(attrs.get(0).getName(), attrs.get(0).getValue());
            });
        }
        return resultMap.get(attributeName);
    }

    public ProcessDefinitionHolder setAttribute(String attributeName, String attributeValue) {
        if (bpmnModel == null) {
            initBpmnModel();
        }
        Process process = bpmnModel.getMainProcess();
        // Same update-or-replace rule as FlowUtils.updateProcessAttribute, applied to the holder's
        // own model so the change is what deploy sends.
        List<ExtensionAttribute> attributes = getExtensionAttributes().get(attributeName);
        boolean isUpdated = false;
        if (attributes != null) {
            for (ExtensionAttribute attr : attributes) {
                if (attributeName.equals(attr.getName())) {
                    attr.setValue(attributeValue);
                    isUpdated = true;
                }
            }
        }
        if (!isUpdated) {
            // Replaces the list under the key with one attribute attributeName in the flowable
            // namespace.
            ExtensionAttribute attribute = new ExtensionAttribute(attributeName, attributeValue);
            attribute.setNamespace(BpmnXMLConstants.FLOWABLE_EXTENSIONS_NAMESPACE);
            attribute.setNamespacePrefix(BpmnXMLConstants.FLOWABLE_EXTENSIONS_PREFIX);
            process.getAttributes().put(attributeName, Arrays.asList(attribute));
        }

        return this;
    }

    public ProcessDefinitionHolder deleteDeployment() {
        // Deletes the deployment the wrapped definition belongs to; the holder's model stays in
        // memory.
        repositoryService.deleteDeployment(processDefinition.getDeploymentId());
        return this;
    }

    public Deployment deploy(boolean keepVersion) {
        if (keepVersion) {
            // When true, the wrapped definition's deployment is deleted before the new one is
            // created.
            repositoryService.deleteDeployment(processDefinition.getDeploymentId());
        }
        return repositoryService.createDeployment().addBpmnModel(processDefinition.getResourceName(), bpmnModel).deploy();
    }

    public Deployment deploy() {
        // Leaves the existing deployment in place next to the new one.
        return deploy(false);
    }

}
