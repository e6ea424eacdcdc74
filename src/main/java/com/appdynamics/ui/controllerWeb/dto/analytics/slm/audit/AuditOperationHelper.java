/*
 * Builds fixed AuditOperation values for tests. One is a REPLACE that changes a name at a path
 * from one value to another. The other is an ADD of an exclusion period whose new value is a JSON
 * object string. Other helpers and the mapper tests build on these.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;

public class AuditOperationHelper {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).registerModule(new JodaModule());

    /**
     * The previous and current values differ, so the operation reads as a real change.
     * AnalyticsAuditRecordTest expects this operation to survive mapping.
     */
    public static AuditOperation createTestAuditOperation() {
        AuditOperation.OperationType operationType = AuditOperation.OperationType.REPLACE;
        String operationPath = "/path/to/customer/name";
        String previousValue = "customer1";
        String currentValue = "customer2";
        return new AuditOperation(operationType, operationPath, previousValue, currentValue);
    }

    public static AuditOperation createTestExclusionPeriodAuditOperation() {
        AuditOperation.OperationType operationType = AuditOperation.OperationType.ADD;
        // An ADD has no previous value, so prev is null.
        String prev = null;
        String path = "/exclusionPeriods/12345";
        // The uid in the JSON matches the last path segment. The start date is in compact yyyyMMdd
        // form, the duration is one day, and the rule repeats weekly five times.
        String curr = "{"
                + "\"uid\":\"12345\","
                + "\"dtStart\":\"20170509\","
                + "\"duration\":\"P1D\","
                + "\"rrule\":\"FREQ=WEEKLY;COUNT=5\""
                + "}";
        return new AuditOperation(operationType, path, prev, curr);
    }

}
