package com.fenlarix.workflow.utils;

import com.fenlarix.workflow.dto.FlowCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形结构工具类
 */
public class TreeUtils {

    /**
     * 按parentId把分类挂到上级分类下，上级不在列表中的为根节点
     */
    public static List<FlowCategory> build(List<FlowCategory> categories) {
        // The first pass resets every children list and indexes the categories by id, so that
        // parents can be found in the second pass regardless of list order.
        Map<Long, FlowCategory> byId = new LinkedHashMap<>();
        for (FlowCategory category : categories) {
            category.setChildren(new ArrayList<>());
            // If two categories share an id, the later one wins in the map and receives the
            // children.
            byId.put(category.getId(), category);
        }
        List<FlowCategory> roots = new ArrayList<>();
        for (FlowCategory category : categories) {
            // Example: ids 1 (parent null), 2 (parent 1) and 3 (parent 9) give roots [1, 3] and
            // children [2] under 1. Input order is kept within each list.
            FlowCategory parent = category.getParentId() == null ? null : byId.get(category.getParentId());
            if (parent == null) {
                roots.add(category);
            } else {
                parent.getChildren().add(category);
            }
        }
        return roots;
    }
}
