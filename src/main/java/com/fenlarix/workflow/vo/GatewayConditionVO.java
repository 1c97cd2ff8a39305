/*
 * Holds an id, a condition expression and a condition key as strings, with Lombok @Data generating
 * the accessors, equals and toString.
 */
package com.fenlarix.workflow.vo;

import lombok.Data;

@Data
public class GatewayConditionVO {

    private String id;

    private String conditionExpression;

    private String conditionKey;
}
