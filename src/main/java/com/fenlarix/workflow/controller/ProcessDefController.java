/*
 * Serves REST endpoints under /process-definition for listing, inspecting, deploying, suspending,
 * activating and deleting Flowable process definitions, and for streaming their PNG diagrams and
 * BPMN XML. The first group of handlers works on the Flowable RepositoryService directly, with
 * FlowUtils supplying BPMN models and process attributes. The later handlers delegate to
 * ProcessDefService. Responses are wrapped in Result, and paged lists in PageData together with a
 * total count. All three collaborators are set through the single constructor.
 */
package com.fenlarix.workflow.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.crypto.digest.MD5;

import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.github.xiaoymin.knife4j.annotations.Ignore;
import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.query.DefinitionParamQuery;
import com.fenlarix.workflow.service.ProcessDefService;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.FlowUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import liquibase.util.MD5Util;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.SubProcess;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.flowable.image.ProcessDiagramGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 流程定义管理
 *
 */
@Tag(name = "流程定义管理")
@RestController
@RequestMapping("/process-definition")
public class ProcessDefController {

	/**
	 * Used only for debug output: deployment resource names and the names of user tasks found in a
	 * model.
	 */
	private static final Logger log = LoggerFactory.getLogger(ProcessDefController.class);

	@Autowired
	private ProcessDefService processDefService;

	/**
	 * Filters are added only for parameters that are present and non-empty. The like filters pass
	 * the value to Flowable unchanged, so a caller must include SQL wildcards such as % to get
	 * partial matches.
	 */
	@ApiOperationSupport(order = 10)
	@Operation(summary = "分页获取流程列表")
	@GetMapping("page")
	@Parameters({
			// These entries only document the query string for the API docs; the handler itself
			// receives every query parameter together in the map param.
			@Parameter(description = "分页页码", name = "page", required = true, in = ParameterIn.QUERY),
			@Parameter(description = "分页大小", name = "limit", required = true, in = ParameterIn.QUERY),
			@Parameter(description = "流程分类", name = "category", in = ParameterIn.QUERY),
			@Parameter(description = "流程定义KEY", name = "processKey", in = ParameterIn.QUERY),
			@Parameter(description = "流程定义名称", name = "processName", in = ParameterIn.QUERY),

	})
	public Result<PageData<FlowProcess>> page(@Ignore @RequestParam(required = false) Map<String, Object> param) {
		// latestVersion keeps just the highest version of each process key, so older versions of a
		// definition never appear in the list.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery().latestVersion();

		String category = MapUtils.getString(param, "category");
		if (StringUtils.hasLength(category)) {
			processDefinitionQuery.processDefinitionCategoryLike(category);
		}

		String processKey = MapUtils.getString(param, "processKey");
		if (StringUtils.hasLength(processKey)) {
			processDefinitionQuery.processDefinitionKeyLike(processKey);
		}

		String processName = MapUtils.getString(param, "processName");
		if (StringUtils.hasLength(processName)) {
			processDefinitionQuery.processDefinitionNameLike(processName);
		}

		// The count runs before paging, so total covers every match rather than just this page,
		// and the page query is skipped entirely when nothing matches.
		long total = processDefinitionQuery.count();
		List<ProcessDefinition> list = Collections.emptyList();
		if (total > 0) {
			// The page number is 1-based and defaults to 0 when absent, and limit defaults to 10.
			// For example, page=3 with limit=10 gives startIndex (3-1)*10 = 20, while page 0 or 1
			// both give 0 through Math.max.
			int page = MapUtils.getInteger(param, "page", 0);
			int limit = MapUtils.getInteger(param, "limit", 10);
			int startIndex = Math.max((page - 1) * limit, 0);
			list = processDefinitionQuery.listPage(startIndex, limit);
		}
		/**数据转换*/
		List<FlowProcess> flowProcesses = ConvertUtils.sourceToTarget(list, FlowProcess.class);
		// Attributes are loaded for each converted definition in parallel. Each task writes only
		// to its own FlowProcess, and copying into a new HashMap gives every element a map of its
		// own.
		if (!CollectionUtils.isEmpty(flowProcesses)) {
			flowProcesses.parallelStream().forEach(flow -> {
				/**获取流程定义配置属性*/
				Map<String, String> attributes = new HashMap<>();
				attributes.putAll(FlowUtils.getProcessAttributes(flow.getId()));
				flow.setAttributes(attributes);
			});
		}
		// The page holds the converted rows of this page, while total comes from the unpaged count
		// above.
		return Result.okData(new PageData<>(flowProcesses, total));
	}

	@Operation(summary = "获取流程定义详细")
	@Parameter(name = "processDefinitionId", required = true, description = "流程部署ID", in = ParameterIn.PATH)
	@GetMapping("{processDefinitionId}")
	public Result<FlowProcess> getById(@PathVariable String processDefinitionId) {
		// The definition is looked up by its definition id, not by key, and converted field by
		// field into a FlowProcess.
		ProcessDefinition processDefinition = repositoryService.getProcessDefinition(processDefinitionId);
		//数据转换
		return Result.ok("SUCCESS", ConvertUtils.sourceToTarget(processDefinition, FlowProcess.class));
	}

	@ApiOperationSupport(order = 3)
	@Operation(summary = "挂起流程")
	@Parameter(name = "processDefinitionId", required = true, description = "流程部署ID", in = ParameterIn.PATH)
	@PostMapping("{processDefinitionId}/suspend")
	public Result suspend(@PathVariable String processDefinitionId) {
		// A suspended definition can no longer be used to start new process instances. The
		// activate endpoint below reverses this.
		repositoryService.suspendProcessDefinitionById(processDefinitionId);
		return Result.ok();
	}

	@ApiOperationSupport(order = 4)
	@Operation(summary = "激活流程")
	@Parameter(name = "processDefinitionId", required = true, description = "流程部署ID", in = ParameterIn.PATH)
	@PostMapping("{processDefinitionId}/activate")
	public Result active(@PathVariable String processDefinitionId) {
		repositoryService.activateProcessDefinitionById(processDefinitionId);
		return Result.ok();
	}

	@ApiOperationSupport(order = 5)
	@Operation(summary = "流程图资源")
	@GetMapping("{processKey}/process.png")
	public void pngDiagram(@PathVariable String processKey, HttpServletResponse response) throws IOException {
		// Key plus latestVersion yields at most one definition. If the key is unknown,
		// Assert.notNull throws an IllegalArgumentException carrying the key.
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processKey).latestVersion().singleResult();
		Assert.notNull(processDefinition, "流程未定义：processKey=" + processKey);

		ProcessEngineConfiguration processEngineConfig = processEngine.getProcessEngineConfiguration();
		// Both highlight lists are empty, so the diagram is drawn with no activity or flow
		// highlighted. The fonts come from the engine configuration that FlowableConfig sets.
		List<String> flows = Collections.emptyList();
		BpmnModel bpmnModel = FlowUtils.getBpmnModel(processDefinition.getId());
		ProcessDiagramGenerator processDiagramGenerator = processEngineConfig.getProcessDiagramGenerator();
		InputStream in = processDiagramGenerator.generateDiagram(bpmnModel, "png", Collections.emptyList(), flows,
				processEngineConfig.getActivityFontName(),
				processEngineConfig.getLabelFontName(),
				processEngineConfig.getAnnotationFontName(),
				processEngineConfig.getClassLoader(),
				1.0, true);

		// The no-cache headers and an Expires of 0 make clients fetch the image again each time,
		// because deploying a new version under the same key changes the image at the same URL.
		response.setContentType("image/png");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		IOUtils.copy(in, response.getOutputStream());
		in.close();
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	@ApiOperationSupport(order = 6)
	@Operation(summary = "获取流程部署信息", hidden = true)
	@GetMapping("deploy/{deploymentId}")
	@Parameter(name = "deploymentId", required = true, description = "流程部署ID", in = ParameterIn.PATH)
	public Result getDeployment(@PathVariable("deploymentId") String deploymentId) {
		// singleResult yields null when no deployment has this id. beanToMap copies only the five
		// named properties into the response map.
		Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
		return Result.okData(BeanUtil.beanToMap(deployment, "id", "name", "category", "key", "deploymentTime"));
	}

	@ApiOperationSupport(order = 1)
	@Operation(summary = "部署流程", description = "支持.bpmn20.xml和.zip文件")
	@Parameter(name = "processFile", description = "流程部署文件", required = true, in = ParameterIn.QUERY)
	@PostMapping(value = "deploy", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	public Result<String> deployProcess(MultipartFile processFile) throws IOException {
		// An empty upload is rejected with BizException code 10019 before anything reaches the
		// engine.
		if (processFile.isEmpty()) {
			throw new BizException(10019);
		}
		// The uploaded file's original name becomes the resource name. Flowable decides by that
		// name's suffix whether to parse the resource as BPMN, so a .bpmn20.xml file yields
		// process definitions.
		String deploymentId = repositoryService.createDeployment().addBytes(processFile.getOriginalFilename(), processFile.getBytes()).deploy().getId();
		return Result.ok("部署成功", deploymentId);
	}

	@ApiOperationSupport(order = 2)
	@Operation(summary = "部署流程XML", description = "流程设计器部署流程")
	@PutMapping(value = "deploy", consumes = MediaType.APPLICATION_XML_VALUE)
	public Result deploy(@RequestBody String xmlData) throws Exception {
		// The resource name is the MD5 hex of the XML plus the .bpmn20.xml suffix. The suffix
		// makes Flowable parse it as BPMN, and identical XML always gets the same name.
		String resourceName = MD5Util.computeMD5(xmlData) + ".bpmn20.xml";
		String deploymentId = repositoryService.createDeployment().addString(resourceName, xmlData).deploy().getId();
		// singleResult expects this deployment to hold exactly one process definition.
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
		// Version 1 is the first deployment of its key, so there is no earlier category to keep.
		// Otherwise the previous version is fetched and its non-empty category is copied; for
		// example, deploying version 4 copies the category of version 3, so a category set through
		// the API carries over.
		if (processDefinition.getVersion() != 1) {
			ProcessDefinition lastProcessDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinition.getKey()).processDefinitionVersion(processDefinition.getVersion() - 1).singleResult();
			if (StringUtils.hasLength(lastProcessDefinition.getCategory())) {
				/** 重设流程分类 */
				repositoryService.setProcessDefinitionCategory(processDefinition.getId(), lastProcessDefinition.getCategory());
			}
		}
		return Result.ok("部署成功", deploymentId);
	}

	@ApiOperationSupport(order = 13)
	@Operation(summary = "根据流程KEY获取定义XML", description = "流程设计器获取流程定义xml资源")
	@GetMapping("{processKey}.xml")
	public void getDeployXMLByKey(@PathVariable("processKey") String processKey, HttpServletResponse response) throws Exception, IOException {

		// The latest version is resolved the same way as for the PNG diagram, and an unknown key
		// fails the assertion in the same way.
		ProcessDefinition process = repositoryService.createProcessDefinitionQuery().latestVersion().processDefinitionKey(processKey).singleResult();
		Assert.notNull(process, "流程未定义：processKey=" + processKey);

		// The full resource list is only logged. The stream below reads just the definition's own
		// resource from its deployment.
		List<String> resourceNameList = repositoryService.getDeploymentResourceNames(process.getDeploymentId());
		log.debug("=======资源名称列表：{}", resourceNameList);
		InputStream in = repositoryService.getResourceAsStream(process.getDeploymentId(), process.getResourceName());

		// The same no-cache headers as the diagram endpoint apply, so the designer always loads
		// the newest XML for the key.
		response.setContentType(MediaType.APPLICATION_XML_VALUE);
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		IOUtils.copy(in, response.getOutputStream());
		in.close();
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	@Operation(description = "删除流程部署")
	@DeleteMapping("{deploymentId}")
	public Result deleteDeployment(@PathVariable String deploymentId) {
		// The single-argument delete does not cascade, so Flowable rejects it while process
		// instances of this deployment still exist.
		repositoryService.deleteDeployment(deploymentId);
		return Result.ok();
	}

	@ApiOperationSupport(order = 11)
	@PostMapping(value = "deployXML", consumes = MediaType.APPLICATION_XML_VALUE)
	public Result deployXML(@RequestBody String xmlData) throws Exception {
		// This uses a Hutool MD5 hex name, while the PUT endpoint uses a Liquibase helper. Both
		// produce a .bpmn20.xml resource name.
		String resourceName = MD5.create().digestHex(xmlData) + ".bpmn20.xml";
		String deploymentId = repositoryService.createDeployment().addString(resourceName, xmlData).deploy().getId();

		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
		// The category is always overwritten with the definition's sourceCode attribute, which
		// links a business source to the process. If the attribute is absent, the map returns null
		// and that null is passed on as the category.
		Map<String, String> processAttributes = FlowUtils.getProcessAttributes(processDefinition);
		String sourceCode = processAttributes.get("sourceCode");
		/**关联业务与流程通过category属性*/
		/** 重设流程分类 */
		repositoryService.setProcessDefinitionCategory(processDefinition.getId(), sourceCode);
		return Result.ok("部署成功", deploymentId);
	}

	@ApiOperationSupport(order = 6)
	@Operation(description = "根据流程KEY获取用户任务节点(废)")
	@GetMapping("getUserTaskOld/{processKey}")
	public Result getUserTaskOld(@PathVariable("processKey") String processKey) {
		// Only the latest version of the key is inspected, and only the direct flow elements of
		// each process in its BPMN model.
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processKey).latestVersion().singleResult();
		Assert.notNull(processDefinition, "流程未定义：processKey=" + processKey);
		List<org.flowable.bpmn.model.Process> processes = repositoryService.getBpmnModel(processDefinition.getId()).getProcesses();

		List<FlowElement> userTaskList = new ArrayList<>();
		for (org.flowable.bpmn.model.Process process : processes) {
			Collection<FlowElement> flowElements = process.getFlowElements();
			if (CollectionUtil.isNotEmpty(flowElements)) {
				for (FlowElement flowElement : flowElements) {
					if (flowElement instanceof UserTask) {
						log.debug("userTask:{}", flowElement.getName());
						userTaskList.add(flowElement);
					}
					if (flowElement instanceof SubProcess) {

					}
				}
			}
		}

		// Each user task is reduced to a map with just its id and name.
		return Result.ok("SUCCESS", userTaskList.stream().map(p -> BeanUtil.beanToMap(p, "id", "name")).collect(Collectors.toList()));
	}

	@Operation(summary = "通过stringBPMN添加流程定义")
	@PostMapping(value = "/addDeploymentByString")
	public Result addDeploymentByString(@RequestParam("stringBPMN")String stringBPMN) {
		processDefService.addDeploymentByString(stringBPMN);
		return Result.ok();
	}

	@Operation(summary = "上传并部署流程定义")
	@PostMapping(value = "/uploadStreamAndDeployment")
	public Result uploadStreamAndDeployment(@RequestParam("file")MultipartFile file) throws IOException {
		// Like the other delegating handlers, this returns a bare success Result once the service
		// call completes without throwing.
		processDefService.uploadStreamAndDeployment(file);
		return Result.ok();
	}

	@Operation(summary = "流程定义分页列表")
	@PostMapping(value = "/definitionPage")
	public Result<PageData<FlowProcess>> definitionPage(@RequestBody DefinitionParamQuery query) {
		// Unlike page, this takes its filters and paging as a JSON body bound to
		// DefinitionParamQuery.
		PageData<FlowProcess> results = processDefService.definitionPage(query);
		return Result.okData(results);
	}

	@Operation(summary = "根据流程部署ID删除部署的工作流")
	@DeleteMapping(value = "/remove/{deploymentId}")
	public Result delDefinition(@PathVariable("deploymentId")String deploymentId) {
		processDefService.deleteProcessDefinitionById(deploymentId);
		return Result.ok();
	}

	@Operation(summary = "物理强制级联删除")
	@DeleteMapping(value = "/cascadeDelete/{deploymentId}")
	public Result cascadeDelete(@PathVariable("deploymentId")String deploymentId) {
		processDefService.cascadeDelete(deploymentId);
		return Result.ok();
	}

	@Operation(summary = "获取流程定义XML")
	@GetMapping(value = "/getDefinitionXML")
	public void getProcessDefineXML(HttpServletResponse response,
									@RequestParam("deploymentId")String deploymentId,
									@RequestParam("resourceName")String resourceName) throws IOException{
		// The service writes to the response directly, so this handler returns no body of its own.
		processDefService.getProcessDefineXML(response, deploymentId, resourceName);
	}

	@Operation(description = "根据流程定义KEY获取用户任务节点")
	@GetMapping(value = "/getUserTask/{processDefinitionKey}")
	public Result<List<HistoricActivityVO>> getUserTask(@PathVariable("processDefinitionKey") String processDefinitionKey) {
		// The user task list is taken from ProcessDefService for the given process definition key.
		List<HistoricActivityVO> results = processDefService.getUserTask(processDefinitionKey);
		return Result.okData(results);
	}

	/**
	 * Both fields are assigned only by the constructor, which Spring calls for injection because
	 * it is the class's only constructor.
	 */
	private final RepositoryService repositoryService;
	private final ProcessEngine processEngine;

	public ProcessDefController(final ProcessDefService processDefService,
								final RepositoryService repositoryService,
								final ProcessEngine processEngine) {
		this.processDefService = processDefService;
		this.repositoryService = repositoryService;
		this.processEngine = processEngine;
	}
}
