/*
 * Fetches users and roles for process assignment from a remote system service over HTTP, maps the
 * JSON replies into comm DTOs, receives workflow notice callbacks, and offers a static list-paging
 * helper. Each remote call builds its URL from the configured envUrl plus a fixed path,
 * URL-encodes free-text parameters through encodeParam, and issues a GET. It reads the data only
 * when the reply's code field is "200"; any other code yields an empty result rather than an
 * error. The callback only validates and logs the event.
 */
package com.fenlarix.workflow.service.impl;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fenlarix.workflow.dto.comm.ProcessRoleComm;
import com.fenlarix.workflow.dto.comm.ProcessUserComm;
import com.fenlarix.workflow.dto.event.FlowNoticeEvent;
import com.fenlarix.workflow.dto.event.FlowTaskNotice;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.service.WorkflowCommService;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.ValidatorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class WorkflowCommServiceImpl implements WorkflowCommService {

    private static final Logger log = LoggerFactory.getLogger(WorkflowCommServiceImpl.class);

    /**
     * Base address of the remote system, placed in front of every request path built below.
     */
    @Value("${workflow.envUrl}")
    private String envUrl;

    @Override
    public PageData<ProcessUserComm> findUserList(Integer pageNum, Integer pageSize, String userName) {
        Integer total = 0;
        List<ProcessUserComm> results = new ArrayList<>();

        // String.format inserts pageNum and pageSize as given, so a null becomes the literal text
        // null in the URL. Only the user name is encoded, and it is appended only when it is not
        // blank.
        String baseUrl = envUrl+"/prod-api/system/user/pageUsersForProcess?pageNum=%s&pageSize=%s";
        String staffUrl = String.format(baseUrl, pageNum, pageSize);

        if (StringUtils.isNotBlank(userName)) {
            staffUrl += String.format("&userName=%s", encodeParam(userName));
        }

        String result = HttpUtil.get(staffUrl);

        JSONObject jsonObject = JSONUtil.parseObj(result);

        // The reply must carry a code field; anything other than "200" leaves total at 0 and the
        // list empty. On success, data holds total and a list whose items each need id, userCode
        // and userName.
        String code = jsonObject.get("code").toString();
        if ("200".equals(code)) {
            JSONObject pageObj = (JSONObject) jsonObject.get("data");
            total = (Integer) pageObj.get("total");

            JSONArray array = (JSONArray) pageObj.get("list");
            for (Object obj:array) {

                ProcessUserComm comm = new ProcessUserComm();

                JSONObject entity = JSONUtil.parseObj(obj);
                comm.setId(entity.get("id").toString());
                comm.setUserCode(entity.get("userCode").toString());
                comm.setUserName(entity.get("userName").toString());

                results.add(comm);
            }

        }

        return new PageData<>(results,total);
    }

    @Override
    public PageData<ProcessRoleComm> findRoleList(Integer pageNum, Integer pageSize, String roleName) {
        Integer total = 0;
        List<ProcessRoleComm> results = new ArrayList<>();

        String baseUrl = envUrl+"/prod-api/system/role/pageRolesForProcess?pageNum=%s&pageSize=%s";
        String roleUrl = String.format(baseUrl, pageNum, pageSize);

        if (StringUtils.isNotBlank(roleName)) {
            roleUrl += String.format("&roleName=%s", encodeParam(roleName));
        }

        String result = HttpUtil.get(roleUrl);

        JSONObject jsonObject = JSONUtil.parseObj(result);

        String code = jsonObject.get("code").toString();
        if ("200".equals(code)) {
            JSONObject pageObj = (JSONObject) jsonObject.get("data");
            // Same reply shape as the user listing: data.total and data.list, with each item read
            // for id, roleCode and roleName.
            total = (Integer) pageObj.get("total");

            JSONArray array = (JSONArray) pageObj.get("list");
            for (Object obj:array) {

                ProcessRoleComm comm = new ProcessRoleComm();

                JSONObject entity = JSONUtil.parseObj(obj);
                comm.setId(entity.get("id").toString());
                comm.setRoleCode(entity.get("roleCode").toString());
                comm.setRoleName(entity.get("roleName").toString());

               results.add(comm);
            }

        }

        return new PageData<>(results,total);
    }

    @Override
    public List<ProcessUserComm> findUserByRoleId(String roleId) {
        List<ProcessUserComm> results = new ArrayList<>();

        String baseUrl = envUrl+"/prod-api/system/user/getUserByRoleId?roleId=%s";
        // A null roleId is passed to String.format without encoding, which writes the text null
        // into the query string; any other value is URL-encoded.
        String staffUrl = String.format(baseUrl, roleId == null ? null : encodeParam(roleId));

        String result = HttpUtil.get(staffUrl);
        JSONObject jsonObject = JSONUtil.parseObj(result);

        String code = jsonObject.get("code").toString();
        if ("200".equals(code)) {
            // Unlike the paged calls, data here is the user array itself, so there is no total to
            // return.
            JSONArray array = (JSONArray) jsonObject.get("data");
            for (Object obj:array) {

                ProcessUserComm comm = new ProcessUserComm();

                JSONObject entity = JSONUtil.parseObj(obj);
                comm.setId(entity.get("id").toString());
                comm.setUserCode(entity.get("userCode").toString());
                comm.setUserName(entity.get("userName").toString());

                results.add(comm);
            }

        }

        return results;
    }

    @Override
    public void workflowCallBack(FlowNoticeEvent data) {
        String event = data.getEvent();
        // The callback rejects a blank event name and an invalid body before logging. It makes no
        // other change, so the log line is the only record of the notice.
        if (StringUtils.isBlank(event)) {
            throw new BizException("事件标识不能为空，请核实!");
        }

        FlowTaskNotice body = data.getBody();
        ValidatorUtils.validateEntity(body);

        log.info("工作流回调数据：{}", JSONUtil.toJsonStr(data));
    }

    private static String encodeParam(String value) {
        try {
            // Every Java platform must support the UTF-8 charset, so the checked exception is only
            // wrapped. Form encoding turns "a b&c" into "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns page pageNum (counted from 1) of the list as a subList view. It returns null for a
     * null or empty list or for a page past the last one. pageSize must be non-zero, or the modulo
     * below divides by zero.
     */
    public static List startPage(List list, int pageNum, int pageSize) {
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        }

        // 记录总数
        int count = list.size();

        // 页数
        int pageCount = 0;

        // Rounds up: 23 items at pageSize 10 give pageCount 3.
        if (count % pageSize == 0){
            pageCount = count / pageSize;
        } else{
            pageCount = count / pageSize + 1;
        }

        if (pageNum > pageCount) {
            return null;
        }

        int fromIndex = 0;
        int toIndex = 0;
        // Earlier pages take a full pageSize slice, while the last page ends at count. With 23
        // items, page 2 spans indexes 10 to 20 and page 3 spans 20 to 23.
        if (pageNum != pageCount) {
            fromIndex = (pageNum - 1) * pageSize;
            toIndex = fromIndex + pageSize;
        } else {
            fromIndex = (pageNum - 1) * pageSize;
            toIndex = count;
        }

        if (fromIndex > count || toIndex > count) {
            return null;
        }

        return list.subList(fromIndex,toIndex);
    }
}
