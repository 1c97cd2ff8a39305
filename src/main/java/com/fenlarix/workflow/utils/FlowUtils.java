/*
 * Static lookups over Flowable process definitions. Most methods fetch the BpmnModel for a
 * definition id through a shared RepositoryService, then read its elements or the string extension
 * attributes on the process or on a flow node, collapsing each attribute list to its first entry.
 * Callback settings are resolved on top of these reads: a task's own callback id overrides the
 * process one, and the callback type defaults to HTTP. updateProcessAttribute only edits the
 * fetched model object, and the XML readers return the deployed resource as text. Task-based
 * lookups walk from a runtime task through its process instance and execution to the current node.
 */
package com.fenlarix.workflow.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.enums.CallbackTypeEnum;

import jakarta.validation.constraints.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.bpmn.constants.BpmnXMLConstants;
import org.flowable.bpmn.model.BaseElement;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExtensionAttribute;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Process;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.springframework.util.StringUtils;

/**
 * @description: 根据模型定义获取对应信息
 **/
public class FlowUtils {
    /**
     * Resolved once through SpringContextUtils when the class is initialized and shared by the
     * static methods; getTaskAttributes(String) and getUserTask go through the default
     * ProcessEngine instead.
     */
    private final static RepositoryService repositoryService = SpringContextUtils.getBean(RepositoryService.class);


    /**
     * Every helper taking a processDefinitionId goes through here, so each call asks the
     * repository for the model again.
     */
    public static BpmnModel getBpmnModel(String processDefinitionId) {
        return repositoryService.getBpmnModel(processDefinitionId);
    }

    /**
     * 获取主分支结束流程节点
     *
     * @param processDefinitionId
     * @return
     */
    public static List<FlowElement> getEndFlowElement(String processDefinitionId) {
        Process mainProcess = getBpmnModel(processDefinitionId).getMainProcess();
        // Only EndEvents among the main process's top-level elements are returned; end events of
        // other processes in the model are not considered.
        return mainProcess.getFlowElements().stream().filter(f -> f instanceof EndEvent).collect(Collectors.toList());
    }

    /**
     * 获取主分支所有流程节点
     *
     * @param processDefinitionId
     * @return
     */
    public static Map<String, FlowElement> getProcessFlowElementMap(String processDefinitionId) {
        Process mainProcess = getBpmnModel(processDefinitionId).getMainProcess();
        // Keys are element ids and values are clones, so changing a returned element leaves the
        // model untouched; Collectors.toMap throws IllegalStateException if two elements share an
        // id.
        return mainProcess.getFlowElements().stream().collect(Collectors.toMap(BaseElement::getId, FlowElement::clone));
    }

    public static <T extends FlowElement> List<T> getBpmnModelElements(BpmnModel model, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        // Unlike the methods above, this scans every process in the model, not only the main one;
        // the unchecked cast cannot fail because isInstance guards it.
        model.getProcesses().forEach(process -> {
                    process.getFlowElements().forEach(flowElement -> {
                        if (clazz.isInstance(flowElement)) {
                            result.add((T) flowElement);
                        }
                    });
                }
        );
        return result;
    }

    public static Map<String, String> getTaskAttributes(String processDefinitionId, @NotNull String taskDefinitionKey) {
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId);
        // getFlowElement searches the whole model by id. The key must name a flow node: an absent
        // key leaves flowNode null, and a non-node element such as a sequence flow fails the cast.
        FlowNode flowNode = (FlowNode) bpmnModel.getFlowElement(taskDefinitionKey);
        Map<String, List<ExtensionAttribute>> attributes = flowNode.getAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes != null) {
            attributes.forEach((key, extensionAttributes) -> {
                // Each attribute name maps to the first entry of its list, the same flattening
                // every attribute reader in this class uses.
                resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
            });
        }
        return resultMap;
    }

    public static boolean isHttpCallback(@NotNull String processDefinitionId) {
        // Compares enum names, so a definition with no callback type attribute also counts as
        // HTTP, because getCallbackType defaults to it.
        return getCallbackType(processDefinitionId).name().equals(CallbackTypeEnum.HTTP.name());
    }

    public List<UserTask> getUserTasks(String processDefinitionId) {
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId);
        //获取模型元素信息
        return FlowUtils.getBpmnModelElements(bpmnModel, UserTask.class);
    }

    public static String getProcessAttributeValue(@NotNull String processDefinitionId, @NotNull String attributeKey) {
        // Null when the main process has no attribute with that name.
        return getProcessAttributes(processDefinitionId).get(attributeKey);
    }

    public static Map<String, String> getProcessAttributes(String processDefinitionId) {
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId);
        Map<String, List<ExtensionAttribute>> attributes = bpmnModel.getMainProcess().getAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes != null) {
            attributes.forEach((key, extensionAttributes) -> {
                resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
            });
        }
        return resultMap;
    }

    public static Map<String, String> getProcessAttributes(@NotNull ProcessDefinition processDefinition) {
        BpmnModel bpmnModel = getBpmnModel(processDefinition.getId());
        // Reads the first process in the model's list, while the String overload reads
        // getMainProcess; an absent attribute map gives an empty result.
        Map<String, List<ExtensionAttribute>> attributes = bpmnModel.getProcesses().get(0).getAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes == null) {
            return resultMap;
        }
        attributes.forEach((key, extensionAttributes) -> {
            resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
        });
        return resultMap;
    }

    /**
     * 更改流程设计模型属性
     *
     * @param processDefinitionId
     * @param attributeName
     * @param attributeValue
     * @return BpmnModel
     */
    public static BpmnModel updateProcessAttribute(String processDefinitionId, String attributeName, String attributeValue) {
        // Edits the fetched model object and returns it; nothing here writes the change back to
        // the repository.
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId);
        Process mainProcess = bpmnModel.getMainProcess();
        // The list is found by using the attribute name as key, then each entry is matched by name
        // again, so only entries named attributeName change and the others in the list are kept.
        List<ExtensionAttribute> attributes = mainProcess.getAttributes().get(attributeName);
        boolean updated = false;
        if (attributes != null) {
            for (ExtensionAttribute attr : attributes) {
                if (attributeName.equals(attr.getName())) {
                    attr.setValue(attributeValue);
                    updated = true;
                }
            }
        }
        // Reached when the key is absent or none of its entries carries the name; the put then
        // replaces whatever list the key held.
        if (!updated) {
            // The new attribute is attributeName in the flowable namespace. Arrays.asList is
            // fixed-size, so adding to this list later throws UnsupportedOperationException.
            ExtensionAttribute attribute = new ExtensionAttribute(attributeName, attributeValue);
            attribute.setNamespace(BpmnXMLConstants.FLOWABLE_EXTENSIONS_NAMESPACE);
            attribute.setNamespacePrefix(BpmnXMLConstants.FLOWABLE_EXTENSIONS_PREFIX);
            mainProcess.getAttributes().put(attributeName, Arrays.asList(attribute));
        }

        return bpmnModel;
    }

    public static String getProcessDefinitionXml(ProcessDefinition processDefinition) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Any exception is caught and turns into an empty string, including one from a null
        // definition while the stream is being opened; the bytes are decoded with the platform
        // default charset by ByteArrayOutputStream.toString().
        try (InputStream in = repositoryService.getResourceAsStream(processDefinition.getDeploymentId(), processDefinition.getResourceName())) {
            while ((length = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProcessDefinitionXml(String processDefinitionId) {
        // An unknown id gives a null definition from singleResult, which the overload above turns
        // into an empty string.
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
        return getProcessDefinitionXml(processDefinition);
    }

    public static boolean taskIsCallback(String taskId) {
        // True only when the current node's isCallback attribute is exactly "true",
        // case-sensitive; an absent or different value gives false.
        String isCallback = getTaskAttributes(taskId).get("isCallback");
        if (StringUtils.hasLength(isCallback) && "true".equals(isCallback)) {
            return true;
        }
        return false;
    }


    public static Map<String, String> getTaskAttributes(FlowNode flowNode) {
        Map<String, List<ExtensionAttribute>> attributes = flowNode.getAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes == null) {
            return resultMap;
        }
        attributes.forEach((key, extensionAttributes) -> {
            resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
        });
        return resultMap;
    }

    public static Map<String, String> getTaskAttributes(String taskId) {
        ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
        // Walks from the task to its process instance, definition id and model. The task and its
        // instance must still be running, since singleResult returns null otherwise and the chain
        // throws NullPointerException.
        Task t = processEngine.getTaskService().createTaskQuery().taskId(taskId).singleResult();
        String processDefinitionId = processEngine.getRuntimeService().createProcessInstanceQuery().processInstanceId(t.getProcessInstanceId()).singleResult().getProcessDefinitionId();
        BpmnModel bpmnModel = processEngine.getRepositoryService().getBpmnModel(processDefinitionId);
        Execution execution = processEngine.getRuntimeService().createExecutionQuery().executionId(t.getExecutionId()).singleResult();
        // The node comes from the execution's current activity id and is looked up in the main
        // process only.
        String activityId = execution.getActivityId();
        FlowNode currentNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(activityId);
        Map<String, List<ExtensionAttribute>> attributes = currentNode.getAttributes();
        Map<String, String> resultMap = new HashMap<>();
        if (attributes == null) {
            return resultMap;
        }
        attributes.forEach((key, extensionAttributes) -> {
            resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
        });
        return resultMap;
    }

    public static CallbackTypeEnum getCallbackType(@NotNull String processDefinitionId) {
        String callbackType = getProcessAttributeValue(processDefinitionId, BusinessCommEnum.ProcessAttrEnum.CALLBACK_TYPE.getCode());
        // A blank attribute becomes "HTTP" and the value is upper-cased before valueOf, so "http"
        // maps to HTTP, while a name with no matching constant throws IllegalArgumentException.
        callbackType = StrUtil.blankToDefault(callbackType, "HTTP").toUpperCase();
        return CallbackTypeEnum.valueOf(callbackType);
    }

    public static String getCallbackId(@NotNull String processDefinitionId) {
        return getProcessAttributeValue(processDefinitionId, BusinessCommEnum.ProcessAttrEnum.CALLBACK_ID.getCode());
    }

    /**
     * 获取节点的callbackId，不为空使用节点的，为空使用流程的
     *
     * @param processDefinitionId
     * @param taskId
     * @return
     */
    public static String getCallbackId(@NotNull String processDefinitionId, String taskId) {
        String taskCallBack = FlowUtils.getTaskAttributes(taskId).get(BusinessCommEnum.ProcessAttrEnum.TASK_CALLBACK_ID.getCode());
        // A blank task value or the literal text "null" falls back to the process attribute, so a
        // task holding "null" under a process holding "cb1" yields "cb1".
        if (org.apache.commons.lang3.StringUtils.isBlank(taskCallBack) || "null".equals(taskCallBack)) {
            taskCallBack = FlowUtils.getProcessAttributeValue(processDefinitionId, BusinessCommEnum.ProcessAttrEnum.CALLBACK_ID.getCode());
        }
        return taskCallBack;
    }

    public static List<UserTask> getUserTask(String processKey) {
        //获取repository service实例化对象
        RepositoryService repositoryService = ProcessEngines.getDefaultProcessEngine().getRepositoryService();
        //通过ProcessDefinitionQuery 创建流程定义查询
        ProcessDefinition processDefinition = repositoryService
                //创建流程定义查询
                .createProcessDefinitionQuery()
                //流程定义唯一标识
                .processDefinitionKey(processKey)
                //取最新版本
                .latestVersion()
                //查询单个
                .singleResult();
        // Picks the latest version for the key; with no deployed definition, processDefinition is
        // null and this line throws NullPointerException.
        List<Process> processes = repositoryService.getBpmnModel(processDefinition.getId()).getProcesses();
        List<UserTask> userTaskList = new ArrayList<>();
        for (Process process : processes) {
            //获取指定的所有子节点
            Collection<FlowElement> flowElements = process.getFlowElements();
            if (CollectionUtil.isNotEmpty(flowElements)) {
                for (FlowElement flowElement : flowElements) {
                    if (flowElement instanceof UserTask) {
                        userTaskList.add((UserTask) flowElement);
                    }
                }
            }
        }
        return userTaskList;
    }


}
