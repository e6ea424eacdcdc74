/*
 * Tests the audit operation mapper. The UI-to-server direction must throw
 * UnsupportedOperationException, and server-to-UI conversion must keep the path, type name and
 * values. A second conversion test uses an exclusion period operation from AuditOperationHelper
 * and checks that the current value comes back as JSON carrying the exclusion period keys.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;

import org.junit.Assert;
import org.junit.Test;

public class AnalyticsAuditOperationTest {
    /**
     * It is public and static so it can be called without a test instance; it builds an ADD
     * operation with no previous value.
     */
    public static AnalyticsAuditOperation createTestAnalyticsAuditOperation() {
        AnalyticsAuditOperation.OperationType operationType = AnalyticsAuditOperation.OperationType.ADD;
        String prev = null;
        String path = "path/to/value";
        String curr = "currentValue";

        return new AnalyticsAuditOperation(operationType, path, prev, curr);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void testUiToServerDto() {
        AnalyticsAuditOperation uiDto = createTestAnalyticsAuditOperation();
        AnalyticsAuditOperationMapper.AUDIT_OPERATION_MAPPER.uiToServerDto(uiDto);
    }

    @Test
    public void testServerToUiDto() {
        AuditOperation auditOperation = AuditOperationHelper.createTestAuditOperation();
        AnalyticsAuditOperation uiDto = AnalyticsAuditOperationMapper.AUDIT_OPERATION_MAPPER.serverToUiDto(auditOperation);

        Assert.assertEquals(uiDto.getCurrentValue(), auditOperation.getCurrentValue());
        Assert.assertEquals(uiDto.getPath(), auditOperation.getPath());
        Assert.assertEquals(uiDto.getPreviousValue(), auditOperation.getPreviousValue());
        Assert.assertEquals(uiDto.getType().name(), auditOperation.getType().name());
    }

    @Test
    public void testServerToUiDto_exclusionPeriod() {
        AuditOperation auditOperation = AuditOperationHelper.createTestExclusionPeriodAuditOperation();
        AnalyticsAuditOperation uiDto = AnalyticsAuditOperationMapper.AUDIT_OPERATION_MAPPER.serverToUiDto(auditOperation);

        // Only the presence of each key is checked, not the values or the exact JSON text.
        Assert.assertTrue(uiDto.getCurrentValue().contains("dtStart"));
        Assert.assertTrue(uiDto.getCurrentValue().contains("dtEnd"));
        Assert.assertTrue(uiDto.getCurrentValue().contains("allDay"));
        Assert.assertTrue(uiDto.getCurrentValue().contains("rrule"));

        Assert.assertEquals(uiDto.getPath(), auditOperation.getPath());
        // This equality holds when the previous value comes back unchanged, for example null,
        // which convertExclusionPeriod returns as null.
        Assert.assertEquals(uiDto.getPreviousValue(), auditOperation.getPreviousValue());
        Assert.assertEquals(uiDto.getType().name(), auditOperation.getType().name());
    }
}
