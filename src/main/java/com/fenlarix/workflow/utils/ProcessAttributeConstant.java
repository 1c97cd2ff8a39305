package com.fenlarix.workflow.utils;

public interface ProcessAttributeConstant {

    /**
     * The stored key is "callbackId", and callers read and write that literal.
     */
    String CALLBACK_URL = "callbackId";
}
