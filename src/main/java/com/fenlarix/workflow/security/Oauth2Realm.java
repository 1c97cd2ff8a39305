/*
 * Shiro realm that authenticates a request from the HS256-signed JWT carried in an Oauth2Token. It
 * checks the signature against the configured workflow.jwtKey and builds a UserPrincipal from the
 * token's claims. It then registers that user's id with Flowable's thread-bound Authentication, so
 * engine calls made later on the same thread run as this user. Authorization yields no info.
 */
package com.fenlarix.workflow.security;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTPayload;
import cn.hutool.jwt.JWTUtil;
import cn.hutool.jwt.signers.JWTSignerUtil;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.flowable.common.engine.impl.identity.Authentication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 认证
 *
 */
@Component
public class Oauth2Realm  extends AuthorizingRealm {
    private static final Logger log= LoggerFactory.getLogger(Oauth2Realm.class);
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Value("${workflow.jwtKey}")
    private String jwtKey;
    @Override
    public boolean supports(AuthenticationToken token) {
        // Only Oauth2Token instances reach this realm; Shiro passes other token types to other
        // realms.
        return token instanceof Oauth2Token;
    }
    /**
     * 授权(验证权限时调用)
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principalCollection) {

        // Returning null means this realm grants no roles or permissions.
        return null;
    }
    /**
     * 认证(登录时调用)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken)
            throws AuthenticationException {
        log.debug("token:{}" ,authenticationToken);
        // The principal is the raw JWT string; a blank or missing token fails here, before any
        // parsing.
        String jwtToken = (String) authenticationToken.getPrincipal();
        if (StringUtils.isBlank(jwtToken)){
            throw new LockedAccountException("账号未找到，请登录！");
        }
        //解析用户信息
        JWT jwt = JWTUtil.parseToken(jwtToken);
        // The key is used as its UTF-8 bytes. A malformed token already fails inside parseToken,
        // while a well-formed token whose signature does not match raises
        // IncorrectCredentialsException.
        if (!jwt.verify(JWTSignerUtil.hs256(jwtKey.getBytes(StandardCharsets.UTF_8)))) {
            throw new IncorrectCredentialsException("token无效，请重新登录！");
        }
        JWTPayload payload = jwt.getPayload();
        JSONObject claimsJson = payload.getClaimsJson();
        UserPrincipal principal = new UserPrincipal();
        // Name and user id each read a primary claim and fall back to a second one when it is
        // blank or absent: realName then nick_name here, and id then user_id for the user id
        // below.
        principal.setName(StringUtils.defaultIfBlank(claimsJson.getStr("realName"),claimsJson.getStr("nick_name")));
        principal.setMobile(claimsJson.getStr("mobile"));
        principal.setGender(claimsJson.getInt("gender"));
        principal.setPostId(claimsJson.getStr("postId"));
        principal.setEmail(claimsJson.getStr("email"));
        principal.setHeadUrl(claimsJson.getStr("headUrl"));
        principal.setPostName(claimsJson.getStr("postName"));
        principal.setUserId(StringUtils.defaultIfBlank(claimsJson.getStr("id"),claimsJson.getStr("user_id")));
        principal.setDeptId(claimsJson.getStr("deptId"));

        log.info("=online----user ----===当前登录用户信息：{}",JSONUtil.toJsonStr(principal));
        // Flowable keeps this id per thread; WorkflowService.completeTask filters tasks by it, and
        // the task query there finds nothing if it is unset.
        Authentication.setAuthenticatedUserId(principal.getUserId());
        // The UserPrincipal becomes the Subject's principal, which SecurityUser casts back. The
        // raw token is kept as the credentials for Shiro's credential check.
        return new SimpleAuthenticationInfo(principal,jwtToken, getName());
    }
}
