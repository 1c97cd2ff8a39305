/*
 * Wraps the raw header value so Shiro can pass it to the realm; the principal and the credentials
 * are the same string.
 */
package com.fenlarix.workflow.security;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * 请求头中的JWT
 */
public class Oauth2Token implements AuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String token;

    public Oauth2Token(String token) {
        this.token = token;
    }

    @Override
    public String getPrincipal() {
        return token;
    }

    @Override
    public String getCredentials() {
        return token;
    }
}
