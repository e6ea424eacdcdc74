/*
 * Builds AuditRecord fixtures for tests. The no-argument form wraps the single REPLACE operation
 * from AuditOperationHelper. Both forms share one fixed creation time and creator.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AuditRecordHelper {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).registerModule(new JodaModule());

    public static AuditRecord createTestAuditRecord() {
        // An immutable one-element list, so callers cannot change the fixture's operations.
        return createTestAuditRecord(ImmutableList.of(AuditOperationHelper.createTestAuditOperation()));

    }

    public static AuditRecord createTestAuditRecord(List<AuditOperation> auditOperations) {
        // The creation time is fixed in UTC and the creator id is 1. The last argument is the
        // operation count, so two operations give 2. A null list fails on size().
        return new AuditRecord(auditOperations, new DateTime("2016-08-05T22:15:19.000Z", DateTimeZone.UTC), 1L, (long)auditOperations.size());
    }

}
