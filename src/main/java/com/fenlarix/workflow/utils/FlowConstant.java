/*
 * String keys gathered in one interface so that every user of a key, such as businessKey or
 * approveStatus, shares the same spelling.
 */
package com.fenlarix.workflow.utils;

/**
 * 常量
 */
public interface FlowConstant {

    String BUSINESS_KEY = "businessKey";

    String START_USER_ID = "startUserId";

    String START_USER_NAME = "startUserName";

    String FROM_URL = "fromUrl";

    String FROM_URL_ORG = "fromUrlOrg";

    String PROJECT_NAME = "projectName";

    String FORM_DATA = "formData";
    /**
     * 审批状态
     */
    String APPROVE_STATUS = "approveStatus";

    /**
     * 审批人id
     */
    String APPROVE_USERID = "approveUserId";
    /**
     * 审批人姓名
     */
    String APPROVE_USERNAME = "approveUserName";


    String TARGET_NODE = "targetNode";


    String SOURCE_CODE = "sourceCode";


}
