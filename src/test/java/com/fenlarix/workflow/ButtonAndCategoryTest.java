/*
 * Drives the button and category endpoints through MockMvc as user 1001. Each test checks both the
 * JSON responses and the HM_WORKFLOW_BUTTON and HM_WORKFLOW_CATEGORY rows those calls leave
 * behind. Two helpers create rows through the API and then read the generated id back by code with
 * JDBC; later calls need that id as a path or body parameter. The zero-row counts at the end of
 * the delete tests hold only when each test starts with empty tables. The last test links
 * categories to deployed processes by matching the saved code hr with the category of the example
 * process.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ButtonAndCategoryTest extends ApiTestSupport {

    /**
     * Posts the button through the add endpoint and requires success. It then reads the generated
     * id back by button_code, which the add endpoint keeps unique.
     */
    private Long addButton(String code, String name, int sort, int status) throws Exception {
        data("1001", json(post("/buttons/add"), map("buttonCode", code, "buttonName", name, "buttonTheme", "primary", "sort", sort, "status", status)));
        return jdbc.queryForObject("SELECT id FROM HM_WORKFLOW_BUTTON WHERE button_code = ?", Long.class, code);
    }

    /**
     * Follows the same pattern for categories. parentId may be null for a top-level category, and
     * the id is found by the unique category_code.
     */
    private Long saveCategory(String code, String name, Long parentId, int status, int sort) throws Exception {
        data("1001", json(post("/category"), map("categoryCode", code, "categoryName", name, "parentId", parentId, "status", status, "sort", sort)));
        return jdbc.queryForObject("SELECT id FROM HM_WORKFLOW_CATEGORY WHERE category_code = ?", Long.class, code);
    }

    @Test
    void addButtonRequiresCodeAndNameAndKeepsThemUnique() throws Exception {
        addButton("pass", "通过", 1, 1);
        // The first request repeats only the code, the second only the name, so each uniqueness
        // rule is seen on its own; the third leaves the name out entirely.
        assertEquals("按钮编码已存在，请核实！", result("1001", json(post("/buttons/add"), map("buttonCode", "pass", "buttonName", "同意"))).getStr("msg"));
        assertEquals("按钮名称已存在，请核实！", result("1001", json(post("/buttons/add"), map("buttonCode", "agree", "buttonName", "通过"))).getStr("msg"));
        assertEquals("按钮名称不能为空", result("1001", json(post("/buttons/add"), map("buttonCode", "x"))).getStr("msg"));
    }

    @Test
    void updateButtonAllowsItsOwnCodeOnly() throws Exception {
        Long pass = addButton("pass", "通过", 1, 1);
        addButton("reject", "驳回", 2, 1);
        // Renaming while keeping its own code succeeds, so the uniqueness check does not count the
        // row being updated; taking the other button's code is refused.
        data("1001", json(post("/buttons/updateById"), map("id", pass, "buttonCode", "pass", "buttonName", "同意")));
        assertEquals("同意", ((JSONObject) data("1001", get("/buttons/getById").param("id", pass.toString()))).getStr("buttonName"));
        assertEquals("按钮编码已存在，请核实！", result("1001", json(post("/buttons/updateById"), map("id", pass, "buttonCode", "reject", "buttonName", "同意"))).getStr("msg"));
        // An update with no id in the body is refused with the primary-key message.
        assertEquals("主键不能为空，请核实！", result("1001", json(post("/buttons/updateById"), map("buttonCode", "x", "buttonName", "y"))).getStr("msg"));
    }

    @Test
    void buttonListsFilterAndOrder() throws Exception {
        addButton("pass", "通过", 1, 1);
        addButton("reject", "驳回", 3, 1);
        Long back = addButton("back", "退回", 2, 0);
        // With sorts pass 1, back 2 and reject 3, the unfiltered getList returns reject, back,
        // pass. That is descending sort order, with the disabled back included.
        assertEquals(List.of("reject", "back", "pass"), codes((JSONArray) data("1001", json(post("/buttons/getList"), map()))));
        // The name filter matches by containment, so 退 finds 退回 but not 驳回; status 0 keeps only
        // the disabled button.
        assertEquals(List.of("back"), codes((JSONArray) data("1001", json(post("/buttons/getList"), map("buttonName", "退", "status", 0)))));
        // The GET list with status 1 returns only enabled buttons, in ascending sort order, the
        // reverse of getList.
        assertEquals(List.of("pass", "reject"), codes((JSONArray) data("1001", get("/buttons").param("status", "1"))));
        // Enabling back raises the enabled count from two to three, and disabling it brings the
        // count back to two.
        data("1001", post("/buttons/{id}/enable", back));
        assertEquals(3, ((JSONArray) data("1001", get("/buttons").param("status", "1"))).size());
        data("1001", post("/buttons/{id}/disable", back));
        assertEquals(2, ((JSONArray) data("1001", get("/buttons").param("status", "1"))).size());
    }

    @Test
    void deleteButtonRefusesAnUnknownId() throws Exception {
        Long pass = addButton("pass", "通过", 1, 1);
        // Id 1 is expected to match no button, so the delete fails with the empty-instance
        // message. The pass row stays in place until its own id is deleted.
        assertEquals("获取实例不能为空，请核实！", result("1001", get("/buttons/deleteById").param("id", "1")).getStr("msg"));
        data("1001", get("/buttons/deleteById").param("id", pass.toString()));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM HM_WORKFLOW_BUTTON", Integer.class));
    }

    @Test
    void saveAndUpdateCategory() throws Exception {
        Long hr = saveCategory("hr", "人事", null, 1, 1);
        // Duplicate codes are refused on create, and a category with no code is refused with its
        // own message.
        assertEquals("添加失败！分类编码已存在。", result("1001", json(post("/category"), map("categoryCode", "hr", "categoryName", "人事2"))).getStr("msg"));
        assertEquals("分类编码不能为空", result("1001", json(post("/category"), map("categoryName", "无编码"))).getStr("msg"));
        // Updates go through PUT with the id in the body, and the row's own code is accepted
        // again.
        data("1001", json(MockMvcRequestBuilders.put("/category"), map("id", hr, "categoryCode", "hr", "categoryName", "人事管理", "status", 1)));
        assertEquals("人事管理", ((JSONObject) data("1001", get("/category/{id}", hr))).getStr("categoryName"));
    }

    @Test
    void getInfoByCodeFindsEnabledCategoriesOnly() throws Exception {
        Long hr = saveCategory("hr", "人事", null, 1, 1);
        assertEquals("人事", ((JSONObject) data("1001", get("/category/getInfoByCode").param("categoryCode", "hr"))).getStr("categoryName"));
        data("1001", post("/category/{id}/disable", hr));
        // A disabled category is not found by code. The call still succeeds, but the returned
        // object has no categoryName, so getStr yields null.
        assertNull(((JSONObject) data("1001", get("/category/getInfoByCode").param("categoryCode", "hr"))).getStr("categoryName"));
        data("1001", post("/category/{id}/enable", hr));
        assertEquals(1, ((JSONObject) data("1001", get("/category/{id}", hr))).getInt("status"));
    }

    @Test
    void listPageFiltersAndPages() throws Exception {
        saveCategory("hr", "人事", null, 1, 1);
        saveCategory("fin", "财务", null, 1, 2);
        saveCategory("fin-pay", "财务付款", null, 1, 3);
        // The filter 财务 matches both 财务 and 财务付款 by containment, so total is 2 while limit 1 puts
        // only one row in list.
        JSONObject page = (JSONObject) data("1001", json(post("/category/listPage"), map("page", 1, "limit", 1, "categoryName", "财务")));
        assertEquals(2, page.getInt("total"));
        assertEquals(1, page.getJSONArray("list").size());
        JSONObject byCode = (JSONObject) data("1001", json(post("/category/listPage"), map("page", 1, "limit", 10, "categoryCode", "hr")));
        assertEquals("人事", byCode.getJSONArray("list").getJSONObject(0).getStr("categoryName"));
    }

    @Test
    void listNestsCategoriesUnderTheirParent() throws Exception {
        Long fin = saveCategory("fin", "财务", null, 1, 2);
        saveCategory("hr", "人事", null, 1, 1);
        saveCategory("fin-pay", "付款", fin, 1, 3);
        JSONArray tree = (JSONArray) data("1001", get("/category/list"));
        // Top-level categories come out by ascending sort: hr (1) before fin (2). fin-pay, whose
        // parentId is fin, appears only inside fin's children.
        assertEquals(List.of("hr", "fin"), tree.stream().map(c -> ((JSONObject) c).getStr("categoryCode")).collect(Collectors.toList()));
        assertEquals("fin-pay", tree.getJSONObject(1).getJSONArray("children").getJSONObject(0).getStr("categoryCode"));
    }

    @Test
    void deleteCategoryIsRefusedWhileEnabledOrWithChildren() throws Exception {
        Long fin = saveCategory("fin", "财务", null, 1, 1);
        Long pay = saveCategory("fin-pay", "付款", fin, 0, 2);
        // A category can be deleted only when it is disabled and has no children. fin is refused
        // while enabled, and refused again once disabled because fin-pay still points to it. It is
        // deleted only after the disabled child is removed first.
        assertEquals("删除失败！请先禁用分类或删除子分类。", result("1001", MockMvcRequestBuilders.delete("/category/{id}", fin)).getStr("msg"));
        data("1001", post("/category/{id}/disable", fin));
        assertEquals("删除失败！请先禁用分类或删除子分类。", result("1001", MockMvcRequestBuilders.delete("/category/{id}", fin)).getStr("msg"));
        data("1001", MockMvcRequestBuilders.delete("/category/{id}", pay));
        data("1001", MockMvcRequestBuilders.delete("/category/{id}", fin));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM HM_WORKFLOW_CATEGORY", Integer.class));
    }

    @Test
    void definitionsInstancesAndTasksShowTheCategoryName() throws Exception {
        saveCategory("hr", "人事", null, 1, 1);
        deployExample();
        String instanceId = start("1001", "CAT-1", 1);
        JSONObject definitions = (JSONObject) data("1001", json(post("/process-definition/definitionPage"), map()));
        // deployExample deploys a process whose category is hr. The definition page, instance page
        // and task page each resolve that code to the saved name 人事.
        assertEquals("人事", definitions.getJSONArray("list").getJSONObject(0).getStr("categoryName"));
        JSONObject instances = (JSONObject) data("1001", json(post("/processInstanceInf/instancePage"), map("page", 1, "limit", 10)));
        assertEquals("人事", instances.getJSONArray("list").getJSONObject(0).getStr("categoryName"));
        JSONObject tasks = (JSONObject) data("1001", json(post("/task/taskPage"), map("page", 1, "limit", 10, "businessKey", "CAT-1")));
        assertEquals("人事", tasks.getJSONArray("list").getJSONObject(0).getStr("categoryName"));
        // The task row also carries the id of its instance, which matches the id start returned.
        assertEquals(instanceId, tasks.getJSONArray("list").getJSONObject(0).getStr("processInstanceId"));
    }

    /**
     * Pulls buttonCode from each entry so that list order can be compared directly.
     */
    private static List<String> codes(JSONArray buttons) {
        return buttons.stream().map(b -> ((JSONObject) b).getStr("buttonCode")).collect(Collectors.toList());
    }
}
