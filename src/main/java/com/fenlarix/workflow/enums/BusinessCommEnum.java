/*
 * Groups the constant codes that the workflow code exchanges with process models, the database and
 * callers. Each nested enum stores one fixed code per constant and returns it from getCode, so the
 * stored value is independent of the constant's name and ordinal.
 */
package com.fenlarix.workflow.enums;

/**
 * 业务公共枚举
 */
public interface BusinessCommEnum {

    /**
     * 流程设计扩展属性名称
     */
    enum ProcessAttrEnum {
        /**
         * Each code is the name of an extension attribute read from process model elements;
         * changing a code leaves models saved under the old name unread.
         */
        ASSIGN_TYPE("assignType"),
        CONFIG_TYPE("configType"),
        BUTTONS("buttons"),
        USERS("users"),
        ROLES("roles"),
        DEFAULT_CCTO("defaultCcto"),
        TASK_CCTO("taskCcto"),
        DYNAMIC_FORM_KEY("dynamicFormKey"),
        CALLBACK_TYPE("callbackType"),
        CALLBACK_ID("callbackId"),
        TASK_CALLBACK_ID("taskCallbackId");

        private final String code;

        ProcessAttrEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 任务分配方式：1发起人 2选择人员 3角色
     */
    enum AssignTypeEnum {
        /**
         * The codes are strings, and STARTER is "1" while its ordinal is 0, so comparisons go
         * through getCode().
         */
        STARTER("1"),
        USERS("2"),
        ROLES("3");

        private final String code;

        AssignTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 人员配置方式：1设计时指定
     */
    enum ConfigTypeEnum {
        DESIGNED("1");

        private final String code;

        ConfigTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 任务审批状态：0不通过 1通过 2驳回 3撤回 4强制结束 5转办
     */
    enum TaskStatus {
        /**
         * getCode() returns 0 for NOT_PASSED through 5 for TRANSFERRED, which matches the
         * declaration order; reordering the constants would change their ordinals but not their
         * codes.
         */
        NOT_PASSED(0),
        PASSED(1),
        REJECTED(2),
        WITHDRAWN(3),
        FORCE_ENDED(4),
        TRANSFERRED(5);

        private final Integer code;

        TaskStatus(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * 异常记录模块类型：1工作流
     */
    enum ModelTypeEnum {
        /**
         * Tags exception log records by module; this enum has only one value.
         */
        WORKFLOW(1);

        private final Integer code;

        ModelTypeEnum(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * 异常记录业务类型：1流程回调
     */
    enum BizTypeEnum {
        PROCESS_CALLBACK(1);

        private final Integer code;

        BizTypeEnum(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * 流程通知事件
     */
    enum FlowEventTypeEnum {
        /**
         * Each code equals its constant name, so name() and getCode() give the same string for all
         * five constants.
         */
        PROCESS_STARTED("PROCESS_STARTED"),
        PROCESS_CANCELLED("PROCESS_CANCELLED"),
        PROCESS_COMPLETED("PROCESS_COMPLETED"),
        TASK_CREATED("TASK_CREATED"),
        TASK_COMPLETED("TASK_COMPLETED");

        private final String code;

        FlowEventTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
