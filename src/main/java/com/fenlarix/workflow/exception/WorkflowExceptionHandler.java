/*
 * Maps exceptions thrown from Spring web controllers to Result response bodies. Spring chooses the
 * handler whose declared exception type is closest to the thrown one. So Flowable locking, claim
 * and not-found errors, BizException and DuplicateKeyException each get their own code and
 * message, and anything else falls to the generic Exception handler.
 */
package com.fenlarix.workflow.exception;

import com.fenlarix.workflow.utils.Result;

import org.flowable.common.engine.api.FlowableObjectNotFoundException;
import org.flowable.common.engine.api.FlowableOptimisticLockingException;
import org.flowable.common.engine.api.FlowableTaskAlreadyClaimedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class WorkflowExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(WorkflowExceptionHandler.class);

    @ExceptionHandler(FlowableOptimisticLockingException.class)
    public Result handleFlowableOptimisticLockingException(FlowableOptimisticLockingException ex) {
        return Result.error(1002);
    }

    @ExceptionHandler(FlowableTaskAlreadyClaimedException.class)
    public Result handleFlowableTaskAlreadyClaimedException(FlowableTaskAlreadyClaimedException ex) {
        // The message is built from the id of the already-claimed task, read from the exception.
        return Result.error(Result.ERROR, String.format("任务[%s]已被认领！", ex.getTaskId()));
    }

    @ExceptionHandler(FlowableObjectNotFoundException.class)
    public Result handleFlowableObjectNotFoundException(FlowableObjectNotFoundException ex) {
        return Result.error(Result.ERROR, ex.getLocalizedMessage());
    }

    /**
     * 自定义异常
     */
    @ExceptionHandler(BizException.class)
    public Result handleRenException(BizException ex) {
        return Result.error(ex.getCode(), ex.getMsg());
    }

    @ExceptionHandler(DuplicateKeyException.class)
    public Result handleDuplicateKeyException(DuplicateKeyException ex) {
        return Result.error(1001, ex.getMessage());
    }

    /**
     * Catch-all for any exception with no closer handler above. It is the only handler that logs,
     * and passing the exception keeps the stack trace in the log.
     */
    @ExceptionHandler(Exception.class)
    public Result handleException(Exception ex) {
        log.error(ex.getMessage(), ex);
        return Result.error(ex.getMessage());
    }
}
