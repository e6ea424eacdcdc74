/*
 * Builds PaginatedAuditRecords fixtures for tests. The no-argument form wraps one record from
 * AuditRecordHelper. Both forms share fixed paging values and next and prev links.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class PaginatedAuditRecordsHelper {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).registerModule(new JodaModule());

    public static PaginatedAuditRecords createTestPaginatedAuditRecords() {
        // One record, itself holding one REPLACE operation.
        List<AuditRecord> auditRecords = ImmutableList.of(AuditRecordHelper.createTestAuditRecord());
        return createTestPaginatedAuditRecords(auditRecords);
    }

    public static PaginatedAuditRecords createTestPaginatedAuditRecords(List<AuditRecord> auditRecords) {
        // The total is 100, the offset 2 and the limit 20. The next link's offset of 22 is offset
        // plus limit (2 + 20), and the prev link repeats offset 2.
        long totalResults = 100;
        long offset = 2;
        int limit = 20;
        String next = "http://localhost:9080/v1/slm/performance-configs/1/audit-records?offset=22&limit=20";
        String prev = "http://localhost:9080/v1/slm/performance-configs/1/audit-records?offset=2&limit=20";
        return new PaginatedAuditRecords(totalResults, offset, limit, next, prev, auditRecords);

    }

}
