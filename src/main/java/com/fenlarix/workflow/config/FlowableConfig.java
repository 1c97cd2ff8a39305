/*
 * Customises the Flowable process engine through the Spring Boot starter's configurer hook and
 * publishes the engine's services as Spring beans. The starter passes the engine configuration to
 * configure before the engine is built. At that point the code sets the diagram fonts, a
 * UUID-based ID generator, a disabled expression cache, a new process definition cache and one
 * global event listener. Each service bean method runs only when no other bean of that type
 * exists, and it returns the service held by the single ProcessEngine.
 */
package com.fenlarix.workflow.config;

import com.fenlarix.workflow.listener.GlobalFlowableListener;

import java.util.Collections;

import org.flowable.common.engine.impl.persistence.StrongUuidGenerator;
import org.flowable.common.engine.impl.persistence.deploy.DefaultDeploymentCache;
import org.flowable.engine.DynamicBpmnService;
import org.flowable.engine.HistoryService;
import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessMigrationService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.persistence.entity.data.ProcessDefinitionDataManager;
import org.flowable.spring.SpringProcessEngineConfiguration;
import org.flowable.spring.boot.EngineConfigurationConfigurer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 自定义配置
 *
 */
@Configuration
public class FlowableConfig implements EngineConfigurationConfigurer<SpringProcessEngineConfiguration> {

	/**
	 * This bean is installed as the engine's only event listener. setEventListeners registers it
	 * for all event types rather than a filtered subset.
	 */
	@Autowired
	private GlobalFlowableListener globalFlowableListener;

	@Override
	public void configure(SpringProcessEngineConfiguration config) {

		/** 设置中文字体 */
		config.setActivityFontName("宋体");
		// All three diagram fonts are set to the same value. ProcessDefController reads them back
		// from the engine configuration when it renders the PNG diagram, so activity names, labels
		// and annotations all draw in one font.
		config.setLabelFontName("宋体");
		config.setAnnotationFontName("宋体");

		/** ID生成器设置为全局唯一 */
		config.setIdGenerator(new StrongUuidGenerator());

		/** 关闭表达式缓存 */
		config.setExpressionCacheEnabled(false);

		/** 流程定义缓存 */
		config.setProcessDefinitionCache(new DefaultDeploymentCache<>());

		/** 全局事件监听：待办、抄送与回调 */
		config.setEventListeners(Collections.singletonList(globalFlowableListener));
	}

	/**
	 * ConditionalOnMissingBean lets any other bean of this type take precedence. Otherwise the
	 * engine's own instance is exposed, and ProcessDefController receives it through its
	 * constructor. The service beans below follow the same pattern.
	 */
	@Bean
	@ConditionalOnMissingBean(RepositoryService.class)
	protected RepositoryService repositoryService(ProcessEngine processEngine) {
		return processEngine.getRepositoryService();
	}

	@Bean
	@ConditionalOnMissingBean(RuntimeService.class)
	protected RuntimeService runtimeService(ProcessEngine processEngine) {
		return processEngine.getRuntimeService();
	}

	@Bean
	@ConditionalOnMissingBean(HistoryService.class)
	protected HistoryService historyService(ProcessEngine processEngine) {
		return processEngine.getHistoryService();
	}

	@Bean
	@ConditionalOnMissingBean(IdentityService.class)
	protected IdentityService identityService(ProcessEngine processEngine) {
		return processEngine.getIdentityService();
	}

	@Bean
	@ConditionalOnMissingBean(TaskService.class)
	protected TaskService taskService(ProcessEngine processEngine) {
		return processEngine.getTaskService();
	}

	@Bean
	@ConditionalOnMissingBean(DynamicBpmnService.class)
	protected DynamicBpmnService dynamicBpmnService(ProcessEngine processEngine) {
		return processEngine.getDynamicBpmnService();
	}

	@Bean
	@ConditionalOnMissingBean(ManagementService.class)
	protected ManagementService managementService(ProcessEngine processEngine) {
		return processEngine.getManagementService();
	}

	@Bean
	@ConditionalOnMissingBean(ProcessMigrationService.class)
	protected ProcessMigrationService processMigrationService(ProcessEngine processEngine) {
		return processEngine.getProcessMigrationService();
	}

	/**
	 * initDataManagers is called on the injected configuration first, so the data managers are set
	 * up before the process-definition data manager is read and exposed as a bean.
	 */
	@Bean
	@ConditionalOnMissingBean(ProcessDefinitionDataManager.class)
	protected ProcessDefinitionDataManager mybatisProcessDefinitionDataManager(SpringProcessEngineConfiguration engineConfiguration) {
		/** 初始化DataManagers */
		engineConfiguration.initDataManagers();
		return engineConfiguration.getProcessDefinitionDataManager();
	}

}
