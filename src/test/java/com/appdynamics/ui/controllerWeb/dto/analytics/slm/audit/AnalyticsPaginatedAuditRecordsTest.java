/*
 * Tests AnalyticsPaginatedAuditRecordsMapper. uiToServerDto must throw. serverToUiDto must copy
 * the limit, offset and total, and map every item. The fixtures come from the audit helpers: one
 * page with one record holding one operation.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AnalyticsPaginatedAuditRecordsTest {

    /**
     * The values are unrelated to the server fixture. This builder only feeds the reverse
     * conversion test.
     */
    public static AnalyticsPaginatedAuditRecords createTestAnalyticsPaginatedAuditRecords(List<AnalyticsAuditRecord> analyticsAuditRecords) {
        long totalResults = 1000;
        long offset = 30;
        int limit = 10;
        return new AnalyticsPaginatedAuditRecords(totalResults, offset, limit, analyticsAuditRecords);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void testUiToServerDto() {
        // An empty page is enough, because uiToServerDto throws before it reads its argument.
        AnalyticsPaginatedAuditRecords uiDto = createTestAnalyticsPaginatedAuditRecords(ImmutableList.of());
        AnalyticsPaginatedAuditRecordsMapper.PAGINATED_AUDIT_RECORDS_MAPPER.uiToServerDto(uiDto);
    }

    @Test
    public void testServerToUiDto() {
        AuditOperation auditOperation = AuditOperationHelper.createTestAuditOperation();
        AuditRecord auditRecord = AuditRecordHelper.createTestAuditRecord(ImmutableList.of(auditOperation));
        // A server page with total 100, offset 2 and limit 20 from the helper, holding the single
        // record built above.
        PaginatedAuditRecords paginatedAuditRecords = PaginatedAuditRecordsHelper.createTestPaginatedAuditRecords(ImmutableList.of(auditRecord));
        AnalyticsPaginatedAuditRecords uiDto = AnalyticsPaginatedAuditRecordsMapper.PAGINATED_AUDIT_RECORDS_MAPPER.serverToUiDto(paginatedAuditRecords);
        Assert.assertEquals(uiDto.getLimit(), paginatedAuditRecords.getLimit());
        Assert.assertEquals(uiDto.getOffset(), paginatedAuditRecords.getOffset());
        Assert.assertEquals(uiDto.getTotalResults(), paginatedAuditRecords.getTotalResults());
        // One server item must give exactly one UI item.
        Assert.assertEquals(uiDto.getItems().size(), 1L);

    }

}
