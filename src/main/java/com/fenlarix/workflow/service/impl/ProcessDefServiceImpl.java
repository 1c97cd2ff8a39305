/*
 * Manages Flowable process definitions: deploying BPMN from a string or an uploaded file, paging
 * definitions, streaming a definition's XML, listing a process's user tasks, and deleting
 * deployments. Deletion goes either through the engine or through direct mapper deletes. Both
 * deploy paths copy a "category" process attribute into the definition's category. They then
 * require at least one user task whose assign-type attribute equals the starter code; otherwise
 * the new deployment is deleted and a BizException is thrown. definitionPage enriches each
 * definition with deployment data from ActReDeploymentMapper, process attributes from FlowUtils
 * and a category name from WorkflowCategoryService.
 */
package com.fenlarix.workflow.service.impl;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.enums.BusinessCommEnum;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.mapper.ActReDeploymentMapper;
import com.fenlarix.workflow.mapper.ActRunTaskMapper;
import com.fenlarix.workflow.query.DefinitionParamQuery;
import com.fenlarix.workflow.service.ProcessDefService;
import com.fenlarix.workflow.service.WorkflowCategoryService;
import com.fenlarix.workflow.utils.CommUtils;
import com.fenlarix.workflow.utils.FlowUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.vo.ActReDeploymentVO;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtensionAttribute;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
@SuppressWarnings({"all"})
public class ProcessDefServiceImpl implements ProcessDefService {

    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private WorkflowCategoryService workflowCategoryService;
    @Autowired
    private ActReDeploymentMapper actReDeploymentMapper;
    @Autowired
    private ActRunTaskMapper actRunTaskMapper;

    /**
     *  通过字符串内容，创建并部署一个新的流程部署
     * @param stringBPMN s
     */
    @Override
    public void addDeploymentByString(String stringBPMN) {
        //添加部署者（String格式）
        Deployment deploy = repositoryService.createDeployment()
                .addString("CreateWithBPMNJS.bpmn",stringBPMN)
                .deploy();
        //部署id
        String deploymentId = deploy.getId();
        // The lookup uses both the new deployment id and latestVersion and expects exactly one
        // definition. A deployment holding several process definitions would make singleResult
        // fail.
        ProcessDefinition definition = repositoryService.createProcessDefinitionQuery()
                .deploymentId(deploymentId)
                .latestVersion()
                .singleResult();
        // A null or empty attribute map, or a blank category, leaves the engine's category
        // untouched.
        Map<String, String> processAttributes = FlowUtils.getProcessAttributes(definition.getId());
        if (processAttributes != null && !processAttributes.isEmpty()) {
            String processCategory = processAttributes.get("category");
            if (StringUtils.isNotBlank(processCategory)) {
                repositoryService.setProcessDefinitionCategory(definition.getId(), processCategory);
            }
        }
        Boolean containsStartUser = false;
        // Only the first process in the model is scanned, and the loop stops at the first user
        // task whose assign type is the starter code.
        BpmnModel bpmnModel = repositoryService.getBpmnModel(definition.getId());
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
        Collection<FlowElement> flowElements = process.getFlowElements();
        for (FlowElement flowElement : flowElements) {
            if (!(flowElement instanceof UserTask)) {
                continue;
            }
            UserTask userTask = (UserTask) flowElement;
            Map<String, List<ExtensionAttribute>> attributes = userTask.getAttributes();
            Map<String, String> attrMap = CommUtils.parseAttributes(attributes);
            String assignTypeVal = attrMap.get(BusinessCommEnum.ProcessAttrEnum.ASSIGN_TYPE.getCode());
            // The blank check guards the equals call against tasks without an assign-type
            // attribute.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(BusinessCommEnum.AssignTypeEnum.STARTER.getCode())) {
                containsStartUser = true;
                break;
            }
        }
        if (!containsStartUser) {
            // The deployment was already committed by deploy(), so it is removed with cascade
            // before throwing; a rejected design therefore leaves no deployment behind.
            deleteProcessDefinitionById(deploymentId);
            throw new BizException("流程设计必须包含发起人，请核实！");
        }
    }

    /**
     * 上传部署流程文件
     * @param file f
     * @throws IOException e
     */
    @Override
    public void uploadStreamAndDeployment(MultipartFile file) throws IOException {
        // The original file name decides the branch below and is used as the resource name for
        // non-zip uploads.
        String fileName = file.getOriginalFilename();
        // 获取上传的文件输入流
        InputStream fileInputStream = file.getInputStream();

        // 获取文件的扩展名
        String extension = FilenameUtils.getExtension(fileName);

        // 部署流程定义
        Deployment deploy = null;

        // The try-with-resources closes the upload stream once deployment finishes or fails. The
        // "zip" comparison is case-sensitive, so "a.ZIP" goes down the single-resource branch.
        try (fileInputStream) {
            // 文件扩展名为 .zip 的处理
            if("zip".equals(extension)){
                try (ZipInputStream zip = new ZipInputStream(fileInputStream)) {
                    deploy = repositoryService.createDeployment()
                            .addZipInputStream(zip)
                            .deploy();
                }
            } else {
                // 其他类型文件的处理
                deploy = repositoryService.createDeployment()
                        .addInputStream(fileName, fileInputStream)
                        .deploy();
            }
        }
        // From here the category copy and the starter-task check match addDeploymentByString,
        // including deleting the deployment and throwing when no starter task exists.
        String deploymentId = deploy.getId();
        ProcessDefinition definition = repositoryService.createProcessDefinitionQuery()
                .deploymentId(deploymentId)
                .latestVersion()
                .singleResult();
        Map<String, String> processAttributes = FlowUtils.getProcessAttributes(definition.getId());
        if (processAttributes != null && !processAttributes.isEmpty()) {
            String processCategory = processAttributes.get("category");
            if (StringUtils.isNotBlank(processCategory)) {
                repositoryService.setProcessDefinitionCategory(definition.getId(), processCategory);
            }
        }
        Boolean containsStartUser = false;
        BpmnModel bpmnModel = repositoryService.getBpmnModel(definition.getId());
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
        Collection<FlowElement> flowElements = process.getFlowElements();
        for (FlowElement flowElement : flowElements) {
            if (!(flowElement instanceof UserTask)) {
                continue;
            }
            UserTask userTask = (UserTask) flowElement;
            Map<String, List<ExtensionAttribute>> attributes = userTask.getAttributes();
            Map<String, String> attrMap = CommUtils.parseAttributes(attributes);
            String assignTypeVal = attrMap.get(BusinessCommEnum.ProcessAttrEnum.ASSIGN_TYPE.getCode());
            if (org.apache.commons.lang3.StringUtils.isNotBlank(assignTypeVal) && assignTypeVal.equals(BusinessCommEnum.AssignTypeEnum.STARTER.getCode())) {
                containsStartUser = true;
                break;
            }
        }
        if (!containsStartUser) {
            deleteProcessDefinitionById(deploymentId);
            throw new BizException("流程设计必须包含发起人，请核实！");
        }
    }

    /**
     * 查询流程定义列表
     * @param query p
     * @return PageData
     */
    @Override
    public PageData<FlowProcess> definitionPage(DefinitionParamQuery query) {
        List<FlowProcess> results = new ArrayList<>();
        String category = query.getCategory();
        String deploymentId = query.getDeploymentId();
        String processDefinitionKey = query.getProcessDefinitionKey();
        String processDefinitionName = query.getProcessDefinitionName();
        String resourceName = query.getResourceName();
        Boolean latest = query.getLatest();
        // A null latest flag defaults to true, so only the newest version of each key is listed
        // unless the caller passes false.
        if (latest == null) {
            latest = true;
        }
        ProcessDefinitionQuery queryCondition = repositoryService.createProcessDefinitionQuery();
        if (StringUtils.isNotBlank(category)) {
            // The category is passed without added wildcards, unlike name and resource name, which
            // are wrapped in % for substring matching.
            queryCondition.processDefinitionCategoryLike(category);
        }
        if (StringUtils.isNotBlank(deploymentId)) {
            queryCondition.deploymentId(deploymentId);
        }
        if (StringUtils.isNotBlank(processDefinitionKey)) {
            queryCondition.processDefinitionKey(processDefinitionKey);
        }
        if (StringUtils.isNotBlank(processDefinitionName)) {
            queryCondition.processDefinitionNameLike("%" + processDefinitionName + "%");
        }
        if (StringUtils.isNotBlank(resourceName)) {
            queryCondition.processDefinitionResourceNameLike("%" + resourceName + "%");
        }
        if (latest) {
            queryCondition.latestVersion();
        }
        // The total is the size of the full unpaged result, fetched before the page query.
        int total = queryCondition.list().size();
        // The page number is one-based. Example: page 3 with limit 10 gives offset 20, returning
        // rows 21 to 30.
        int start = (query.getPage() - 1) * query.getLimit();
        // Rows are sorted by name and then by version descending, so versions of one process
        // appear newest first.
        List<ProcessDefinition> pageList = queryCondition
                .orderByProcessDefinitionName()
                .orderByProcessDefinitionVersion().desc()
                .listPage(start, query.getLimit());
        for (ProcessDefinition definition : pageList) {
            // The set holds the deployment ids of every definition on this page, and the mapper
            // returns their deployment rows.
            Set<String> ids = pageList.parallelStream().map(pdl -> pdl.getDeploymentId()).collect(Collectors.toSet());
            List<ActReDeploymentVO> actReDeploymentVOS = actReDeploymentMapper.selectActReDeploymentByIds(ids);
            // When no deployment row matches, an empty ActReDeploymentVO is used so the
            // FlowProcess can still be built.
            ActReDeploymentVO actReDeploymentVO = actReDeploymentVOS.parallelStream().filter(ard -> definition.getDeploymentId().equals(ard.getId())).findAny().orElse(new ActReDeploymentVO());
            FlowProcess info = new FlowProcess(definition, actReDeploymentVO);
            Map<String, String> attributes = new HashMap<>();
            // The process attributes are copied into a fresh HashMap before being attached to the
            // result.
            attributes.putAll(FlowUtils.getProcessAttributes(info.getId()));
            info.setAttributes(attributes);
            String categoryCode = info.getCategory();
            if (StringUtils.isNotBlank(categoryCode)) {
                // The category name is looked up by code; an unknown code leaves the name unset.
                FlowCategory entity = workflowCategoryService.getInfoByCode(categoryCode);
                if (entity != null) {
                    info.setCategoryName(entity.getCategoryName());
                }
            }
            results.add(info);
        }
        // The returned total counts all matching definitions, not only the current page.
        return new PageData<>(results, total);
    }

    /**
     * 删除流程定义
     * @param deploymentId d
     */
    @Override
    public void deleteProcessDefinitionById(String deploymentId) {
        // With cascade set to true, Flowable also removes the process instances and history
        // belonging to the deployment.
        repositoryService.deleteDeployment(deploymentId, true);
    }

    /**
     *
     * @param response
     * @param deploymentId   部署ID
     * @param resourceName  流程定义文件名称
     * @throws IOException
     */
    @Override
    public void getProcessDefineXML(HttpServletResponse response, String deploymentId, String resourceName) throws IOException {
        // The resource is read by deployment id and resource name from the engine's repository and
        // written back as text/xml.
        InputStream inputStream = repositoryService.getResourceAsStream(deploymentId, resourceName);
        // 获取长度
        int count = inputStream.available();
        byte[] bytes = new byte[count];
        response.setContentType("text/xml");
        OutputStream outputStream = response.getOutputStream();
        // Copying continues until read reports end of stream with -1. Only the input stream is
        // closed here; the response stream is left open.
        while (inputStream.read(bytes) != -1) {
            outputStream.write(bytes);
        }
        inputStream.close();
    }

    /**
     *   通过key查询流程任务
     */
    @Override
    public List<HistoricActivityVO> getUserTask(String processDefinitionKey) {
        List<HistoricActivityVO> results = new ArrayList<>();
        // The lookup uses the newest version of the key; an unknown key raises a BizException
        // instead of a null pointer later.
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).latestVersion().singleResult();
        if (processDefinition == null) {
            throw new BizException("流程未定义：processKey=" + processDefinitionKey);
        }
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());
        // Only the first process in the model is inspected.
        org.flowable.bpmn.model.Process  process = bpmnModel.getProcesses().get(0);
        Collection<FlowElement> flowElements = process.getFlowElements();
        for (FlowElement flowElement : flowElements) {
            if (flowElement instanceof UserTask) {
                UserTask userTask = (UserTask) flowElement;
                HistoricActivityVO vo = new HistoricActivityVO();
                vo.setActivityId(userTask.getId());
                vo.setActivityName(userTask.getName());
                // The executionId field carries the task's extension id, not a runtime execution
                // id.
                vo.setExecutionId(userTask.getExtensionId());
                results.add(vo);
            }
        }
        // A TreeSet ordered by activity id keeps the first element for each id and sorts the
        // result. Example: ids b, a, b become [a, b].
        return results.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(p -> p.getActivityId()))), ArrayList::new));
    }

    /**
     * 删除部署的流程，级联删除流程实例
     * @param deploymentId
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void cascadeDelete(String deploymentId) {
        // These rows are removed through direct mapper calls rather than the engine, all inside
        // one transaction that rolls back on any Exception.
        actReDeploymentMapper.deleteBytearray(deploymentId);
        actReDeploymentMapper.deleteDeployment(deploymentId);
        // 获取相关的流程定义ID
        String processDefinitionId = actReDeploymentMapper.getProcessDefinitionId(deploymentId);
        // A blank id means no definition was found, so only the byte array and deployment rows are
        // removed.
        if (StringUtils.isNotBlank(processDefinitionId)) {
            List<String> processInstanceIds = actReDeploymentMapper.getProcessInstanceIds(processDefinitionId);
            if (!CollectionUtils.isEmpty(processInstanceIds)) {
                // For each instance, its activity, identity link, variable and task rows are
                // deleted.
                for (String processInstanceId : processInstanceIds) {
                    actReDeploymentMapper.deleteActinst(processInstanceId);
                    actReDeploymentMapper.deleteIdentitylink(processInstanceId);
                    actReDeploymentMapper.deleteVariable(processInstanceId);
                    // 删除所有相关的运行时任务
                    actReDeploymentMapper.deleteTask(processInstanceId);
                }
                // 删除相关的执行记录
                actReDeploymentMapper.deleteExecution(processDefinitionId);
            }
            // The definition rows are deleted last because earlier steps look them up.
            actReDeploymentMapper.deleteProcdef(deploymentId);
        }
    }
}
