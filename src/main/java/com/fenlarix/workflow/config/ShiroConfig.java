/*
 * Wires Shiro so that requests to the API documentation pages pass without a login, while every
 * other path has to authenticate through Oauth2Filter. The filter submits tokens to the security
 * manager, which is built on Oauth2Realm, so a login attempt from the filter ends up in that
 * realm.
 */
package com.fenlarix.workflow.config;

import com.fenlarix.workflow.security.Oauth2Filter;
import com.fenlarix.workflow.security.Oauth2Realm;

import jakarta.servlet.Filter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro：接口请求经Oauth2Filter登录，文档页面不需登录
 */
@Configuration
public class ShiroConfig {

    @Bean
    public SecurityManager securityManager(Oauth2Realm oauth2Realm) {
        // The realm receives every Oauth2Token that Oauth2Filter submits through executeLogin.
        return new DefaultWebSecurityManager(oauth2Realm);
    }

    @Bean("shiroFilter")
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);

        Map<String, Filter> filters = new HashMap<>();
        // The key "oauth2" is the filter name that the chain definitions below refer to; renaming
        // one without the other breaks the catch-all rule.
        filters.put("oauth2", new Oauth2Filter());
        shiroFilter.setFilters(filters);

        // Insertion order matters because Shiro applies the first pattern that matches, so the
        // anon entries must stay ahead of the catch-all.
        Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("/doc.html", "anon");
        filterMap.put("/webjars/**", "anon");
        filterMap.put("/v3/api-docs/**", "anon");
        filterMap.put("/swagger-ui/**", "anon");
        filterMap.put("/swagger-resources/**", "anon");
        filterMap.put("/favicon.ico", "anon");
        // The catch-all stays last; a public path added after this line would still be matched
        // here first and would need a token.
        filterMap.put("/**", "oauth2");
        shiroFilter.setFilterChainDefinitionMap(filterMap);
        return shiroFilter;
    }
}
