/*
 * Stores the application context in a static field once Spring creates this component, so that
 * code not managed by Spring can look up beans by type.
 */
package com.fenlarix.workflow.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring上下文工具类
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> requiredType) {
        // Throws NullPointerException if called before Spring has set the context.
        return applicationContext.getBean(requiredType);
    }
}
