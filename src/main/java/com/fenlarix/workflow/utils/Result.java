/*
 * Uniform response envelope: code 0 means success and ERROR (500) is the default failure code. The
 * static factories set only the fields that differ from the defaults.
 */
package com.fenlarix.workflow.utils;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 响应数据
 */
@Data
@Schema(description = "响应")
public class Result<T> {

    /**
     * 成功编码
     */
    public static final int SUCCESS = 0;

    /**
     * 默认错误编码
     */
    public static final int ERROR = 500;

    @Schema(description = "编码：0表示成功，其他值表示失败")
    private int code = SUCCESS;

    @Schema(description = "消息内容")
    private String msg = "success";

    @Schema(description = "响应数据")
    private T data;

    /**
     * Gives code 0, msg "success" and data null.
     */
    public static <T> Result<T> ok() {
        return new Result<>();
    }

    public static <T> Result<T> ok(String msg, T data) {
        Result<T> result = new Result<>();
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    public static <T> Result<T> okData(T data) {
        Result<T> result = new Result<>();
        result.setData(data);
        return result;
    }

    public static <T> Result<T> okMsg(String msg) {
        Result<T> result = new Result<>();
        result.setMsg(msg);
        return result;
    }

    public static <T> Result<T> error(int code) {
        // Leaves msg null, unlike the success factories, which keep "success".
        return error(code, null);
    }

    public static <T> Result<T> error(int code, String msg) {
        Result<T> result = new Result<>();
        result.setCode(code);
        result.setMsg(msg);
        return result;
    }

    public static <T> Result<T> error(String msg) {
        // For example, error("x") gives code 500, msg "x" and data null.
        return error(ERROR, msg);
    }
}
