/*
 * Static helpers that read the current Shiro subject: an unauthenticated subject yields an empty
 * UserPrincipal, otherwise the principal set by Oauth2Realm is cast back.
 */
package com.fenlarix.workflow.security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class SecurityUser {

    public static UserPrincipal getUser(){
        Subject subject= SecurityUtils.getSubject();
        boolean authenticated=subject.isAuthenticated();
        if(!authenticated){
            return new UserPrincipal();
        }
        return (UserPrincipal)  SecurityUtils.getSubject().getPrincipal();
    }
    public static String getUsername(){
       return  getUser().getName();
    }
    public static Long  getUserId(){
        return Long.valueOf(getUser().getUserId());
    }
}
