/*
 * Static, stateless helpers: two methods pull the left operand, comparison operator and right
 * operand out of a condition expression that is wrapped in a two-character prefix and a
 * one-character suffix. One method flattens an extension attribute map into name-to-value pairs,
 * and one returns the message of an exception's cause, looking up to three levels deep.
 */
package com.fenlarix.workflow.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.flowable.bpmn.model.ExtensionAttribute;

public class CommUtils {

    /**
     * 解析流程条件，提取其中的变量和值
     *
     * @param conditionExpression
     * @return
     */
    public static Map<String, Object> evaluateCondition(String conditionExpression) {
        Map<String, Object> variables = new HashMap<>();
        // Drops the first two characters and the last one, so "${days >= 3}" leaves "days >= 3",
        // which the loop maps to {days="3"}; input shorter than three characters makes substring
        // throw.
        conditionExpression = conditionExpression.substring(2, conditionExpression.length() - 1);
        String regex = "\\s*([^\\s]+)\\s*(>=|<=|>|<|==|!=)\\s*([^\\s]+)\\s*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(conditionExpression);
        while (matcher.find()) {
            String key = matcher.group(1);
            Object val = matcher.group(3);
            // Values stay strings, and a repeated left operand keeps the value from its last
            // comparison.
            variables.put(key, val);
        }
        return variables;
    }

    public static String evaluateConditionKey(String conditionExpression) {
        String conditionKey = "";
        conditionExpression = conditionExpression.substring(2, conditionExpression.length() - 1);
        String regex = "\\s*([^\\s]+)\\s*(>=|<=|>|<|==|!=)\\s*([^\\s]+)\\s*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(conditionExpression);
        while (matcher.find()) {
            conditionKey = matcher.group(1);

        }
        // Gives the left operand of the last comparison found, or the empty string when nothing
        // matches.
        return conditionKey;
    }

    public static Map<String, String> parseAttributes(Map<String, List<ExtensionAttribute>> attributes) {

        Map<String, String> resultMap = new HashMap<>();
        if (attributes != null) {
            attributes.forEach((key, extensionAttributes) -> {
                // Only the first attribute in each list is kept; a null map gives an empty result.
                resultMap.put(extensionAttributes.get(0).getName(), extensionAttributes.get(0).getValue());
            });
        }
        return resultMap;
    }

    public static String getExceptionMsg(Exception e) {
        String errormsg = null;
        if (null != e.getCause()) {
            if (null != e.getCause().getCause()) {
                if (null != e.getCause().getCause().getCause()) {
                    errormsg = e.getCause().getCause().getCause().getMessage();
                } else {
                    errormsg = e.getCause().getCause().getMessage();
                }

            } else {
                errormsg = e.getCause().getMessage();
            }

        } else {
            errormsg = e.getMessage();
        }
        return errormsg;
    }
}
