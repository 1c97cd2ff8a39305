/*
 * Calls the /comm endpoints for the user directory, the roles, the role members and the workflow
 * callback. The directory they run against has five users and three roles. User and role lists are
 * paged by pageNum and pageSize and filtered by name fragments. The callback test checks the
 * refusals for a blank event and a missing instance id, then sends a body that passes both checks.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class WorkflowCommTest extends ApiTestSupport {

    @Test
    void findUserListPagesAndFiltersTheDirectory() throws Exception {
        // Page 2 with size 2 holds the third and fourth users by id.
        JSONObject page = (JSONObject) data("1001", get("/comm/findUserList").param("pageNum", "2").param("pageSize", "2"));
        assertEquals(5, page.getInt("total"));
        assertEquals(List.of("1003", "1004"), ids(page.getJSONArray("list")));
        // The filter is a fragment that contains a space and must still match the full name.
        JSONObject spaced = (JSONObject) data("1001", get("/comm/findUserList").param("pageNum", "1").param("pageSize", "10").param("userName", "Anna S"));
        assertEquals("Anna Smith", spaced.getJSONArray("list").getJSONObject(0).getStr("userName"));
        // A single Chinese character matches only user 1002.
        JSONObject chinese = (JSONObject) data("1001", get("/comm/findUserList").param("pageNum", "1").param("pageSize", "10").param("userName", "李"));
        assertEquals(List.of("1002"), ids(chinese.getJSONArray("list")));
    }

    @Test
    void findRoleListPagesAndFiltersRoles() throws Exception {
        JSONObject all = (JSONObject) data("1001", get("/comm/findRoleList").param("pageNum", "1").param("pageSize", "2"));
        assertEquals(3, all.getInt("total"));
        assertEquals(2, all.getJSONArray("list").size());
        JSONObject finance = (JSONObject) data("1001", get("/comm/findRoleList").param("pageNum", "1").param("pageSize", "10").param("roleName", "财务"));
        // The role name filter matches the finance role, whose code is checked.
        assertEquals("finance", finance.getJSONArray("list").getJSONObject(0).getStr("roleCode"));
    }

    @Test
    void findUserByRoleIdListsTheMembers() throws Exception {
        // Role r1 has users 1001 and 1003, in that order.
        assertEquals(List.of("1001", "1003"), ids((JSONArray) data("1001", get("/comm/findUserByRoleId").param("roleId", "r1"))));
    }

    @Test
    void workflowCallBackChecksTheEvent() throws Exception {
        // An event that is only a space counts as empty.
        JSONObject blank = result("1001", json(post("/comm/workflowCallBack"), map("event", " ", "body", map())));
        assertEquals("事件标识不能为空，请核实!", blank.getStr("msg"));
        // With the event set but no processInstanceId in the body, the check on the instance id
        // refuses the call.
        JSONObject missing = result("1001", json(post("/comm/workflowCallBack"),
                map("event", "TASK_CREATED", "body", map("eventName", "TASK_CREATED", "processDefinitionId", "leave:1:1"))));
        assertEquals("流程实例ID不能为空，请核实", missing.getStr("msg"));
        // With the instance id added, the same callback is accepted.
        data("1001", json(post("/comm/workflowCallBack"), map("event", "TASK_CREATED",
                "body", map("eventName", "TASK_CREATED", "processDefinitionId", "leave:1:1", "processInstanceId", "42"))));
    }

    private static List<String> ids(JSONArray rows) {
        // A null list fails as an assertion here instead of as a NullPointerException in the
        // stream.
        assertTrue(rows != null);
        return rows.stream().map(row -> ((JSONObject) row).getStr("id")).collect(Collectors.toList());
    }
}
