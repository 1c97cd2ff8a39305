package com.fenlarix.workflow.enums;

/**
 * 流程回调方式
 */
public enum CallbackTypeEnum {
    /**
     * HTTP接口回调
     */
    HTTP
}
