/*
 * Boots the whole application and checks that the Flowable engine tables (ACT_*) and the service's
 * own HM_* tables exist in the current schema, and that both documentation endpoints answer with a
 * null user.
 */
package com.fenlarix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ApplicationStartTest extends ApiTestSupport {

    @Test
    void startsWithEngineAndServiceTablesAndOpenDocs() throws Exception {
        Integer tables = jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()"
                + " AND TABLE_NAME IN ('ACT_RE_DEPLOYMENT', 'ACT_RU_TASK', 'HM_UNDO_TASK', 'HM_WORKFLOW_BUTTON',"
                + " 'HM_WORKFLOW_CATEGORY', 'HM_SYN_EXPLOG', 'HM_WORKFLOW_INSTANCES', 'HM_WORKFLOW_TASKS')", Integer.class);
        // Eight is the number of names in the IN list, so any missing table lowers the count.
        assertEquals(8, tables);
        assertEquals(200, call(null, get("/doc.html")).getStatus());
        assertEquals(200, call(null, get("/v3/api-docs")).getStatus());
    }
}
