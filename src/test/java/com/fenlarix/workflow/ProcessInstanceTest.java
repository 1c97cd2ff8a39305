/*
 * Runs the example leave process end to end through the instance endpoints. Engine state is
 * checked through RuntimeService, HistoryService and TaskService, together with the undo rows
 * returned by undoRows and the callbacks the process sends. Starting completes the submit task for
 * the starter and moves on to manager. After manager, the instance goes to finance with candidate
 * users when the last start argument is 1, or to hr with a role when it is 5; variables set later
 * can change both the route and the assignee. Callbacks arrive after the requests return, so
 * awaitCallback polls a log file and failed callbacks are polled for in HM_SYN_EXPLOG.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ProcessInstanceTest extends ApiTestSupport {

    /**
     * A relative path, resolved against the working directory of the test run. Each line of the
     * file is searched as plain text.
     */
    private static final Path CALLBACK_LOG = Paths.get("stubs/callbacks.log");

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private HistoryService historyService;

    /** Waits for the stand-in to have logged the callback of an event of an instance. */
    private static void awaitCallback(String event, String instanceId) throws Exception {
        // Up to 100 checks, 100 ms apart, give a callback about ten seconds to appear before the
        // test fails.
        for (int i = 0; i < 100; i++) {
            if (Files.exists(CALLBACK_LOG) && Files.readAllLines(CALLBACK_LOG, StandardCharsets.UTF_8).stream()
                    .anyMatch(line -> line.contains("\"event\":\"" + event + "\"") && line.contains(instanceId))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + event + " callback for " + instanceId);
    }

    private static boolean hasUndo(List<Map<String, Object>> rows, String userId, Integer userType, Object taskName) {
        // Objects.equals lets a null taskName match only rows whose task_name is null, as in the
        // process-level copy row.
        return rows.stream().anyMatch(r -> userId.equals(r.get("user_id")) && java.util.Objects.equals(userType, r.get("user_type"))
                && java.util.Objects.equals(taskName, r.get("task_name")));
    }

    @Test
    void startCompletesTheStarterTaskAndAssignsTheNextOne() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-START", 5);
        HistoricTaskInstance submit = historyService.createHistoricTaskInstanceQuery().processInstanceId(instanceId)
                .taskDefinitionKey("submit").includeTaskLocalVariables().singleResult();
        // The starter task is completed during the start itself, by the starter, with
        // approveStatus 1 stored as a task-local variable.
        assertEquals(1, submit.getTaskLocalVariables().get("approveStatus"));
        assertEquals("1001", submit.getAssignee());
        // The manager task goes to the same user 1001 here.
        assertEquals("1001", currentTask(instanceId).getAssignee());
        // In these rows user_type 0 goes with the assignee, 2 with copies, and 1 with candidates,
        // as the next test shows.
        List<Map<String, Object>> rows = undoRows(instanceId);
        assertTrue(hasUndo(rows, "1001", 0, "经理审批"));
        assertTrue(hasUndo(rows, "1004", 2, null), "default cc of the process");
        assertTrue(hasUndo(rows, "1005", 2, "经理审批"), "cc of the manager task");
        awaitCallback("PROCESS_STARTED", instanceId);
        awaitCallback("TASK_CREATED", instanceId);
        // Reusing the business key PI-START starts a second, independent instance that also
        // reaches manager.
        String again = start("1001", "PI-START", 5);
        assertEquals("manager", currentTask(again).getTaskDefinitionKey(), "a business key in use does not stop the next start");
    }

    @Test
    void tasksGoToCandidatesAndRoleMembers() throws Exception {
        deployExample();
        String shortLeave = start("1001", "PI-CAND", 1);
        // With start argument 1, approving manager leads to finance. That task is offered to
        // candidates 1002 and 1003, each with its own type-1 undo row.
        approve("1001", shortLeave);
        Set<String> candidates = taskService.getIdentityLinksForTask(currentTask(shortLeave).getId()).stream()
                .map(l -> l.getUserId()).collect(Collectors.toSet());
        assertEquals(Set.of("1002", "1003"), candidates);
        assertTrue(hasUndo(undoRows(shortLeave), "1002", 1, "财务审批") && hasUndo(undoRows(shortLeave), "1003", 1, "财务审批"));
        // With argument 5 the instance goes to hr instead. That task is offered to group r3, and
        // undo rows are created for its members 1004 and 1005.
        String longLeave = start("1001", "PI-ROLE", 5);
        approve("1001", longLeave);
        assertEquals("r3", taskService.getIdentityLinksForTask(currentTask(longLeave).getId()).get(0).getGroupId());
        assertTrue(hasUndo(undoRows(longLeave), "1004", 1, "人事审批") && hasUndo(undoRows(longLeave), "1005", 1, "人事审批"));
        // Approving manager sends TASK_COMPLETED for this instance.
        awaitCallback("TASK_COMPLETED", longLeave);
    }

    @Test
    void startRefusesAFormWithoutBusinessKey() throws Exception {
        deployExample();
        JSONObject result = result("1001", json(post("/processInstanceInf/startProcessInstance"),
                map("processDefinitionKey", "leave", "processInstanceName", "请假", "businessKey", " ")));
        assertEquals("业务KEY不能为空", result.getStr("msg"));
        assertEquals(0, runtimeService.createProcessInstanceQuery().count());
    }

    @Test
    void aFailedCallbackIsRecorded() throws Exception {
        // Points the callback at port 1 on localhost so the call fails. The failure should leave a
        // row in HM_SYN_EXPLOG whose biz_param is the event and URL joined by >>>.
        String xml = new String(exampleProcess(), StandardCharsets.UTF_8).replace("http://localhost:8090/callback", "http://localhost:1/callback");
        data("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml", xml.getBytes(StandardCharsets.UTF_8))));
        start("1001", "PI-FAIL", 1);
        // The log row is written asynchronously, so it is polled for with the same ten-second
        // limit as awaitCallback.
        for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM HM_SYN_EXPLOG WHERE biz_param = ?", Integer.class,
                "PROCESS_STARTED>>>http://localhost:1/callback") == 0; i++) {
            Thread.sleep(100);
        }
        // queryForMap requires exactly one row, so a missing or duplicated log entry fails here.
        // content must include the business key of the failed start.
        Map<String, Object> log = jdbc.queryForMap("SELECT * FROM HM_SYN_EXPLOG WHERE biz_param = ?", "PROCESS_STARTED>>>http://localhost:1/callback");
        assertEquals(1, log.get("module_type"));
        assertTrue(((String) log.get("content")).contains("PI-FAIL"));
    }

    @Test
    void runningInstanceListsFilterAndPage() throws Exception {
        deployExample();
        start("1001", "PI-L1", 1);
        start("1002", "PI-L2", 1);
        // There are two running instances of leave, so total is 2 while limit 1 returns one row.
        JSONObject page = (JSONObject) data("1001", get("/processInstanceInf/page").param("page", "1").param("limit", "1").param("processDefinitionKey", "leave"));
        assertEquals(2, page.getInt("total"));
        assertEquals(1, page.getJSONArray("list").size());
        // startUserId narrows the page to the instance started by 1002, whose current task name is
        // reported as currentTaskAlias.
        JSONObject byStarter = (JSONObject) data("1001", get("/processInstanceInf/page").param("startUserId", "1002"));
        assertEquals("PI-L2", byStarter.getJSONArray("list").getJSONObject(0).getStr("businessKey"));
        assertEquals("经理审批", byStarter.getJSONArray("list").getJSONObject(0).getStr("currentTaskAlias"));
        // The POST page combines the category, instance name, business key and definition name
        // filters. Its assignee is that of the current manager task, 1001.
        JSONObject instancePage = (JSONObject) data("1001", json(post("/processInstanceInf/instancePage"),
                map("page", 1, "limit", 10, "category", "hr", "processInstanceName", "L1", "businessKey", "PI-L1", "processDefinitionName", "请假申请")));
        assertEquals(1, instancePage.getInt("total"));
        assertEquals("1001", instancePage.getJSONArray("list").getJSONObject(0).getStr("assignee"));
    }

    @Test
    void finishedInstanceListsFilterAndPage() throws Exception {
        deployExample();
        // PI-F1 is finished by approving manager as 1001 and finance as candidate 1002. PI-F2
        // stays running, so the historic page counts one instance.
        String done = start("1001", "PI-F1", 1);
        approve("1001", done);
        approve("1002", done);
        start("1001", "PI-F2", 1);
        JSONObject historic = (JSONObject) data("1001", get("/processInstanceInf/historicPage").param("page", "1").param("limit", "10").param("processKey", "leave"));
        assertEquals(1, historic.getInt("total"));
        // startUserName is the display name of starter 1001.
        assertEquals("张三", historic.getJSONArray("list").getJSONObject(0).getStr("startUserName"));
        JSONObject finished = (JSONObject) data("1001", json(post("/processInstanceInf/instanceFinishedPage"),
                map("page", 1, "limit", 10, "startUserId", "1001", "businessKey", "PI-F1")));
        assertEquals(1, finished.getInt("total"));
        assertEquals(done, finished.getJSONArray("list").getJSONObject(0).getStr("id"));
        // Finishing the instance sends PROCESS_COMPLETED.
        awaitCallback("PROCESS_COMPLETED", done);
    }

    @Test
    void instanceDetails() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-D", 5);
        JSONObject info = (JSONObject) data("1001", get("/processInstanceInf/{id}", instanceId).param("includeVariables", "true"));
        // After a start with argument 5, history holds two tasks, the completed submit and the
        // running manager, and the current task is manager.
        assertEquals(2, info.getJSONArray("historyTaskList").size());
        assertEquals("manager", info.getJSONObject("currentTask").getStr("taskKey"));
        JSONObject runtime = (JSONObject) data("1001", get("/processInstanceInf/runtime/{id}", instanceId));
        // The runtime view lights only the active manager node and returns the BPMN XML, which
        // contains the gateway daysGateway.
        assertEquals(List.of("manager"), runtime.getJSONArray("activeLightedActivities").toList(String.class));
        assertTrue(runtime.getStr("xmlData").contains("daysGateway"));
        assertEquals("经理审批", ((JSONObject) data("1001", get("/processInstanceInf/getCurrentTask").param("processInstId", instanceId))).getStr("taskName"));
        JSONObject byKey = (JSONObject) data("1001", get("/processInstanceInf/instanceInfoByKey").param("processDefinitionKey", "leave").param("businessKey", "PI-D"));
        assertEquals(instanceId, byKey.getStr("id"));
        assertEquals("leave", ((JSONObject) data("1001", get("/processInstanceInf/getDefinitions/{id}", instanceId))).getStr("key"));
        // This endpoint takes a JSON array of instance ids as its body.
        JSONArray tasks = (JSONArray) data("1001", json(post("/processInstanceInf/getTaskInfosByInstanceIds"), List.of(instanceId)));
        assertEquals("manager", tasks.getJSONObject(0).getStr("taskKey"));
        JSONArray done = (JSONArray) data("1001", get("/processInstanceInf/getHistoricActivity").param("instanceId", instanceId));
        // The historic activity list begins with the submit task.
        assertEquals("submit", done.getJSONObject(0).getStr("activityId"));
        // The instance's gateway conditions depend on the single variable days.
        assertEquals(List.of("days"), ((JSONArray) data("1001", get("/processInstanceInf/getGetewayCondition").param("instanceId", instanceId))).toList(String.class));
    }

    /** Whether the image has a red (highlighted) pixel within two pixels of x, y. */
    private static boolean redNear(BufferedImage image, int x, int y) {
        // Scans a 5 by 5 square around x, y, so both coordinates must stay at least two pixels
        // inside the image or getRGB throws.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                Color color = new Color(image.getRGB(x + dx, y + dy), true);
                // Opaque enough, strongly red, and low in green and blue: the highlight colour
                // rather than lines or background.
                if (color.getAlpha() > 100 && color.getRed() > 200 && color.getGreen() < 80 && color.getBlue() < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void diagramsArePng() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-PNG", 1);
        approve("1001", instanceId);
        // Both diagram endpoints are checked the same way, after manager has been approved so that
        // two flows have been taken.
        for (MockHttpServletResponse png : List.of(call("1001", get("/processInstanceInf/{id}/diagram", instanceId)),
                call("1001", get("/processInstanceInf/generateFlowChart").param("processInstanceId", instanceId)))) {
            byte[] bytes = png.getContentAsByteArray();
            // Bytes 1 and 2 are the P and N of the PNG signature.
            assertEquals('P', bytes[1]);
            assertEquals('N', bytes[2]);
            // A PNG ends with the IEND chunk: its 4-byte type is followed by a 4-byte CRC. The
            // type therefore starts 8 bytes from the end only when no bytes trail the image.
            assertEquals("IEND", new String(bytes, bytes.length - 8, 4, StandardCharsets.ISO_8859_1), "nothing follows the image");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            // the taken flows submit -> manager and manager -> gateway of the example's layout
            assertTrue(redNear(image, 220, 130) && redNear(image, 360, 130));
        }
    }

    @Test
    void suspendAndResumeAnInstance() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-S", 1);
        // Suspend and resume are plain GET requests.
        data("1001", get("/processInstanceInf/suspend/{id}", instanceId));
        assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult().isSuspended());
        data("1001", get("/processInstanceInf/run/{id}", instanceId));
        assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult().isSuspended());
    }

    @Test
    void cancelAndEndRemoveTheInstanceAndItsUndoTasks() throws Exception {
        deployExample();
        String cancelled = start("1001", "PI-C", 1);
        String ended = start("1001", "PI-E", 1);
        // cancel and ending both remove the running instance and its undo rows. Only the cancelled
        // instance is checked for the CANCELLED delete reason and its callback.
        data("1001", MockMvcRequestBuilders.delete("/processInstanceInf/cancel/{id}", cancelled));
        data("1001", MockMvcRequestBuilders.delete("/processInstanceInf/ending/{id}", ended));
        assertEquals(0, runtimeService.createProcessInstanceQuery().count());
        assertTrue(undoRows(cancelled).isEmpty() && undoRows(ended).isEmpty());
        assertEquals("CANCELLED", historyService.createHistoricProcessInstanceQuery().processInstanceId(cancelled).singleResult().getDeleteReason());
        awaitCallback("PROCESS_CANCELLED", cancelled);
        // Cancelling an instance that no longer runs is refused with code 10020.
        assertEquals(10020, result("1001", MockMvcRequestBuilders.delete("/processInstanceInf/cancel/{id}", cancelled)).getInt("code"));
    }

    @Test
    void setApproveUsersGivesTheNodeToThatUser() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-AU", 1);
        // A node key in the body becomes the variable key plus Assignee, so finance maps to
        // financeAssignee, while note is stored under its own name.
        data("1001", json(post("/processInstanceInf/setApproveUsers").param("processInstanceId", instanceId), map("finance", "1005", "note", "x")));
        assertEquals("1005", runtimeService.getVariable(instanceId, "financeAssignee"));
        assertEquals("x", runtimeService.getVariable(instanceId, "note"));
        // After a start with argument 1, approving manager then lands on finance, assigned to 1005
        // instead of the candidates.
        approve("1001", instanceId);
        Task finance = currentTask(instanceId);
        assertEquals("1005", finance.getAssignee());
    }

    @Test
    void setProcessVariablesGivesTheNodeToThatUserAndSetsTheRest() throws Exception {
        deployExample();
        String instanceId = start("1001", "PI-PV", 1);
        // days 9 replaces the start value 1, so approving manager routes to hr. The hr key assigns
        // that node to 1003, as setApproveUsers did for finance.
        data("1001", json(post("/processInstanceInf/setProcessVariables").param("processInstanceId", instanceId), map("hr", "1003", "days", 9)));
        approve("1001", instanceId);
        Task hr = currentTask(instanceId);
        assertEquals("hr", hr.getTaskDefinitionKey());
        assertEquals("1003", hr.getAssignee());
    }
}
