/*
 * Serves the UI's JSON REST endpoints for event-store metadata: raw event-type descriptions for an
 * index type, and arrays of field definitions for business transaction, log, browser, session,
 * mobile, synthetic, IoT and custom events. Most field endpoints share one pattern. They may raise
 * the user context for a dashboard token or id, then fetch a list from an analytics or EUM client
 * obtained through the service locator, then convert it to an array. Exceptions go to handleError,
 * which leaves a null result, and a finally block resets the context only when it was raised. Log
 * field lists also pass through processExtractedFields, which marks or appends extracted fields
 * and loads hidden field names only when needed.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.controller.dto.mapping.FieldCategory;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsUI;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The helpers called below, such as getAccountName, getAccessKey, getIndexType, getEumAccountName,
 * handleError and getUIServiceLocator, are not declared in this class, so they are inherited from
 * AAnalyticsUiService or its ancestors.
 */
@Path("analytics/v1/store/metadata")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsMetaDataUiService extends AAnalyticsUiService {

    /**
     * Returns the event-type text for one index type, wrapped in AnalyticsUI. Both path values are
     * checked, but only indexType picks the client and the request. Unlike the all-doc-types
     * variant, an IllegalArgumentException from the lookup is not turned into a 400 here and
     * propagates unchanged.
     */
    @GET
    @Path("indices/{indexType}/doctypes/{docType}/fields")
    public AnalyticsUI getStoreMetaData(@PathParam("indexType") String indexType,  @PathParam("docType") String docType)
            throws ServerException {
        // Null or whitespace-only values stop the request with 400. For example, indexType "  "
        // gives the body "indexType must not be null or empty".
        guardParameter("indexType", indexType);
        guardParameter("docType", docType);
        // The client is chosen from the raw path value, while getEventType receives the value
        // after it passes through getIndexType.
        EventServiceClient eventServiceClient = getEventServiceClientByEventType(indexType);
        String eventTypes = eventServiceClient.getEventType(getAccountName(), getAccessKey(), getIndexType(indexType));
        AnalyticsUI analyticsUI = new AnalyticsUI(eventTypes);
        return analyticsUI;
    }

    @GET
    @Path("indices/{indexType}/doctypes/fields")
    public AnalyticsUI getStoreMetaDataForAllDocTypes(@PathParam("indexType") String indexType) throws ServerException {
        // Only indexType is validated, because this path carries no docType.
        guardParameter("indexType", indexType);
        try {
            EventServiceClient eventServiceClient = getEventServiceClientByEventType(indexType);
            return new AnalyticsUI(eventServiceClient.getEventType(getAccountName(), getAccessKey(), getIndexType(indexType)));
        } catch (IllegalArgumentException iae) {
            // An IllegalArgumentException raised while resolving the client or fetching the event
            // type becomes a 400 response whose body is the exception message, with the exception
            // kept as the cause. Any other exception propagates as thrown.
            throw new WebApplicationException(iae, Response.status(Response.Status.BAD_REQUEST).entity(iae.getMessage()).build());
        }
    }


    /**
     * Fetch BT schema fields
     *
     * @return field definitions, or null if an error was handled
     * @throws ServerException
     */
    @GET
    @Path("getBTFieldDefinitions")
    public FieldDefinition[] getBTFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom) throws ServerException {
        // The flag is set only after upgradeUserContext returns. So the finally block undoes only
        // a context change this call actually made, and a failed upgrade triggers no reset.
        boolean upgradeUserContextCalled = false;
        try {
            // && binds tighter than ||, so this reads as "non-empty token, or positive dashboard
            // id". Token "" with dashboardId 7 upgrades, token "abc" with dashboardId 0 upgrades,
            // and "" with 0 skips. @DefaultValue turns an absent token into "", so the null check
            // only matters for direct calls.
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient().getBTFieldDefinitions(getAccountName(), getAccessKey());

            // The array is sized to the list, so an empty list gives an empty array, not null. A
            // null list throws NullPointerException, which the catch below handles.
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        } catch (Exception e) {
            // Every exception, checked or not, goes to handleError. If that returns normally, the
            // endpoint responds with null, as the Javadoc states.
            handleError(e);
            return null;
        }
        finally {
            // Runs after the return value or exception is settled. It keeps a raised context from
            // outliving this request whether the fetch succeeded or failed.
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }


    /**
     * Fetch Log schema fields
     *
     * @return field definitions, or null if an error was handled
     * @throws ServerException
     */
    @GET
    @Path("getLogFieldDefinitions")
    public FieldDefinition[] getLogFieldDefinitions(@QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom) throws ServerException {
        // Same context-upgrade bookkeeping as getBTFieldDefinitions, so the reset in finally
        // matches a successful upgrade.
        boolean upgradeUserContextCalled = false;
        try {
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient().getLogFieldDefinitions(getAccountName(), getAccessKey());
            // Must run before toArray because it edits entries in place and appends to this same
            // list. If the client returned an unmodifiable list, appending a missing extracted
            // field would throw, and the catch below would handle it.
            processExtractedFields(fieldDefinitions);

            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    /**
     * For each named extracted field, a linear search by exact, case-sensitive name either tags
     * the first matching definition or appends a new one. Example: list [host, status] with
     * extracted [status soft-deleted, userId NUMBER] leaves host untouched, marks status
     * EXTRACTED_FIELD and soft-deleted, and appends userId as FLOAT. Appended entries join the
     * searched list, so a repeated extracted name matches the earlier append instead of being
     * added twice.
     */
    private void processExtractedFields(List<FieldDefinition> fieldDefinitions) throws IOException, ServerException {
        // Mark extracted fields and their softDeleted state using the extracted fields definitions
        List<ExtractedFieldDefinition> extractedFieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getExtractedFieldsServiceClient().getExtractedFields(getAccountName(), getAccessKey(), "log_v1", null, true);

        // Stays null until the first missing extracted field. So the hidden-field request runs at
        // most once per call, and not at all when every extracted field is already present.
        Set<String> hiddenFieldNames = null;

        for (ExtractedFieldDefinition efd : extractedFieldDefinitions) {
            String extractedName = efd.getName();
            // Nameless entries can neither match nor be appended, so they are skipped entirely.
            if (extractedName == null) {
                continue;
            }
            boolean existsInFieldDefinitions = false;
            for (FieldDefinition fd : fieldDefinitions) {
                // Calling equals on the extracted name means a definition with a null field name
                // simply fails to match instead of throwing.
                if (extractedName.equals(fd.getFieldName())) {
                    //Set values of fields in the final object
                    fd.setCategory(FieldCategory.EXTRACTED_FIELD);
                    fd.setSoftDeleted(efd.isSoftDeleted());
                    existsInFieldDefinitions = true;
                    // Only the first definition with this name is updated; later duplicates in the
                    // list keep their category and soft-deleted flag.
                    break;
                }
            }

            if (!existsInFieldDefinitions) {
                //This extracted field was not already present in the list.
                //The UI still needs the field so it needs to be added.
                FieldType fieldType;
                ExtractedFieldDefinition.DataType dataType = efd.getDataType();
                // Switching on a null enum throws NullPointerException, so an extracted field
                // without a data type aborts the whole call into the caller's catch.
                switch (dataType) {
                    case NUMBER:
                        fieldType = FieldType.FLOAT;
                        break;
                    case BOOLEAN:
                        fieldType = FieldType.BOOLEAN;
                        break;
                    // Every data type other than NUMBER and BOOLEAN becomes STRING.
                    default:
                        fieldType = FieldType.STRING;
                }

                if (hiddenFieldNames == null) {
                    hiddenFieldNames = getHiddenFieldNames();
                }

                // The hidden flag comes from membership in the set loaded above, and the
                // soft-deleted flag is copied from the extracted definition, as in the matching
                // branch.
                FieldDefinition missingExtractedFieldDefinition = new FieldDefinition(extractedName, fieldType, FieldCategory.EXTRACTED_FIELD,
                        true, true, hiddenFieldNames.contains(extractedName), efd.isSoftDeleted(), null);

                // New entries go after the client's fields, in the order the extracted definitions
                // were returned.
                fieldDefinitions.add(missingExtractedFieldDefinition);
            }
        }
    }

    /**
     * Gathers the names of the log_v1 hidden fields into a HashSet, giving constant-time lookups
     * in processExtractedFields. Duplicate names collapse into one entry, and an empty list gives
     * an empty set, so nothing is marked hidden.
     */
    private Set<String> getHiddenFieldNames() throws IOException, ServerException {
        List<HiddenField> hiddenFields = getUIServiceLocator().getAnalyticsClientProvider().getEventServiceClient().listHiddenFields(getAccountName(), getAccessKey(), "log_v1");
        Set<String> hiddenFieldMap = new HashSet<>(hiddenFields.size());
        for (HiddenField hiddenField : hiddenFields) {
            hiddenFieldMap.add(hiddenField.getFieldName());
        }

        return hiddenFieldMap;
    }

    /**
     * Reports whether a query for one request GUID returns any rows. Every failure path, including
     * an unsupported index type, a quote in the GUID, client errors and unexpected JSON, yields
     * false rather than an error, so a caller cannot tell "no events" apart from "could not
     * check".
     */
    @GET
    @Path("anyEventsExistForRequestGUID")
    @Produces({MediaType.APPLICATION_JSON})
    public Boolean anyEventsExistForRequestGUID(@QueryParam("indexType") String indexType,@QueryParam("requestGuid") String requestGuid,@QueryParam("start") @DefaultValue("") String start,
                                @QueryParam("end") @DefaultValue("") String end) throws ServerException{
        try {
            // Only the resolved values log_v1 and biz_txn_v1 lead to a query, against Logs and
            // Transactions respectively.
            String eventTypeString = getIndexType(indexType);
            String query;
            query = "SELECT * FROM ";
            if (eventTypeString.equals("log_v1")) {
                query += "Logs";
            } else if (eventTypeString.equals("biz_txn_v1")) {
                query += "Transactions";
            } else {
                // Any other index type answers false without contacting the event service.
                return false;
            }
            // A quote would end the string literal in the query
            if (requestGuid != null && requestGuid.contains("'")) {
                return false;
            }
            // Example: requestGuid "abc-123" with log_v1 yields SELECT * FROM Logs WHERE
            // requestGUID = 'abc-123'.
            query += " WHERE requestGUID = '" + requestGuid + "'";
            // start and end are passed through as received and are empty strings when absent. The
            // other arguments are fixed literals.
            AnalyticsUI analyticsResponse = new AnalyticsUI(getUnChunkedQueryResponse(query, start, end, "", "", "", "", "1", ""));

            // Check the response's json body to see if any events is returned
            // if result array size > 0, it's likely an event object
            ObjectMapper om = new ObjectMapper();
            // Parsing failures throw and reach the catch. A null tree is answered false directly.
            JsonNode root = om.readTree(analyticsResponse.getRawResponse());
            if (root == null)
                return false;
            // A non-empty top-level array is reduced to its first element; an object is used as
            // is. For example, [{"results":[…]}] becomes that first object.
            root = root.isArray() && root.size() > 0 ? root.get(0) : root;
            // JsonNode.get returns null when the key is missing, and also for an empty array. The
            // isArray call below then throws NullPointerException, which the catch turns into
            // false.
            root = root.get("results");
            // True only when results is an array with at least one element. For example,
            // "results": [[…]] has size 1 and gives true, while "results": [] gives false.
            return root.isArray() && root.size() > 0;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Fetch Browser RUM schema fields
     *
     * @return field definitions, or null if an error was handled
     * @throws ServerException
     */
    @GET
    @Path("getBrowserRecordFieldDefinitions")
    public FieldDefinition[] getBrowserFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Follows the same pattern as the analytics field endpoints, but calls the EUM events
        // client with getEumAccountName and getEumEventServiceKey instead of the account name and
        // access key.
        boolean upgradeUserContextCalled = false;
        try {
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // The client answers for the EUM account, so this request's eventType value plays no
            // part in the lookup.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getBrowserRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch(Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    @GET
    @Path("getWebSessionRecordFieldDefinitions")
    public FieldDefinition[] getWebSessionFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Same flag rule: finally resets only a context this request actually raised.
        boolean upgradeUserContextCalled = false;
        try{
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // Web session fields come from the EUM client, the same source getFieldDefinitions
            // uses for SESSION_RECORD and WEB_SESSION_RECORD.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getWebSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch(Exception e)
        {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }

    }

    /**
     * Fetch Synthetic Jobs schema fields
     *
     * @return field definitions, or null if an error was handled
     * @throws ServerException
     */
    @GET
    @Path("getSyntheticJobFieldDefinitions")
    public FieldDefinition[] getSyntheticJobFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Same pattern, except that NoDataFoundException is rethrown instead of going to
        // handleError.
        boolean upgradeUserContextCalled = false;
        try {
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getSyntheticFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch (NoDataFoundException e)
        {
            // Rethrowing skips handleError, so this exception reaches the caller of this method.
            // The finally block still resets the context. This catch must stay ahead of the
            // Exception catch, or Java rejects it as unreachable.
            throw e;
        }
        catch (Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }

    }

    @GET
    @Path("getMobileSessionRecordFieldDefinitions")
    public FieldDefinition[] getMobileSessionRecordFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Same context-upgrade bookkeeping as the other field endpoints.
        boolean upgradeUserContextCalled = false;
        try{
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // Mobile session fields come from the EUM client with the EUM credentials.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getMobileSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch(Exception e)
        {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }

    }

    @GET
    @Path("getMobileNetworkRequestFieldDefinitions")
    public FieldDefinition[] getMobileNetworkRequestFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Same context-upgrade bookkeeping as the other field endpoints.
        boolean upgradeUserContextCalled = false;
        try{
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // getFieldDefinitions serves the same list for MOBILE_SNAPSHOT.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getMobileNetworkRequestFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch(Exception e)
        {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }

    }

    @GET
    @Path("getMobileCrashReportFieldDefinitions")
    public FieldDefinition[] getMobileCrashReportFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // Same context-upgrade bookkeeping as the other field endpoints.
        boolean upgradeUserContextCalled = false;
        try{
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // Crash report fields come from the EUM client with the EUM credentials.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getMobileCrashReportFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        }
        catch(Exception e)
        {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }

    }

    @GET
    @Path("getCustomEventFieldDefinitions")
    public FieldDefinition[] getCustomEventFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom) throws ServerException {
        // Same context-upgrade bookkeeping as the other field endpoints.
        boolean upgradeUserContextCalled = false;
        try {
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            // Here eventType selects the custom schema. It is passed with the analytics account
            // name and access key, not the EUM credentials.
            List<FieldDefinition> fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient().getCustomEventFieldDefinitions(eventType, getAccountName(), getAccessKey());
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    /**
     * Fetch Field Definitions for any supported Analytics event type
     *
     * @param eventType the event type to fetch fields for; unknown types are treated as custom events
     * @return list of fields
     * @throws ServerException
     */
    @GET
    @Path("getFieldDefinitions")
    public FieldDefinition[] getFieldDefinitions(@QueryParam("eventType") String eventType, @QueryParam("token") @DefaultValue("") String token, @QueryParam("dashboardId") @DefaultValue("0") long dashboardId, @QueryParam("isWarRoom")@DefaultValue("false") boolean isWarRoom)
            throws ServerException {
        // The dispatch below is the single entry point that covers every index type the other
        // endpoints serve separately, plus browser resource, IoT and mobile non-fatal issue
        // records.
        boolean upgradeUserContextCalled = false;
        try {
            if ((token != null) && (token.length() > 0) || (dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            List<FieldDefinition> fieldDefinitions;
            IAnalyticsClientProvider analyticsClientProvider = getUIServiceLocator().getAnalyticsClientProvider();
            // Matching is case-insensitive against enum constant names only. For example,
            // "biz_txn" matches BIZ_TXN, but "log_v1" matches no branch and is fetched as a custom
            // event type. A null eventType also matches nothing and reaches the custom branch.
            if (AnalyticsIndexType.BIZ_TXN.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getAnalyticsDataTransferClient().getBTFieldDefinitions(getAccountName(), getAccessKey());
            } else if (AnalyticsIndexType.LOG.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient().getLogFieldDefinitions(getAccountName(), getAccessKey());
                // Only the LOG branch enriches the list with extracted fields, mirroring
                // getLogFieldDefinitions.
                processExtractedFields(fieldDefinitions);
            } else if (AnalyticsIndexType.BROWSER_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getBrowserRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient().getBrowserResourceRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.MOBILE_CRASH_REPORT.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getMobileCrashReportFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.MOBILE_SNAPSHOT.name().equalsIgnoreCase(eventType)) {
                // MOBILE_SNAPSHOT is served the mobile network request field list.
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getMobileNetworkRequestFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.SESSION_RECORD.name().equalsIgnoreCase(eventType) ||
                       AnalyticsIndexType.WEB_SESSION_RECORD.name().equalsIgnoreCase(eventType)) {
                // SESSION_RECORD and WEB_SESSION_RECORD share the web session field list.
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getWebSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.MOBILE_SESSION_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getMobileSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.SYNTH_SESSION_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getSyntheticFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.IOT_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getIotFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else if (AnalyticsIndexType.MOBILE_NON_FATAL_ISSUE_RECORD.name().equalsIgnoreCase(eventType)) {
                fieldDefinitions = analyticsClientProvider.getEumEventsServiceDataTransferClient().getMobileNonFatalIssueRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
            } else {
                // Fallback for any unmatched value, using the analytics credentials, as
                // getCustomEventFieldDefinitions does.
                fieldDefinitions = analyticsClientProvider.getAnalyticsDataTransferClient().getCustomEventFieldDefinitions(eventType, getAccountName(), getAccessKey());
            }

            // Every branch assigns fieldDefinitions, so the conversion applies uniformly. A null
            // list throws and is handled below.
            return fieldDefinitions.toArray(new FieldDefinition[fieldDefinitions.size()]);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    /**
     * Excluded from TypeScript code generation. Because toString() is trimmed before the emptiness
     * check, a whitespace-only value is rejected with 400 just like null or "". The body is the
     * plain message built from the parameter name.
     */
    @TSCodeGen(exclude = true)
    private void guardParameter(String parameterName, Object parameterValue) {
        if (parameterValue == null || parameterValue.toString().trim().isEmpty()) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity(parameterName + " must not be null or empty").build());
        }
    }

}
