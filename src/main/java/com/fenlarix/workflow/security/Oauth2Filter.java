/*
 * Authenticates each protected request from its "token" header. Access is never granted up front,
 * so Shiro always calls onAccessDenied. That method rejects a missing token with a 401 JSON body,
 * or otherwise submits an Oauth2Token to the realm through executeLogin. A failed login also ends
 * in a 401 JSON body, and returning false in either case stops the filter chain.
 */
package com.fenlarix.workflow.security;

import cn.hutool.json.JSONUtil;

import com.fenlarix.workflow.utils.Result;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;

/**
 * 每个请求都用请求头token中的JWT登录
 */
public class Oauth2Filter extends AuthenticatingFilter {

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        // Reads the same header that onAccessDenied checks; executeLogin calls this method to
        // build the token it submits.
        return new Oauth2Token(((HttpServletRequest) request).getHeader("token"));
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Always returning false means the filter never relies on an earlier login, so every
        // request is authenticated again.
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        // Blank covers null, empty and whitespace-only headers, which are rejected before any
        // login attempt.
        if (StringUtils.isBlank(((HttpServletRequest) request).getHeader("token"))) {
            writeUnauthorized(response, "token不能为空，请登录！");
            return false;
        }
        return executeLogin(request, response);
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        try {
            writeUnauthorized(response, "token无效，请重新登录！");
        } catch (IOException ex) {
            // This override cannot declare IOException, so a write failure is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
        return false;
    }

    private void writeUnauthorized(ServletResponse response, String msg) throws IOException {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The body is built with Result.error and code 401, so clients get the same JSON shape as
        // other API errors.
        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpResponse.setContentType("application/json;charset=utf-8");
        httpResponse.getWriter().print(JSONUtil.toJsonStr(Result.error(HttpServletResponse.SC_UNAUTHORIZED, msg)));
    }
}
