/*
 * Turns a request-style parameter map into a MyBatis-Plus Page. Page number and size come from
 * several alias keys, with defaults 1 and 10. The Page is stored back into the map under "page".
 * Ordering comes from orderField and order, or falls back to create_date descending, and
 * toUnderlineCase turns camel-case field names into column names.
 */
package com.fenlarix.workflow.utils;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WrapUtil {
    private static final Logger log = LoggerFactory.getLogger(WrapUtil.class);
    /**
     * When several aliases are present, the last one in array order wins because the loops never
     * stop early, so {page=2, current=5} gives page 5.
     */
    private static final String[] pageKeySet = {"pageNo", "page", "current", "currentPage"};
    private static final String[] pageSizeKeySet = {"pageSize", "size", "limit"};
    /**
     * orderField must match this before it becomes a column name; otherwise the default ordering
     * is used.
     */
    private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");

    public static <T> IPage<T> getPage(Map<String, Object> params) {
        // 分页参数
        Long curPage = getCurrentPage(params);
        Long pageSize = getPageSize(params);
        // 分页对象
        Page<T> page = new Page<>(curPage, pageSize, true);
        // This overwrites the "page" alias with the Page object, so the page number must already
        // have been read; calling getCurrentPage on the same map afterwards reads the Page object
        // instead of a number.
        params.put("page", page);
        String orderField = (String) params.get("orderField");
        String order = (String) params.get("order");
        //前端字段排序
        if (StringUtils.isNotEmpty(orderField) && StringUtils.isNotEmpty(order) && isColumnName(orderField)) {
            // Any order value other than asc, in any letter case, sorts descending.
            if ("asc".equalsIgnoreCase(order)) {
                return page.addOrder(OrderItem.asc(toUnderlineCase(orderField)));
            } else {
                return page.addOrder(OrderItem.desc(toUnderlineCase(orderField)));
            }
        }
        //默认排序
        page.addOrder(OrderItem.desc("create_date"));
        return page;
    }

    private static boolean isColumnName(String field) {
        return COLUMN_NAME_PATTERN.matcher(field).matches();
    }


    public static Long getCurrentPage(Map<String, Object> params) {
        // 分页参数
        Long curPage = 1L;

        for (String pk : pageKeySet) {
            if (params.get(pk) != null) {
                // A value that is not a whole number makes parseLong throw NumberFormatException.
                curPage = Long.parseLong(String.valueOf(params.get(pk)));
                log.info("{}:{}", pk, curPage);
            }
        }
        return curPage;
    }

    public static Long getPageSize(Map<String, Object> params) {
        // 分页参数
        Long pageSize = 10L;
        for (String pk : pageSizeKeySet) {
            if (params.get(pk) != null) {
                pageSize = Long.parseLong(String.valueOf(params.get(pk)));
                log.info("{}:{}", pk, pageSize);
            }
        }
        return pageSize;
    }


    /**
     * 将驼峰字符串转为下划线
     *
     * @param camelCaseStr 原始字符串
     * @return 转换后的字符串
     */
    public static String toUnderlineCase(String camelCaseStr) {
        if (camelCaseStr == null) {
            return null;
        }
        char[] charArray = camelCaseStr.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, l = charArray.length; i < l; i++) {
            if (charArray[i] >= 'A' && charArray[i] <= 'Z') {
                // Adding 32 turns an ASCII capital into its lower-case letter, and the compound
                // assignment keeps the char type, so a letter is appended rather than a number;
                // "createDate" becomes "create_date" and "Name" becomes "_name".
                buffer.append("_").append(charArray[i] += 32);
            } else {
                buffer.append(charArray[i]);
            }
        }
        return buffer.toString();
    }
}
