/*
 * Converts a page of server audit records into the UI DTO, in one direction only. serverToUiDto
 * copies the total, offset and limit, then maps each item through the audit record mapper's shared
 * instance. uiToServerDto always throws. The constructor is private, so callers go through the
 * single static instance.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@TSCodeGen(exclude=true)
public class AnalyticsPaginatedAuditRecordsMapper implements DtoMapper<PaginatedAuditRecords, AnalyticsPaginatedAuditRecords> {

    public static final AnalyticsPaginatedAuditRecordsMapper PAGINATED_AUDIT_RECORDS_MAPPER = new AnalyticsPaginatedAuditRecordsMapper();

    private AnalyticsPaginatedAuditRecordsMapper() {
    }

    @Override
    public PaginatedAuditRecords uiToServerDto(AnalyticsPaginatedAuditRecords uiDto) {
        // The reverse conversion is not supported, and the tests expect this
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Trying to create PaginatedAuditRecords from AnalyticsPaginatedAuditRecords; we do not " +
                "currently support DTO conversion in thisdirection.");
    }

    @Override
    public AnalyticsPaginatedAuditRecords serverToUiDto(PaginatedAuditRecords serverDto) {
        // A null server DTO is reported as an HTTP 500 through WebApplicationException, not as a
        // NullPointerException further down.
        if (serverDto == null) {
            Response response = Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("PaginatedAuditRecords was null when returned by server.")
                    .build();
            throw new WebApplicationException(response);
        }

        Long totalResults = serverDto.getTotalResults();
        Long offset = serverDto.getOffset();
        Integer limit = serverDto.getLimit();
        List<AnalyticsAuditRecord> auditRecords = new ArrayList<>();
        // Null items give an empty list rather than null. The server's next and prev links are not
        // passed to the UI constructor.
        if (serverDto.getItems() != null) {
            for(AuditRecord auditRecord : serverDto.getItems()) {
                auditRecords.add(AnalyticsAuditRecordMapper.AUDIT_RECORD_MAPPER.serverToUiDto(auditRecord));
            }
        }
        return new AnalyticsPaginatedAuditRecords(totalResults, offset, limit, auditRecords);
    }
}
