/*
 * Exercises the process-definition endpoints against a real Flowable repository. The example leave
 * process is deployed from uploaded files, zips, request parameters and raw XML bodies, then
 * listed, read, rendered, suspended and deleted. Results are checked in the JSON responses and
 * directly through RepositoryService, mostly via latest(), which queries the newest version of key
 * leave. Several tests deploy twice to get version 2, which shows which listings keep only the
 * latest version. A definition's category comes from a category or sourceCode attribute in the
 * XML, and designs without a starter task are refused and leave no deployment behind.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.flowable.engine.repository.ProcessDefinition;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ProcessDefinitionTest extends ApiTestSupport {

    /**
     * Decodes the shared example bytes as UTF-8 so tests can edit the XML with plain string
     * replacement.
     */
    private static String exampleXml() throws Exception {
        return new String(exampleProcess(), StandardCharsets.UTF_8);
    }

    /** The example without a starter task. */
    private static String withoutStarter() throws Exception {
        // String.replace changes every occurrence, so every task carrying assignType 1 is switched
        // to 2.
        return exampleXml().replace("flowable:assignType=\"1\"", "flowable:assignType=\"2\"");
    }

    private ProcessDefinition latest() {
        // singleResult returns null when nothing with key leave is deployed. latestVersion narrows
        // the query to one row when several versions exist.
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey("leave").latestVersion().singleResult();
    }

    @Test
    void deployTakesABpmnFile() throws Exception {
        JSONObject result = result("1001", MockMvcRequestBuilders.multipart("/process-definition/deploy")
                .file(new MockMultipartFile("processFile", "leave.bpmn20.xml", "text/xml", exampleProcess())));
        assertEquals("部署成功", result.getStr("msg"));
        // The data field of a successful deploy is the new deployment id.
        assertEquals(result.getStr("data"), latest().getDeploymentId());
        JSONObject empty = result("1001", MockMvcRequestBuilders.multipart("/process-definition/deploy")
                .file(new MockMultipartFile("processFile", "leave.bpmn20.xml", "text/xml", new byte[0])));
        // An empty processFile is refused with code 10019 rather than deployed.
        assertEquals(10019, empty.getInt("code"));
    }

    @Test
    void uploadDeploysXmlAndZipWithTheCategoryAttribute() throws Exception {
        deployExample();
        assertEquals("hr", latest().getCategory());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds a zip holding the BPMN plus an entry whose first four bytes begin a PNG
        // signature, so the upload must pick the process out of a mixed archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("leave.bpmn20.xml"));
            out.write(exampleProcess());
            out.putNextEntry(new ZipEntry("diagram.png"));
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        data("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.zip", "application/zip", zip.toByteArray())));
        // The zip deploy is the second deploy of key leave, so it becomes version 2 and keeps hr
        // from the XML attribute. The XML returned by key is byte-for-byte the uploaded one.
        assertEquals(2, latest().getVersion());
        assertEquals("hr", latest().getCategory());
        assertArrayEquals(exampleProcess(), call("1001", get("/process-definition/leave.xml")).getContentAsByteArray());
    }

    @Test
    void checkedDeploysRefuseADesignWithoutStarterAndRemoveIt() throws Exception {
        JSONObject upload = result("1001", MockMvcRequestBuilders.multipart("/process-definition/uploadStreamAndDeployment")
                .file(new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml", withoutStarter().getBytes(StandardCharsets.UTF_8))));
        // The upload and the string deploy both apply the starter check and answer with the same
        // message.
        assertEquals("流程设计必须包含发起人，请核实！", upload.getStr("msg"));
        JSONObject byString = result("1001", post("/process-definition/addDeploymentByString").param("stringBPMN", withoutStarter()));
        assertEquals("流程设计必须包含发起人，请核实！", byString.getStr("msg"));
        // No deployment is left afterwards, whether the check ran before deploying or removed a
        // deployment it had made.
        assertEquals(0, repositoryService.createDeploymentQuery().count());
    }

    @Test
    void addDeploymentByStringDeploysWithTheCategoryAttribute() throws Exception {
        data("1001", post("/process-definition/addDeploymentByString").param("stringBPMN", exampleXml()));
        assertEquals("hr", latest().getCategory());
        // The string deploy stores its resource under this fixed name, whatever the process
        // contains.
        assertEquals("CreateWithBPMNJS.bpmn", latest().getResourceName());
    }

    @Test
    void designerDeployKeepsThePreviousCategory() throws Exception {
        deployExample();
        JSONObject result = result("1001", MockMvcRequestBuilders.put("/process-definition/deploy")
                .contentType(MediaType.APPLICATION_XML).content(exampleXml()));
        // PUT with an XML body returns the deployment id as data, and as the second deploy it
        // becomes version 2.
        assertEquals(result.getStr("data"), latest().getDeploymentId());
        assertEquals(2, latest().getVersion());
        assertEquals("hr", latest().getCategory());
    }

    @Test
    void deployXmlTakesTheCategoryFromSourceCode() throws Exception {
        // Swapping the category attribute for sourceCode shows that deployXML takes the category
        // from sourceCode.
        String xml = exampleXml().replace("flowable:category=\"hr\"", "flowable:sourceCode=\"fin\"");
        data("1001", post("/process-definition/deployXML").contentType(MediaType.APPLICATION_XML).content(xml));
        assertEquals("fin", latest().getCategory());
    }

    @Test
    void pageListsLatestDefinitionsWithAttributes() throws Exception {
        deployExample();
        deployExample();
        // processKey and processName carry their own % wildcards, so they behave as LIKE patterns.
        JSONObject page = (JSONObject) data("1001", get("/process-definition/page").param("page", "1").param("limit", "10")
                .param("processKey", "lea%").param("processName", "%请假%").param("category", "hr"));
        // Two deployments of leave still count as one because this page lists only the latest
        // version, here version 2.
        assertEquals(1, page.getInt("total"));
        JSONObject definition = page.getJSONArray("list").getJSONObject(0);
        assertEquals(2, definition.getInt("version"));
        // attributes exposes extension values of the process, such as the callback URL written in
        // the example XML.
        assertEquals("http://localhost:8090/callback", definition.getJSONObject("attributes").getStr("callbackId"));
        JSONObject none = (JSONObject) data("1001", get("/process-definition/page").param("processKey", "other%"));
        assertEquals(0, none.getInt("total"));
    }

    @Test
    void definitionPageFiltersPagesAndFillsDeploymentTime() throws Exception {
        deployExample();
        String second = deployExample();
        // definitionPage defaults to latest versions only. 请假 and leave match parts of the name
        // 请假申请 and of leave.bpmn20.xml, so only the second deployment is returned.
        JSONObject latestOnly = (JSONObject) data("1001", json(post("/process-definition/definitionPage"),
                map("page", 1, "limit", 10, "processDefinitionName", "请假", "resourceName", "leave")));
        assertEquals(1, latestOnly.getInt("total"));
        JSONObject definition = latestOnly.getJSONArray("list").getJSONObject(0);
        assertEquals(second, definition.getStr("deploymentId"));
        // deploymentTime is filled in from the deployment record.
        assertTrue(definition.getStr("deploymentTime") != null);
        assertEquals("hr", definition.getJSONObject("attributes").getStr("category"));
        JSONObject allVersions = (JSONObject) data("1001", json(post("/process-definition/definitionPage"),
                map("page", 2, "limit", 1, "latest", false, "processDefinitionKey", "leave")));
        assertEquals(2, allVersions.getInt("total"));
        assertEquals(1, allVersions.getJSONArray("list").getJSONObject(0).getInt("version"));
        JSONObject byDeployment = (JSONObject) data("1001", json(post("/process-definition/definitionPage"),
                map("page", 1, "limit", 10, "latest", false, "deploymentId", second, "category", "hr")));
        assertEquals(1, byDeployment.getInt("total"));
    }

    @Test
    void readsDefinitionXmlDeploymentAndNodes() throws Exception {
        String deploymentId = deployExample();
        ProcessDefinition definition = latest();
        // The by-id endpoint takes the definition id, not the deployment id that deploy/{id} uses
        // below.
        JSONObject byId = (JSONObject) data("1001", get("/process-definition/{id}", definition.getId()));
        assertEquals("请假申请", byId.getStr("name"));
        // leave.xml takes the key from the path and returns the stored XML unchanged.
        MockHttpServletResponse byKey = call("1001", get("/process-definition/leave.xml"));
        assertArrayEquals(exampleProcess(), byKey.getContentAsByteArray());
        // The same XML can be fetched by deployment id plus the resource name deployExample stores
        // it under.
        MockHttpServletResponse byName = call("1001", get("/process-definition/getDefinitionXML")
                .param("deploymentId", deploymentId).param("resourceName", "leave.bpmn20.xml"));
        assertArrayEquals(exampleProcess(), byName.getContentAsByteArray());
        JSONObject deployment = (JSONObject) data("1001", get("/process-definition/deploy/{id}", deploymentId));
        assertEquals(deploymentId, deployment.getStr("id"));
        // getUserTask returns the user tasks here in alphabetical order of activityId.
        // getUserTaskOld lists them by id in another order, starting with submit.
        List<String> nodes = ((JSONArray) data("1001", get("/process-definition/getUserTask/leave"))).stream()
                .map(n -> ((JSONObject) n).getStr("activityId")).collect(Collectors.toList());
        assertEquals(List.of("finance", "hr", "manager", "submit"), nodes);
        List<String> oldNodes = ((JSONArray) data("1001", get("/process-definition/getUserTaskOld/leave"))).stream()
                .map(n -> ((JSONObject) n).getStr("id")).collect(Collectors.toList());
        assertEquals(List.of("submit", "manager", "hr", "finance"), oldNodes);
    }

    @Test
    void pngDiagramByKey() throws Exception {
        deployExample();
        // The diagram is rendered from the definition key and must begin with the PNG signature
        // bytes.
        MockHttpServletResponse png = call("1001", get("/process-definition/leave/process.png"));
        assertTrue(png.getContentType().startsWith("image/png"));
        assertEquals((byte) 0x89, png.getContentAsByteArray()[0]);
        assertEquals('P', png.getContentAsByteArray()[1]);
    }

    @Test
    void suspendAndActivateADefinition() throws Exception {
        deployExample();
        String id = latest().getId();
        data("1001", post("/process-definition/{id}/suspend", id));
        assertTrue(latest().isSuspended());
        // Starting an instance of a suspended definition fails; only the non-zero code is checked,
        // not the message.
        JSONObject refused = result("1001", json(post("/processInstanceInf/startProcessInstance"),
                map("processDefinitionKey", "leave", "processInstanceName", "x", "businessKey", "SUSP")));
        assertTrue(refused.getInt("code") != 0);
        data("1001", post("/process-definition/{id}/activate", id));
        assertTrue(!latest().isSuspended());
    }

    @Test
    void deleteDeploymentWithoutInstances() throws Exception {
        String deploymentId = deployExample();
        // delete/{id} takes a deployment id and is used here on a deployment that has no
        // instances.
        data("1001", MockMvcRequestBuilders.delete("/process-definition/{id}", deploymentId));
        assertEquals(0, repositoryService.createDeploymentQuery().count());
    }

    @Test
    void removeCascadesToRunningInstances() throws Exception {
        String deploymentId = deployExample();
        start("1001", "DEF-RM", 1);
        // remove/{id} also takes the running instance with it, so no task is left.
        data("1001", MockMvcRequestBuilders.delete("/process-definition/remove/{id}", deploymentId));
        assertEquals(0, repositoryService.createDeploymentQuery().count());
        assertEquals(0, taskService.createTaskQuery().count());
    }

    @Test
    void cascadeDeleteRemovesAnInstanceWhoseTaskHasCandidates() throws Exception {
        String deploymentId = deployExample();
        String instanceId = start("1001", "DEF-CASCADE", 1);
        // Approving manager after a start with argument 1 moves the instance to finance. That task
        // has two candidate identity links, which the cascade must clear.
        approve("1001", instanceId);
        assertEquals(2, taskService.getIdentityLinksForTask(currentTask(instanceId).getId()).size());
        data("1001", MockMvcRequestBuilders.delete("/process-definition/cascadeDelete/{id}", deploymentId));
        // Each engine table is checked by name. The table name is passed as the assertion message,
        // so a failure points at the table left non-empty.
        for (String table : List.of("ACT_RE_DEPLOYMENT", "ACT_RE_PROCDEF", "ACT_RU_EXECUTION", "ACT_RU_TASK", "ACT_RU_IDENTITYLINK", "ACT_RU_VARIABLE")) {
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class), table);
        }
    }
}
