/*
 * Holds one approval button row: a numeric key, a code, a display name and an alternative name.
 * Lombok's @Getter on each field supplies the getters. equals, hashCode and toString are written
 * out over the same four fields and read them through those getters.
 */
package com.fenlarix.workflow.dto.comm;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

/**
 * 流程审批按钮公共表
 */
public class ProcessButtonComm {

    /**
     * 主键
     */
    @Schema(description = "主键")
    @Getter
    private Long id;

    /**
     * 按钮编码
     */
    @Schema(description = "按钮编码")
    @Getter
    private String buttonCode;

    /**
     * 按钮名称
     */
    @Schema(description = "按钮名称")
    @Getter
    private String buttonName;

    /**
     * 按钮别名
     */
    @Schema(description = "按钮别名")
    @Getter
    private String anotherName;

    /**
     * The id is a boxed Long, so null is allowed, and equals and hashCode treat null as a value of
     * its own.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setButtonCode(final String buttonCode) {
        this.buttonCode = buttonCode;
    }

    public void setButtonName(final String buttonName) {
        this.buttonName = buttonName;
    }

    public void setAnotherName(final String anotherName) {
        this.anotherName = anotherName;
    }

    /**
     * Equality covers all four fields, id included, so two buttons with the same code but
     * different ids are unequal; calling canEqual on the other object keeps the check symmetric
     * for subclasses.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProcessButtonComm)) return false;
        final ProcessButtonComm other = (ProcessButtonComm) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Long.equals compares values, so two separately boxed ids such as 1000L are equal here
        // even where == would fail.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$buttonCode = this.getButtonCode();
        final Object other$buttonCode = other.getButtonCode();
        if (this$buttonCode == null ? other$buttonCode != null : !this$buttonCode.equals(other$buttonCode))
            return false;
        final Object this$buttonName = this.getButtonName();
        final Object other$buttonName = other.getButtonName();
        if (this$buttonName == null ? other$buttonName != null : !this$buttonName.equals(other$buttonName))
            return false;
        final Object this$anotherName = this.getAnotherName();
        final Object other$anotherName = other.getAnotherName();
        if (this$anotherName == null ? other$anotherName != null : !this$anotherName.equals(other$anotherName))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {return other instanceof ProcessButtonComm;}

    /**
     * With every field null the result is 21100921. Starting from 1, each null field multiplies by
     * 59 and adds 43, giving 102, then 6061, then 357642, then 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $buttonCode = this.getButtonCode();
        result = result * PRIME + ($buttonCode == null ? 43 : $buttonCode.hashCode());
        final Object $buttonName = this.getButtonName();
        result = result * PRIME + ($buttonName == null ? 43 : $buttonName.hashCode());
        final Object $anotherName = this.getAnotherName();
        result = result * PRIME + ($anotherName == null ? 43 : $anotherName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order and prints null for any unset one.
        return "ProcessButtonComm(id=" + this.getId() + ", buttonCode=" + this.getButtonCode() + ", buttonName=" + this.getButtonName() + ", anotherName=" + this.getAnotherName() + ")";
    }
}
