/*
 * Copies properties with matching names from one object into a new instance of a target class. The
 * collection form applies the single-object form to each element.
 */
package com.fenlarix.workflow.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 对象转换：按同名属性复制
 */
public class ConvertUtils {

    public static <T> T sourceToTarget(Object source, Class<T> target) {
        if (source == null) {
            return null;
        }
        // The target needs an accessible no-argument constructor; PageData has none, so it cannot
        // be a target.
        T targetObject = BeanUtils.instantiateClass(target);
        // The copy is shallow, so nested objects and lists are shared, and properties without a
        // matching name and type stay unset.
        BeanUtils.copyProperties(source, targetObject);
        return targetObject;
    }

    public static <T> List<T> sourceToTarget(Collection<?> sourceList, Class<T> target) {
        if (sourceList == null) {
            return null;
        }
        List<T> targetList = new ArrayList<>(sourceList.size());
        for (Object source : sourceList) {
            // Null elements become null entries, so the result keeps the source's size and order;
            // an empty source gives an empty list.
            targetList.add(sourceToTarget(source, target));
        }
        return targetList;
    }
}
