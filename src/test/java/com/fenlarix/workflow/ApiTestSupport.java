/*
 * Base class for end-to-end API tests. Each test starts from empty workflow data, gets tokens for
 * user ids over HTTP, sends requests through MockMvc with the token header and reads the Result
 * JSON. The helpers build on each other: deployExample uploads the leave model, start launches a
 * "leave" instance with a days variable, and approve completes the current task. Tests therefore
 * call them in that order, then inspect undoRows.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.Deployment;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Runs requests through the whole service (Shiro filter, controllers, engine, MariaDB) with tokens
 * from the sign-in stand-in in stubs/, which must be running on port 8090.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/workflow_test?nullDatabaseMeansCurrent=true")
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    /**
     * Base URL of the token service; GET /token?userId=… must return a Result whose data field is
     * the token.
     */
    protected static final String STUB = "http://localhost:8090";

    /**
     * A static cache shared by all tests in the JVM, so each user id fetches a token once per run;
     * cleanData never clears it.
     */
    private static final Map<String, String> tokens = new HashMap<>();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected TaskService taskService;

    @BeforeEach
    void cleanData() {
        // The cascading delete also removes each deployment's instances, tasks and history, so no
        // engine state carries over between tests.
        for (Deployment deployment : repositoryService.createDeploymentQuery().list()) {
            repositoryService.deleteDeployment(deployment.getId(), true);
        }
        // Business tables are emptied after the engine data; the table names come from this fixed
        // list and are concatenated into the SQL.
        for (String table : List.of("HM_UNDO_TASK", "HM_WORKFLOW_BUTTON", "HM_WORKFLOW_CATEGORY", "HM_SYN_EXPLOG",
                "HM_WORKFLOW_INSTANCES", "HM_WORKFLOW_TASKS")) {
            jdbc.update("DELETE FROM " + table);
        }
    }

    protected static String token(String userId) {
        // For example, token("1001") first calls STUB/token?userId=1001, keeps the data string,
        // and returns the cached value on later calls.
        return tokens.computeIfAbsent(userId,
                id -> JSONUtil.parseObj(HttpUtil.get(STUB + "/token?userId=" + id)).getStr("data"));
    }

    protected MockHttpServletResponse call(String userId, MockHttpServletRequestBuilder request) throws Exception {
        // A null user sends no header, so the request takes the filter's blank-token path and gets
        // a 401 JSON body.
        if (userId != null) {
            request.header("token", token(userId));
        }
        MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
        // The encoding is set before the content is read, so getContentAsString decodes the UTF-8
        // Chinese messages correctly.
        response.setCharacterEncoding("UTF-8");
        return response;
    }

    /** The Result body of a request. */
    protected JSONObject result(String userId, MockHttpServletRequestBuilder request) throws Exception {
        return JSONUtil.parseObj(call(userId, request).getContentAsString());
    }

    /** The data of a request that must succeed. */
    protected Object data(String userId, MockHttpServletRequestBuilder request) throws Exception {
        JSONObject result = result(userId, request);
        // Fails the test whenever code is not 0, using the whole body as the failure message.
        assertEquals(0, result.getInt("code"), result.toString());
        return result.get("data");
    }

    protected static MockHttpServletRequestBuilder get(String url, Object... vars) {
        return MockMvcRequestBuilders.get(url, vars);
    }

    protected static MockHttpServletRequestBuilder post(String url, Object... vars) {
        return MockMvcRequestBuilders.post(url, vars);
    }

    protected static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, Object body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(JSONUtil.toJsonStr(body));
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected static byte[] exampleProcess() throws Exception {
        // The path is relative to the working directory, normally the project root when the tests
        // run.
        return Files.readAllBytes(Paths.get("examples/leave.bpmn20.xml"));
    }

    /** Deploys the example process through the upload job and returns its deployment id. */
    protected String deployExample() throws Exception {
        // Uploads as user 1001, then finds the deployment by the key "leave", so the example model
        // must use that key. latestVersion picks the newest version if the same test uploaded
        // earlier ones.
        data("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml", exampleProcess())));
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey("leave").latestVersion()
                .singleResult().getDeploymentId();
    }

    /** Starts the example process as the given user and returns the instance id. */
    protected String start(String userId, String businessKey, int days) throws Exception {
        // For example, start("1002", "B1", 5) posts name 请假B1, project 项目B1 and variables
        // {days=5}, and returns the id from the response data.
        JSONObject instance = (JSONObject) data(userId, json(post("/processInstanceInf/startProcessInstance"),
                map("processDefinitionKey", "leave", "processInstanceName", "请假" + businessKey,
                        "businessKey", businessKey, "projectName", "项目" + businessKey, "variables", map("days", days))));
        return instance.getStr("id");
    }

    protected Task currentTask(String processInstanceId) {
        // Returns null when the instance has no active task and throws when it has several, so
        // approve needs exactly one active task.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    /** Approves the current task of an instance as the given user. */
    protected void approve(String userId, String processInstanceId) throws Exception {
        // "PASSED" is the name of the TaskStatus constant, not its numeric code.
        data(userId, json(post("/task/approveTask"),
                map("taskId", currentTask(processInstanceId).getId(), "businessStatus", "PASSED", "comment", "同意")));
    }

    protected List<Map<String, Object>> undoRows(String processInstanceId) {
        // Rows are ordered by send time and then by id, so they come back in sending order even
        // when two rows share a timestamp.
        return jdbc.queryForList("SELECT * FROM HM_UNDO_TASK WHERE process_instance_id = ? ORDER BY send_time, id", processInstanceId);
    }
}
