package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWTUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class SignInTest extends ApiTestSupport {

    @Test
    void requestWithoutReadableTokenIsRefused() throws Exception {
        MockHttpServletResponse missing = call(null, get("/undo-task/getUndoCount"));
        assertEquals(401, missing.getStatus());
        assertEquals(401, JSONUtil.parseObj(missing.getContentAsString()).getInt("code"));
        MockHttpServletResponse unreadable = call(null, get("/undo-task/getUndoCount").header("token", "not-a-jwt"));
        assertEquals(401, unreadable.getStatus());
        // The claims are well formed, so only the signing key differs; the 401 shows that the
        // signature is checked, not just the parsing.
        String otherKey = JWTUtil.createToken(Map.of("id", "1001", "realName", "张三", "gender", 1), "another-key".getBytes(StandardCharsets.UTF_8));
        assertEquals(401, call(null, get("/undo-task/getUndoCount").header("token", otherKey)).getStatus());
    }

    @Test
    void eachRequestRunsAsTheUserOfItsToken() throws Exception {
        deployExample();
        start("1001", "SIGN-1", 1);
        start("1001", "SIGN-2", 1);
        start("1002", "SIGN-3", 1);
        for (String userId : List.of("1001", "1002", "1005")) {
            long todo = ((JSONObject) data(userId, get("/undo-task/todo"))).getLong("total");
            assertEquals(todo, ((Number) data(userId, get("/undo-task/getUndoCount"))).longValue(), userId);
        }
        // All three manager tasks, including the one for the request 1002 started, count for 1001,
        // so 1002's count stays 0 although it is a starter.
        assertEquals(3L, ((Number) data("1001", get("/undo-task/getUndoCount"))).longValue());
        assertEquals(0L, ((Number) data("1002", get("/undo-task/getUndoCount"))).longValue());
    }
}
