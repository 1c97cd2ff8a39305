/*
 * Drives the /task endpoints against the leave example process and checks the engine directly
 * through RuntimeService, HistoryService and TaskService, and the undo table through JDBC. Each
 * test deploys a process, starts requests as 1001 and moves them through the nodes. A one-day
 * leave goes from the manager task (assigned to 1001) to finance (candidates 1002 and 1003). A
 * five-day leave goes to hr (group r3, where 1004 acts). Several tests check the task-local
 * approveStatus each action writes: 1 passed, 0 not passed, 2 jump, 3 withdraw, 4 force end, 5
 * transfer. Two tests upload edited copies of the process XML to check other gateway and node
 * types.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class TaskTest extends ApiTestSupport {

    @Autowired
    private RuntimeService runtimeService;

    /**
     * History is used because once a task completes, its local variables are no longer reachable
     * on a runtime task.
     */
    @Autowired
    private HistoryService historyService;

    private Map<String, Object> localVariables(String taskId) {
        // Without includeTaskLocalVariables the returned map would not hold the local variables;
        // singleResult expects exactly one task with this id.
        HistoricTaskInstance task = historyService.createHistoricTaskInstanceQuery().taskId(taskId).includeTaskLocalVariables().singleResult();
        return task.getTaskLocalVariables();
    }

    private String lastComment(String taskId) {
        // Only comments of type "comment" are read, and get(0) throws if the task has none, so
        // call this only after an action that writes a comment.
        return taskService.getTaskComments(taskId, "comment").get(0).getFullMessage();
    }

    /** Starts a short leave and approves it as the manager: the finance task has candidates 1002 and 1003. */
    private String atFinance(String businessKey) throws Exception {
        // The third argument is the leave days. With 1 day the manager's approval takes the branch
        // to finance rather than hr.
        String instanceId = start("1001", businessKey, 1);
        approve("1001", instanceId);
        return instanceId;
    }

    /**
     * Counts open rows (status 0) of user types 0 or 1 for this task and user; the tests use it to
     * see who the undo table says holds the task now.
     */
    private long openUndo(String taskId, String userId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM HM_UNDO_TASK WHERE task_id = ? AND user_id = ? AND status = 0 AND user_type IN (0, 1)",
                Long.class, taskId, userId);
    }

    @Test
    void pageListsTasksWithFilters() throws Exception {
        deployExample();
        start("1001", "T-P1", 1);
        start("1002", "T-P2", 1);
        // Every filter is a fragment: "lea" of the key, part of the manager task name, and "100"
        // of the assignee. Both manager tasks match, so total is 2 while the page of limit 1 holds
        // one row.
        JSONObject page = (JSONObject) data("1001", get("/task/page").param("page", "1").param("limit", "1")
                .param("processDefinitionKey", "lea").param("taskName", "经理").param("assignee", "100"));
        assertEquals(2, page.getInt("total"));
        assertEquals(1, page.getJSONArray("list").size());
        // The fragment "P2" matches only the second business key.
        JSONObject byKey = (JSONObject) data("1001", get("/task/page").param("businessKey", "P2"));
        assertEquals("T-P2", byKey.getJSONArray("list").getJSONObject(0).getStr("businessKey"));
    }

    @Test
    void taskPageFiltersByCandidatesAndRefusesMixedFilters() throws Exception {
        deployExample();
        atFinance("T-TP1");
        // Five days sends this instance to hr after approval, so one instance waits at finance and
        // the other at hr.
        String longLeave = start("1001", "T-TP2", 5);
        approve("1001", longLeave);
        // Only the finance task lists 1002 as a candidate user; the hr task is offered to a group.
        JSONObject byUser = (JSONObject) data("1002", json(post("/task/taskPage"), map("page", 1, "limit", 10, "candidateUser", "1002")));
        assertEquals(1, byUser.getInt("total"));
        assertEquals("财务审批", byUser.getJSONArray("list").getJSONObject(0).getStr("taskName"));
        JSONObject byGroup = (JSONObject) data("1004", json(post("/task/taskPage"), map("page", 1, "limit", 10, "candidateGroup", "r3", "category", "hr")));
        assertEquals("r3", byGroup.getJSONArray("list").getJSONObject(0).getStr("candidateGroups"));
        // An assignee filter combined with a candidate filter is refused. result returns the whole
        // body so that the msg can be read.
        JSONObject mixed = result("1001", json(post("/task/taskPage"), map("page", 1, "limit", 10, "assignee", "1001", "candidateUser", "1002")));
        assertEquals("存在执行人入参，候选人和候选组入参要求为空值请核实!", mixed.getStr("msg"));
    }

    @Test
    void taskInfoHasCommentsAndVariables() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-I", 1);
        String taskId = currentTask(instanceId).getId();
        // The comment is added straight through TaskService; the info endpoint must return it
        // together with the process variable days set at start.
        taskService.addComment(taskId, instanceId, "请尽快审批");
        JSONObject info = (JSONObject) data("1001", get("/task/{id}", taskId));
        assertEquals("请尽快审批", info.getJSONArray("comments").getJSONObject(0).getStr("fullMessage"));
        assertEquals(1, info.getJSONObject("processVariables").getInt("days"));
    }

    @Test
    void taskInfosByTaskIdDescribeTheNodeAndTheNextOne() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-N", 5);
        String managerTask = currentTask(instanceId).getId();
        // For a five-day leave the next node after the manager is hr, so nextTaskAttributes
        // describes hr.
        JSONObject manager = (JSONObject) data("1001", get("/task/getTaskInfosByTaskId/{id}", managerTask));
        assertEquals("通过", manager.getJSONArray("buttons").getJSONObject(0).getStr("buttonName"));
        assertEquals("leaveForm", manager.getJSONObject("taskAttributes").getStr("dynamicFormKey"));
        assertEquals("3", manager.getJSONObject("nextTaskAttributes").getStr("assignType"), "days > 3 leads to hr");
        assertEquals(false, manager.getBool("isStarterNode"));
        assertEquals(false, manager.getBool("isEndTaskNode"));
        assertEquals(true, manager.getBool("isHaveCcToUser"));
        approve("1001", instanceId);
        // hr is the last user task before the end, so its info is flagged as the end task node.
        JSONObject hr = (JSONObject) data("1004", get("/task/getTaskInfosByTaskId/{id}", currentTask(instanceId).getId()));
        assertEquals(true, hr.getBool("isEndTaskNode"));
        // The manager task is completed by now; the endpoint still answers for it with its name
        // and business key.
        JSONObject finished = (JSONObject) data("1001", get("/task/getTaskInfosByTaskId/{id}", managerTask));
        assertEquals("经理审批", finished.getStr("taskName"));
        assertEquals("T-N", finished.getStr("businessKey"));
    }

    @Test
    void approveTaskPassedRecordsCommentFormDataCcAndNextApprover() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-A", 1);
        String taskId = currentTask(instanceId).getId();
        // taskCctoId is a comma-separated list that yields one cc row (user_type 2) per id.
        // nextApprover puts 1004 directly on the finance task instead of leaving it with the
        // candidates.
        data("1001", json(post("/task/approveTask"), map("taskId", taskId, "businessStatus", "PASSED", "comment", "同意",
                "formData", map("reason", "年假"), "taskCctoId", "1002,1003", "nextApprover", "1004")));
        assertEquals(1, localVariables(taskId).get("approveStatus"));
        assertEquals("同意", taskService.getTaskComments(taskId).get(0).getFullMessage());
        assertEquals(Map.of("reason", "年假"), runtimeService.getVariable(instanceId, "formData"));
        assertEquals(2L, jdbc.queryForObject("SELECT COUNT(*) FROM HM_UNDO_TASK WHERE task_id = ? AND user_type = 2 AND user_id IN ('1002', '1003')", Long.class, taskId));
        // The approver's own undo row for the task is closed with status 1.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM HM_UNDO_TASK WHERE task_id = ? AND user_id = '1001'", Integer.class, taskId));
        // The approver's id is also kept as the process variable managerAssignee, read back here
        // as a number.
        assertEquals(1001L, ((Number) runtimeService.getVariable(instanceId, "managerAssignee")).longValue());
        assertEquals("1004", currentTask(instanceId).getAssignee());
    }

    @Test
    void approveTaskNotPassedRecordsStatusZero() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-NP", 1);
        String taskId = currentTask(instanceId).getId();
        data("1001", json(post("/task/approveTask"), map("taskId", taskId, "businessStatus", "NOPASSED", "comment", "不同意")));
        assertEquals(0, localVariables(taskId).get("approveStatus"));
        // The task id "x" does not exist, yet the reply is about the missing result, so the
        // businessStatus check runs before any task lookup.
        assertEquals("审批结果不能为空", result("1001", json(post("/task/approveTask"), map("taskId", "x"))).getStr("msg"));
    }

    @Test
    void completeTaskIsForTheAssignee() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-C", 1);
        String taskId = currentTask(instanceId).getId();
        // 1002 is not the assignee, so the call is refused with code 10008 and the task stays at
        // the manager node.
        assertEquals(10008, result("1002", json(post("/task/completeTask"), map("taskId", taskId, "variables", map()))).getInt("code"));
        // Here the variables go to the process scope, and completeTask also writes approveStatus 1
        // there, unlike approveTask, which writes it locally on the task.
        data("1001", json(post("/task/completeTask"), map("taskId", taskId, "comment", "好", "variables", map("amount", 3))));
        assertEquals(1, runtimeService.getVariable(instanceId, "approveStatus"));
        assertEquals(3, runtimeService.getVariable(instanceId, "amount"));
        assertEquals("finance", currentTask(instanceId).getTaskDefinitionKey());
    }

    @Test
    void claimAndUnclaim() throws Exception {
        deployExample();
        String instanceId = atFinance("T-CL");
        String taskId = currentTask(instanceId).getId();
        // 1002 is a finance candidate, so it may claim the task.
        data("1002", post("/task/{id}/claim", taskId));
        assertEquals("1002", currentTask(instanceId).getAssignee());
        // Only the claimer may unclaim: 1003 is refused while 1002 holds the task.
        assertEquals(10008, result("1003", post("/task/{id}/unclaimed", taskId)).getInt("code"));
        data("1002", post("/task/{id}/unclaimed", taskId));
        assertNull(currentTask(instanceId).getAssignee());
    }

    @Test
    void pickupAndReturnGroupTask() throws Exception {
        deployExample();
        String shortLeave = atFinance("T-PU1");
        String financeTask = currentTask(shortLeave).getId();
        // 1004 is not among the finance candidates, so pickup by candidate user is refused.
        assertEquals("该用户非候选人无法拾取此任务，请核实！",
                result("1004", json(post("/task/pickupGroupTask"), map("taskId", financeTask, "candidateUser", "1004"))).getStr("msg"));
        data("1003", json(post("/task/pickupGroupTask"), map("taskId", financeTask, "candidateUser", "1003")));
        assertEquals("1003", currentTask(shortLeave).getAssignee());
        // Returning the task clears both the assignee and the claim time, which puts it back in
        // the candidates' pool.
        data("1003", json(post("/task/returnGroupTask"), map("taskId", financeTask, "assignee", "1003")));
        Task returned = currentTask(shortLeave);
        assertNull(returned.getAssignee());
        assertNull(returned.getClaimTime());

        String longLeave = start("1001", "T-PU2", 5);
        approve("1001", longLeave);
        String hrTask = currentTask(longLeave).getId();
        // The hr task is offered to r3, so naming group r2 is refused even though an assignee is
        // given.
        assertEquals("该用户非候选组无法拾取此任务，请核实！",
                result("1002", json(post("/task/pickupGroupTask"), map("taskId", hrTask, "candidateGroup", "r2", "assignee", "1002"))).getStr("msg"));
        // A group pickup needs an explicit assignee, while a candidate pickup uses candidateUser
        // as the claimant.
        assertEquals("执行人不能为空，请核实！",
                result("1004", json(post("/task/pickupGroupTask"), map("taskId", hrTask, "candidateGroup", "r3"))).getStr("msg"));
        data("1004", json(post("/task/pickupGroupTask"), map("taskId", hrTask, "candidateGroup", "r3", "assignee", "1004")));
        assertEquals("1004", currentTask(longLeave).getAssignee());
    }

    @Test
    void transformTransferAndExamineChangeTheAssignee() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-TR", 1);
        String taskId = currentTask(instanceId).getId();
        // Only the current assignee may hand the task on; the refusal leaves 1001 in place.
        assertEquals(10008, result("1003", post("/task/transform").param("taskId", taskId).param("userId", "1003")).getInt("code"));
        assertEquals("1001", currentTask(instanceId).getAssignee());
        data("1001", post("/task/transform").param("taskId", taskId).param("userId", "1002"));
        assertEquals("1002", currentTask(instanceId).getAssignee());
        // The open undo row moves with the task to the new assignee.
        assertEquals(1, openUndo(taskId, "1002"));
        // 1001 no longer holds the task, and the reply is the same "task instance" message that an
        // unknown id gets at the end of this test.
        assertEquals("任务实例不能为空，请核实！", result("1001", post("/task/taskTransfer").param("taskId", taskId).param("assignee", "1001")).getStr("msg"));
        data("1002", post("/task/taskTransfer").param("taskId", taskId).param("assignee", "1003").param("comment", "转给王五"));
        assertEquals("1003", currentTask(instanceId).getAssignee());
        // A transfer writes approveStatus 5 on the task and stores the given comment.
        assertEquals(5, taskService.getVariableLocal(taskId, "approveStatus"));
        assertEquals("转给王五", lastComment(taskId));
        // taskToExamine moves the task once more, and 1004 then has the open undo row for it.
        data("1003", post("/task/taskToExamine").param("taskId", taskId).param("assignee", "1004").param("comment", "换人审核"));
        assertEquals("1004", currentTask(instanceId).getAssignee());
        assertEquals(1, openUndo(taskId, "1004"));
        assertEquals("任务实例不能为空，请核实！", result("1001", post("/task/taskTransfer").param("taskId", "none").param("assignee", "1")).getStr("msg"));
    }

    @Test
    void delegateAndResolveTask() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-DL", 1);
        String taskId = currentTask(instanceId).getId();
        // Delegation hands the work to 1002 while 1001 stays the owner, so the state becomes
        // PENDING.
        data("1001", post("/task/delegateTask").param("taskId", taskId).param("userId", "1002"));
        Task delegated = currentTask(instanceId);
        assertEquals(DelegationState.PENDING, delegated.getDelegationState());
        assertEquals("1002", delegated.getAssignee());
        // The delegate may not delegate again; that attempt is refused with 10008.
        assertEquals(10008, result("1002", post("/task/delegateTask").param("taskId", taskId).param("userId", "1003")).getInt("code"));
        // Resolving marks the delegation RESOLVED and gives the task back to its owner 1001.
        data("1002", json(post("/task/resolveTask"), map("taskId", taskId, "comment", "已处理")));
        Task resolved = currentTask(instanceId);
        assertEquals(DelegationState.RESOLVED, resolved.getDelegationState());
        assertEquals("1001", resolved.getAssignee());
    }

    @Test
    void jumpBackKeepsTheEarlierHandlerOfTheNode() throws Exception {
        deployExample();
        String instanceId = atFinance("T-J");
        String financeTask = currentTask(instanceId).getId();
        data("1003", post("/task/{id}/claim", financeTask));
        // An unknown target node id comes back as code 500 and leaves the task where it is.
        assertEquals(500, result("1003", get("/task/jump").param("taskId", financeTask).param("sid", "nowhere")).getInt("code"));
        // Jumping back to the manager writes approveStatus 2 and the target node, and adds a
        // suffix to the comment.
        data("1003", get("/task/jump").param("taskId", financeTask).param("sid", "manager").param("comment", "信息不全"));
        assertEquals(2, localVariables(financeTask).get("approveStatus"));
        assertEquals("manager", localVariables(financeTask).get("targetNode"));
        assertEquals("信息不全_驳回跳转节点", lastComment(financeTask));
        Task manager = currentTask(instanceId);
        assertEquals("manager", manager.getTaskDefinitionKey());
        assertEquals("1001", manager.getAssignee());
        approve("1001", instanceId);
        Task financeAgain = currentTask(instanceId);
        // After the second approval the finance task goes straight back to 1003, who had claimed
        // it, instead of to both candidates. Only 1003 gets an open undo row.
        assertEquals("1003", financeAgain.getAssignee());
        assertEquals(1, openUndo(financeAgain.getId(), "1003"));
        assertEquals(0, openUndo(financeAgain.getId(), "1002"));
        approve("1003", instanceId);
        // Approving finance again still ends the instance, so the jump changed no routing after
        // it.
        assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).count(), "finance still leads to the end");
    }

    @Test
    void nextApproverGoesToABranchOfAParallelSplit() throws Exception {
        // replace needs the exact tag text. If it matched nothing the XML would stay exclusive and
        // the two-branch check below would fail.
        String xml = new String(exampleProcess(), StandardCharsets.UTF_8)
                .replace("<exclusiveGateway id=\"daysGateway\" name=\"请假天数\"/>", "<parallelGateway id=\"daysGateway\"/>");
        // The edited XML is uploaded through the deployment endpoint in place of deployExample, so
        // this test runs the parallel variant only.
        data("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml", xml.getBytes(StandardCharsets.UTF_8))));
        String approved = start("1001", "T-PA1", 1);
        data("1001", json(post("/task/approveTask"), map("taskId", currentTask(approved).getId(), "businessStatus", "PASSED",
                "comment", "同意", "nextApprover", "1005")));
        String completed = start("1001", "T-PA2", 1);
        // completeTask takes nextApprover as well, and the loop below checks that both routes
        // behave the same.
        data("1001", json(post("/task/completeTask"), map("taskId", currentTask(completed).getId(), "variables", map(), "nextApprover", "1005")));
        for (String instanceId : List.of(approved, completed)) {
            List<Task> branches = taskService.createTaskQuery().processInstanceId(instanceId).list();
            // With a parallel split both branches are active. nextApprover must land on one of
            // them, so only "any" branch is required to hold 1005.
            assertEquals(2, branches.size());
            assertTrue(branches.stream().anyMatch(t -> "1005".equals(t.getAssignee())), instanceId);
        }
    }

    @Test
    void nextNodeAfterAGatewayMayBeAServiceTask() throws Exception {
        // replaceAll treats $ in the replacement as a group reference, so it is escaped to put a
        // literal ${days} expression into the service task.
        String xml = new String(exampleProcess(), StandardCharsets.UTF_8).replaceAll("<userTask id=\"hr\"[^>]*/>",
                "<serviceTask id=\"hr\" name=\"人事登记\" flowable:expression=\"\\${days}\"/>");
        data("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml", xml.getBytes(StandardCharsets.UTF_8))));
        String instanceId = start("1001", "T-ST", 5);
        JSONObject manager = (JSONObject) data("1001", get("/task/getTaskInfosByTaskId/{id}", currentTask(instanceId).getId()));
        // With five days the gateway leads to the service task instead of a user task, and the
        // manager task is then not flagged as the end task node.
        assertEquals(false, manager.getBool("isEndTaskNode"));
    }

    @Test
    void withdrawReturnsToTheStarterNode() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-W", 1);
        String managerTask = currentTask(instanceId).getId();
        // A withdraw writes approveStatus 3 and a fixed comment, then returns the instance to the
        // submit node, assigned to the starter.
        data("1001", post("/task/taskWithdraw").param("taskId", managerTask));
        assertEquals(3, localVariables(managerTask).get("approveStatus"));
        assertEquals("撤销申请", lastComment(managerTask));
        Task submit = currentTask(instanceId);
        assertEquals("submit", submit.getTaskDefinitionKey());
        assertEquals("1001", submit.getAssignee());
        // The starter's undo row on the withdrawn manager task is closed.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM HM_UNDO_TASK WHERE task_id = ? AND user_id = '1001'", Integer.class, managerTask));
    }

    @Test
    void forceEndFinishesTheProcess() throws Exception {
        deployExample();
        String instanceId = start("1001", "T-FE", 1);
        String managerTask = currentTask(instanceId).getId();
        // A force end writes approveStatus 4 and removes the instance from the runtime.
        data("1001", get("/task/forceEnd/{id}", managerTask));
        assertEquals(4, localVariables(managerTask).get("approveStatus"));
        assertEquals("撤销流程", lastComment(managerTask));
        assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).count());
        // No open undo rows may remain for the ended instance; the rows are put into the message
        // so that any leftovers show on failure.
        List<Map<String, Object>> open = jdbc.queryForList("SELECT * FROM HM_UNDO_TASK WHERE process_instance_id = ? AND status = 0", instanceId);
        assertTrue(open.isEmpty(), open.toString());
    }
}
