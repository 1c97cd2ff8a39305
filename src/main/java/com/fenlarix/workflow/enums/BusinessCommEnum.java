package com.fenlarix.workflow.enums;

/**
 * 业务公共枚举
 */
public interface BusinessCommEnum {

    /**
     * 流程设计扩展属性名称
     */
    enum ProcessAttrEnum {
        PP_0("assignType"),
        PP_1("configType"),
        PP_2("buttons"),
        PP_5("users"),
        PP_6("roles"),
        PP_7("defaultCcto"),
        PP_8("taskCcto"),
        PP_9("dynamicFormKey"),
        PP_10("callbackType"),
        PP_11("callbackId"),
        PP_12("taskCallbackId");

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
        PP_1("1"),
        PP_2("2"),
        PP_3("3");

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
        PP_1("1");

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
        PP_0(0),
        PP_1(1),
        PP_2(2),
        PP_3(3),
        PP_4(4),
        PP_5(5);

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
        PP_1(1);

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
        PP_1(1);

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
        PP_1("PROCESS_STARTED"),
        PP_2("PROCESS_CANCELLED"),
        PP_3("PROCESS_COMPLETED"),
        PP_4("TASK_CREATED"),
        PP_5("TASK_COMPLETED");

        private final String code;

        FlowEventTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
