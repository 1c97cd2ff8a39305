package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.json.JSONUtil;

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
    }

    @Test
    void eachRequestRunsAsTheUserOfItsToken() throws Exception {
        deployExample();
        start("1001", "SIGN-1", 1);
        start("1001", "SIGN-2", 1);
        start("1002", "SIGN-3", 1);
        assertEquals(4L, ((Number) data("1001", get("/undo-task/getUndoCount"))).longValue());
        assertEquals(2L, ((Number) data("1002", get("/undo-task/getUndoCount"))).longValue());
        assertEquals(0L, ((Number) data("1003", get("/undo-task/getUndoCount"))).longValue());
    }
}
