package com.fenlarix.workflow.utils;

import com.fenlarix.workflow.exception.BizException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

/**
 * 校验工具类
 */
public class ValidatorUtils {

    private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * 校验对象，第一条不通过的消息作为异常抛出
     */
    public static void validateEntity(Object object) {
        Set<ConstraintViolation<Object>> violations = validator.validate(object);
        if (!violations.isEmpty()) {
            // A Set's iteration order is unspecified, so when several constraints fail, the
            // message reported can vary. For example, a FlowCategory with both code and name blank
            // yields one of the two messages.
            throw new BizException(violations.iterator().next().getMessage());
        }
    }
}
