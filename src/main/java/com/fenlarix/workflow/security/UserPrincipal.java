/*
 * Profile of the logged-in user: id, name, contact details, post, department and avatar URL. It is
 * Serializable with a fixed version id.
 */
package com.fenlarix.workflow.security;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户信息
 */
@Data
public class UserPrincipal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String name;

    private String mobile;

    private Integer gender;

    private String postId;

    private String postName;

    private String email;

    private String headUrl;

    private String deptId;
}
