/*
 * Tests AnalyticsAuditRecordMapper. The reverse conversion must throw. The forward conversion must
 * copy the creator, creation time and version, and drop an "/active" operation while keeping a
 * REPLACE.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AnalyticsAuditRecordTest {

    /**
     * Fixed creation time, creator and version. The operations list is passed through as given.
     */
    public static AnalyticsAuditRecord createTestAnalyticsAuditRecord(List<AnalyticsAuditOperation> operations) {
        long creationTime = 12345;
        long createdBy = 1;
        long version = 1;
        return new AnalyticsAuditRecord(operations, creationTime, createdBy, version);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void testUiToServerDto() {
        // An empty list is enough, since the conversion throws before it looks at the content.
        AnalyticsAuditRecord uiDto = createTestAnalyticsAuditRecord(ImmutableList.of());
        AnalyticsAuditRecordMapper.AUDIT_RECORD_MAPPER.uiToServerDto(uiDto);
    }

    @Test
    public void testServerToUiDto() {
        AuditOperation auditOperation = AuditOperationHelper.createTestAuditOperation();
        // An ADD at "/active" is paired with the REPLACE fixture, so the size check below shows
        // which operations the mapper keeps.
        AuditOperation activeOperation = new AuditOperation(AuditOperation.OperationType.ADD, "/active", null, "true");
        AuditRecord auditRecord = AuditRecordHelper.createTestAuditRecord(ImmutableList.of(auditOperation, activeOperation));
        AnalyticsAuditRecord uiDto = AnalyticsAuditRecordMapper.AUDIT_RECORD_MAPPER.serverToUiDto(auditRecord);
        Assert.assertEquals(uiDto.getCreatedBy(), auditRecord.getCreatedBy());
        // The UI creation time must equal the epoch milliseconds of the server's Joda DateTime.
        Assert.assertEquals(uiDto.getCreationTime().longValue(), auditRecord.getCreationTime().getMillis());
        Assert.assertEquals(uiDto.getVersion(), auditRecord.getVersion());

        // the "/active" operation is expected to be filtered out
        Assert.assertEquals(uiDto.getAuditOperations().size(), 1L);

    }

}
