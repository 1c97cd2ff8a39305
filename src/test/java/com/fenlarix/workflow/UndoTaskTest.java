/*
 * Exercises the /undo-task endpoints on two kinds of rows: business undos pushed through the API,
 * and rows that running the leave process writes into HM_UNDO_TASK. The tests check the table
 * directly over JDBC or through the page and count endpoints. They also seed the instance and task
 * record tables with SQL to test the starter and assignee pages, which read those tables instead
 * of the undo table.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class UndoTaskTest extends ApiTestSupport {

    /**
     * Every field except the receivers is built from name and senderId, so later queries can find
     * a user's row by name alone.
     */
    private void push(String name, String senderId, String... receivers) throws Exception {
        data(senderId, json(post("/undo-task/pushUndoTask"), map("receiverIds", List.of(receivers), "senderId", senderId,
                "senderName", "发送人" + senderId, "name", name, "businessKey", "BK-" + name, "projectName", "项目" + name,
                "targetUrl", "http://localhost/biz/" + name)));
    }

    private Long undoId(String userId, String name) {
        // queryForObject throws unless exactly one row matches, so each name must be pushed to a
        // user only once per test.
        return jdbc.queryForObject("SELECT id FROM HM_UNDO_TASK WHERE user_id = ? AND name = ?", Long.class, userId, name);
    }

    private JSONObject page(String userId, Object... filters) throws Exception {
        // page=1 and limit=10 go first, then the caller's key/value filters; for example
        // page("1002", "name", "x") builds six entries.
        Object[] body = new Object[filters.length + 4];
        System.arraycopy(new Object[] {"page", 1, "limit", 10}, 0, body, 0, 4);
        System.arraycopy(filters, 0, body, 4, filters.length);
        return (JSONObject) data(userId, json(post("/undo-task/undoTaskPage"), map(body)));
    }

    private static List<String> names(JSONObject page) {
        // Names are sorted so the checks do not depend on the order the server returns.
        return page.getJSONArray("list").stream().map(r -> ((JSONObject) r).getStr("name")).sorted().collect(Collectors.toList());
    }

    @Test
    void pushUndoTaskMakesOneBusinessUndoPerReceiver() throws Exception {
        push("报销", "1001", "1002", "1003");
        List<java.util.Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM HM_UNDO_TASK ORDER BY user_id");
        // The sender gets no row, only each receiver does, and ordering by user_id makes the row
        // indexes fixed.
        assertEquals(List.of("1002", "1003"), rows.stream().map(r -> r.get("user_id")).collect(Collectors.toList()));
        // A pushed business undo is stored with user_type 3, and the sender is recorded as its
        // start user.
        assertEquals(3, rows.get(0).get("user_type"));
        assertEquals("1001", rows.get(0).get("start_user_id"));
        assertEquals("http://localhost/biz/报销", rows.get(1).get("target_url"));
    }

    @Test
    void countsSeparateOpenTasksFromUnreadMessages() throws Exception {
        deployExample();
        start("1001", "U-C", 1);
        // An empty filter body counts all of the caller's rows: the manager 1001 has one open task
        // and no messages.
        JSONObject manager = (JSONObject) data("1001", json(post("/undo-task/undoTaskUndoTaskVo"), map()));
        assertEquals(1, manager.getInt("totalNumber"));
        assertEquals(0, manager.getInt("totalMessages"));
        // 1005 gets a message row from the started leave but no task, and the name filter "U-C"
        // still matches it.
        JSONObject copied = (JSONObject) data("1005", json(post("/undo-task/undoTaskUndoTaskVo"), map("name", "U-C")));
        assertEquals(0, copied.getInt("totalNumber"));
        assertEquals(1, copied.getInt("totalMessages"));
    }

    @Test
    void todoDoneAndInstancesListTheUsersRows() throws Exception {
        deployExample();
        String instanceId = start("1001", "U-L", 1);
        JSONObject todo = (JSONObject) data("1001", get("/undo-task/todo"));
        assertEquals(List.of("经理审批"), todo.getJSONArray("list").stream().map(r -> ((JSONObject) r).getStr("taskName")).collect(Collectors.toList()));
        JSONObject done = (JSONObject) data("1001", get("/undo-task/done").param("page", "1").param("limit", "5"));
        // The submit task is completed at start, so it already shows in 1001's done list.
        assertEquals("提交申请", done.getJSONArray("list").getJSONObject(0).getStr("taskName"));
        JSONObject instances = (JSONObject) data("1001", get("/undo-task/instances"));
        assertEquals(2, instances.getInt("total"));
        assertEquals(instanceId, instances.getJSONArray("list").getJSONObject(0).getStr("processInstanceId"));
        // The new instance puts no task on 1002.
        assertEquals(0, ((JSONObject) data("1002", get("/undo-task/todo"))).getInt("total"));
    }

    @Test
    void undoTaskPageFilters() throws Exception {
        push("报销", "1001", "1002");
        push("采购", "1003", "1002");
        deployExample();
        start("1001", "U-P", 1);
        // The leave started here adds nothing to 1002, so only the two pushes are listed.
        assertEquals(List.of("报销", "采购"), names(page("1002")));
        // The fragment "1003" matches the sender name built by push and the start user, which push
        // sets to the sender.
        assertEquals(List.of("采购"), names(page("1002", "senderName", "1003", "startUserName", "1003", "projectName", "采购")));
        String today = LocalDate.now().toString();
        // A send time with a clock part and a start time with a date only both match rows created
        // today; a date in 2000 matches none.
        assertEquals(2, page("1002", "sendTime", today + " 08:00:00", "startTime", today).getInt("total"));
        assertEquals(0, page("1002", "sendTime", "2000-01-01").getInt("total"));
        // dataType 1 with msgStatus 0 selects unread messages; the leave's row is named from the
        // business key.
        assertEquals(List.of("请假U-P"), names(page("1005", "dataType", 1, "msgStatus", 0)));
        assertEquals(List.of("请假U-P"), names(page("1001", "dataType", 0, "status", 0, "name", "U-P")));
        // dataType 0 with open status finds 1001's task, while dataType 1 finds no message for
        // 1001.
        assertEquals(0, page("1001", "dataType", 1).getInt("total"));
    }

    @Test
    void changeMsgStatusResolveAndDelete() throws Exception {
        push("报销", "1001", "1002");
        Long id = undoId("1002", "报销");
        data("1002", get("/undo-task/changeMsgStatusById").param("id", id.toString()));
        assertEquals(1, jdbc.queryForObject("SELECT msg_status FROM HM_UNDO_TASK WHERE id = ?", Integer.class, id));
        // The row is set back to open so that the resolve calls below have a status to change.
        jdbc.update("UPDATE HM_UNDO_TASK SET status = 0 WHERE id = ?", id);
        // 1003 does not own the row, so resolving leaves status 0; the owner's call then sets it
        // to 1.
        data("1003", post("/undo-task/{id}/resolve", id));
        assertEquals(0, jdbc.queryForObject("SELECT status FROM HM_UNDO_TASK WHERE id = ?", Integer.class, id));
        data("1002", post("/undo-task/{id}/resolve", id));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM HM_UNDO_TASK WHERE id = ?", Integer.class, id));
        data("1002", MockMvcRequestBuilders.delete("/undo-task/{id}", id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM HM_UNDO_TASK", Integer.class));
    }

    @Test
    void cancelRemovesByInstanceOrTaskAndUsers() throws Exception {
        deployExample();
        String instanceId = start("1001", "U-X", 1);
        String taskId = currentTask(instanceId).getId();
        JSONObject refused = result("1001", json(MockMvcRequestBuilders.delete("/undo-task/cancel"), map("userIds", List.of("1001"))));
        // A cancel with only user ids is refused, because either an instance id or a task id is
        // required.
        assertEquals("取消代办失败！流程实例ID和任务ID不能同时为空。", refused.getStr("msg"));
        JSONObject byTask = result("1001", json(MockMvcRequestBuilders.delete("/undo-task/cancel"), map("taskId", taskId, "userIds", List.of("1005"))));
        // Cancelling by task and the user list [1005] removes exactly one row.
        assertEquals("共计取消1条代办记录！", byTask.getStr("msg"));
        // The remaining rows are counted first, because the reply to the cancel by instance
        // reports how many it removed.
        int left = undoRows(instanceId).size();
        JSONObject byInstance = result("1001", json(MockMvcRequestBuilders.delete("/undo-task/cancel"), map("processInstanceId", instanceId)));
        assertEquals("共计取消" + left + "条代办记录！", byInstance.getStr("msg"));
        assertEquals(0, undoRows(instanceId).size());
    }

    @Test
    void starterAndAssigneePagesReadTheRecordTables() throws Exception {
        // These rows go straight into the record tables; p3 belongs to another starter and must
        // not show up for 1001.
        jdbc.update("INSERT INTO HM_WORKFLOW_INSTANCES (id, process_instance_id, starter, start_date) VALUES (1, 'p1', '1001', '2026-01-01'),"
                + " (2, 'p2', '1001', '2026-02-01'), (3, 'p3', '1002', '2026-03-01')");
        jdbc.update("INSERT INTO HM_WORKFLOW_TASKS (id, task_id, assignee, is_complete, create_date) VALUES (1, 't1', '1001', 1, '2026-01-01'),"
                + " (2, 't2', '1001', 0, '2026-02-01'), (3, 't3', '1001', 1, '2026-03-01')");
        JSONObject started = (JSONObject) data("1001", json(post("/undo-task/starterPage"), map("page", 1, "limit", 1, "starter", "1001")));
        assertEquals(2, started.getInt("total"));
        // With limit 1 and two matches, the first row is p2, the later start date, so the list
        // runs newest first.
        assertEquals("p2", started.getJSONArray("list").getJSONObject(0).getStr("processInstanceId"));
        JSONArray done = ((JSONObject) data("1001", json(post("/undo-task/assigneePage"), map("page", 1, "limit", 10, "assignee", "1001")))).getJSONArray("list");
        // Only completed tasks are listed (t2 has is_complete 0), newest first, so t3 comes before
        // t1.
        assertEquals(List.of("t3", "t1"), done.stream().map(r -> ((JSONObject) r).getStr("taskId")).collect(Collectors.toList()));
    }
}
