/*
 * Converts a server audit record to its UI form, while the reverse direction always throws. The
 * creator id and version are copied and the creation time becomes epoch milliseconds. Operations
 * whose path is exactly "/active" are dropped, and the operation mapper converts the rest one by
 * one in their original order.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.joda.time.DateTimeZone;

@TSCodeGen(exclude = true)
public class AnalyticsAuditRecordMapper implements DtoMapper<AuditRecord, AnalyticsAuditRecord> {
    public static final AnalyticsAuditRecordMapper AUDIT_RECORD_MAPPER = new AnalyticsAuditRecordMapper();

    private AnalyticsAuditRecordMapper() {

    }

    @Override
    public AuditRecord uiToServerDto(AnalyticsAuditRecord uiDto) {
        throw new UnsupportedOperationException(
                "Trying to create AuditRecord from AnalyticsAuditRecord; we do not currently support DTO conversion in this" + "direction.");
    }

    @Override
    public AnalyticsAuditRecord serverToUiDto(AuditRecord serverDto) {
        // A null record is reported to the caller as a 500 response.
        if (serverDto == null) {
            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("AuditRecord was null when returned by server.")
                                        .build();
            throw new WebApplicationException(response);
        }

        Long version = serverDto.getVersion();
        Long createdBy = serverDto.getCreatedBy();
        // withZone keeps the instant and only changes the zone it is expressed in, so the millis
        // match the original instant. For example, 10:00 at +02:00 becomes 08:00 UTC.
        Long creationTime = serverDto.getCreationTime().withZone(DateTimeZone.UTC).getMillis();

        // The equals check is an exact match, so "/active/x" is kept. For example, paths
        // ["/active", "/name"] give a list holding only the "/name" operation, and a record whose
        // operations are all "/active" yields an empty list.
        List<AnalyticsAuditOperation> auditOperations = serverDto.getAuditOperations().stream()
                .filter(auditOperation -> !auditOperation.getPath().equals("/active"))
                .map(AnalyticsAuditOperationMapper.AUDIT_OPERATION_MAPPER::serverToUiDto).collect(Collectors.toList());

        return new AnalyticsAuditRecord(auditOperations, creationTime, createdBy, version);
    }
}
