/*
 * Evaluates one condition expression against a map of variables, using the engine's own expression
 * manager from the command context. Because of that, it has to run through the engine's command
 * executor rather than be called directly.
 */
package com.fenlarix.workflow.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.api.delegate.Expression;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.el.VariableContainerWrapper;
import org.flowable.engine.impl.util.CommandContextUtil;

/**
 * 用流程引擎的表达式管理器，按给定变量计算条件表达式
 */
public class ExpressionCommand implements Command<Boolean> {

    private final String el;

    private final Map<String, Object> variables;

    public ExpressionCommand(String el, Map<String, Object> variables) {
        this.el = el;
        this.variables = variables;
    }

    @Override
    public Boolean execute(CommandContext commandContext) {
        // 没有条件的连线总是可以通过
        if (StringUtils.isBlank(el)) {
            return true;
        }
        // createExpression parses the string, e.g. "${days > 3}", and getValue resolves names such
        // as days from the variables map.
        Expression expression = CommandContextUtil.getProcessEngineConfiguration(commandContext).getExpressionManager().createExpression(el);
        // Any result other than Boolean TRUE counts as false, including null or a non-boolean
        // value. With days = 5 the example gives true; with days = 2 it gives false.
        return Boolean.TRUE.equals(expression.getValue(new VariableContainerWrapper(variables)));
    }
}
