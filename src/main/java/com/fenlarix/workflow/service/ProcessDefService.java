/*
 * Declares deployment and definition operations. BPMN can be deployed from a string or an uploaded
 * file, definitions are paged, a deployment's XML resource is streamed to an HTTP response, and a
 * definition key can be mapped to its user tasks.
 */
package com.fenlarix.workflow.service;

import com.fenlarix.workflow.dto.FlowProcess;
import com.fenlarix.workflow.query.DefinitionParamQuery;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.vo.HistoricActivityVO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface ProcessDefService {
    void addDeploymentByString(String stringBPMN);
    void uploadStreamAndDeployment(MultipartFile file) throws IOException;

    PageData<FlowProcess> definitionPage(DefinitionParamQuery query);

    /**
     * Takes a deployment id despite its name; cascadeDelete is keyed the same way.
     */
    void deleteProcessDefinitionById(String deploymentId);

    void getProcessDefineXML(HttpServletResponse response, String deploymentId, String resourceName) throws IOException;

    List<HistoricActivityVO> getUserTask(String processDefinitionKey);

    void cascadeDelete(String deploymentId);
}
