/*
 * REST endpoints that hide or unhide fields for one analytics event type, each taking the event
 * type as the event-type query parameter. Every method resolves a client, account name and access
 * key from that event type via the inherited lookups, maps it to a schema name with getSchemaName,
 * and forwards the field names in one call. Hide requests wrap names in HiddenField objects;
 * unhide requests send the plain names.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * All four operations are POST requests under this path and exchange JSON.
 */
@Path("analytics/hidden-fields")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@UiCodeGen
public class AnalyticsHiddenFieldsUiService extends AAnalyticsUiService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @POST
    @Path("/hideField")
    public void hideField(@QueryParam("event-type") String eventType,
                          @QueryParam("field-name") String fieldName) throws ServerException {
        // A single-field hide goes through the same list-based hideFields call as the batch
        // endpoint, using a one-element list.
        List<HiddenField> hiddenFields = new ArrayList<>();
        // The second HiddenField argument is always null here, as in the batch loop below.
        hiddenFields.add(new HiddenField(fieldName, null));
        // getSchemaName calls equals on the event type, so a request without event-type ends in a
        // NullPointerException there unless an earlier lookup has already failed.
        getEventServiceClientByEventType(eventType).hideFields(
                getAccountNameByEventType(eventType),
                getAccessKeyByEventType(eventType),
                getSchemaName(eventType),
                hiddenFields);
    }

    @POST
    @Path("/unhideField")
    public void unhideField(@QueryParam("event-type") String eventType,
                          @QueryParam("field-name") String fieldName) throws ServerException {
        // Unlike hiding, unhiding passes the bare field name with no HiddenField wrapper.
        getEventServiceClientByEventType(eventType).unhideField(
                getAccountNameByEventType(eventType),
                getAccessKeyByEventType(eventType),
                getSchemaName(eventType),
                fieldName);
    }

    @POST
    @Path("/hideFields")
    public void hideFields(@QueryParam("event-type") String eventType,
                           List<String> fieldNames) throws ServerException {
        List<HiddenField> hiddenFields = new ArrayList<>();
        // Order and duplicates in the request body are kept; an empty body list still produces a
        // hideFields call with an empty list, while a null list throws here.
        for(String fieldName: fieldNames) {
            hiddenFields.add(new HiddenField(fieldName, null));
        }
        getEventServiceClientByEventType(eventType).hideFields(
                getAccountNameByEventType(eventType),
                getAccessKeyByEventType(eventType),
                getSchemaName(eventType),
                hiddenFields);
    }

    @POST
    @Path("/unhideFields")
    public void unhideFields(@QueryParam("event-type") String eventType,
                             List<String> fieldNames) throws ServerException {
        // The body list is forwarded unchanged, with no per-name wrapping.
        getEventServiceClientByEventType(eventType).unhideFields(
                getAccountNameByEventType(eventType),
                getAccessKeyByEventType(eventType),
                getSchemaName(eventType),
                fieldNames);
    }

    // Maps a known analytics index type to its events service schema name; any other event type is used as is.
    private String getSchemaName(String indexType) {
        // Matching is exact and case-sensitive: "BROWSER_RECORD" becomes "browserrecord", but
        // "browser_record" matches no branch and is returned unchanged.
        if(indexType.equals(AnalyticsIndexType.BROWSER_RECORD.name())) {
            return "browserrecord";
        } else if(indexType.equals(AnalyticsIndexType.MOBILE_SNAPSHOT.name())) {
            return "mobilesnapshot";
        } else if(indexType.equals(AnalyticsIndexType.MOBILE_CRASH_REPORT.name())) {
            return "mobilecrashreport";
        } else if(indexType.equals(AnalyticsIndexType.WEB_SESSION_RECORD.name())) {
            // The schema name is not always the lowercased enum name without underscores:
            // WEB_SESSION_RECORD maps to "sessionrecord".
            return "sessionrecord";
        } else if(indexType.equals(AnalyticsIndexType.MOBILE_SESSION_RECORD.name())) {
            return "mobilesessionrecord";
        } else if(indexType.equals(AnalyticsIndexType.SYNTH_SESSION_RECORD.name())) {
            return "synthsessionrecord";
        } else if(indexType.equals(AnalyticsIndexType.IOT_RECORD.name())) {
            return "iotrecord";
        } else if(indexType.equals(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name())) {
            return "browserresourcerecord";
        }  else if(indexType.equals(AnalyticsIndexType.MOBILE_NON_FATAL_ISSUE_RECORD.name())) {
            return "mobilenonfatalissuerecord";
        }
        return indexType;
    }

}
