/*
 * Unchecked business error that carries a numeric code and an optional message, meant to be turned
 * into a Result.
 */
package com.fenlarix.workflow.exception;

import com.fenlarix.workflow.utils.Result;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    private final String msg;

    /**
     * In the code-only form, the exception message is the code as text (404 becomes "404"), while
     * getMsg() returns null.
     */
    public BizException(int code) {
        super(String.valueOf(code));
        this.code = code;
        this.msg = null;
    }

    public BizException(String msg) {
        super(msg);
        // The message-only form always uses Result.ERROR, which is 500.
        this.code = Result.ERROR;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
