/*
 * REST endpoints under analytics/adql that run ADQL queries as chunked streams, export query
 * results as chunked CSV, and compute significant-term groups for an event type. The query and
 * export endpoints both go through a RequestAction. It raises the user context when a dashboard
 * token is present, serializes the requests to JSON to resolve event-type and client info, and
 * runs the endpoint's doRequest. It always resets a raised context in its finally block.
 * Significant terms are computed in order: a time-range check of at most one day, an optional
 * count query giving superset and subset sizes, then one multi-query per batch of ten fields, with
 * each batch's groups appended to one result list.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTermGroup;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLQueryRESTParam;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.appdynamics.ui.controllerWeb.services.test.ChunkModeTestHelper;
import com.appdynamics.ui.controllerWeb.util.ADQLChunkResponseObjectHandler;
import com.appdynamics.ui.controllerWeb.util.ADQLResponseObjectHandler;
import com.appdynamics.ui.controllerWeb.util.CSVResponseObjectHandler;
import com.appdynamics.ui.controllerWeb.util.OutputWriter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.AnalyticsDataTransferClient;
import com.fenvetra.ee.controller.beans.analytics.client.SignificantValuesQueryHelper;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil.QueryEventTypeInfo;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil.QueryEventsClientInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ChunkedOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("analytics/adql")
@UiCodeGen
public class AnalyticsADQLUiService extends AAnalyticsUiService {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsADQLUiService.class);
    private static final String CHUNKTEST = "chunktest";
    /**
     * Fields are queried in groups of this size: 23 significant fields give partitions of 10, 10
     * and 3, so three multi-queries are sent.
     */
    private static final int SIGNIFICANT_TERMS_MULTIQUERY_BATCH_SIZE = 10;
    /**
     * The multiplication runs in long arithmetic and gives 86,400,000 ms, one day, which is the
     * largest end minus start that validateSignificantTermsQueryTimeRange accepts.
     */
    public static final long SIGNIFICANT_TERMS_MAX_TIME_RANGE = (long)1000 * 60 * 60 * 24;

    /**
     * Shared mapper that turns the request list into the JSON string that getQueryEventTypeInfo
     * parses to resolve the event type.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Adapts a Jersey ChunkedOutput to OutputWriter, so response handlers push each chunk straight
     * into the HTTP response; close ends the stream for the client.
     */
    private class StringChunkOutputWriter implements OutputWriter<String> {
        final ChunkedOutput<String> chunkedOutput;

        StringChunkOutputWriter(ChunkedOutput<String> chunkedOutput) {
            this.chunkedOutput = chunkedOutput;
        }

        @Override
        public void write(String chunk) throws IOException {
            chunkedOutput.write(chunk);
        }

        @Override
        public void close() throws IOException{
            chunkedOutput.close();
        }
    };

    /**
     * Shared wrapper for the query and export endpoints: call does the context upgrade, query
     * resolution and error handling, and subclasses supply only the client call in doRequest.
     */
    private abstract class RequestAction {

        /**
         * Resolves the query info for the request and runs {@link #doRequest}, upgrading the user context
         * for the duration of the call when a token is given.
         *
         * @return the result of doRequest, or the result of error handling if the request failed
         */
        public Object call(ADQLQueryRESTParam requestParam) throws UiServiceException  {
            // Starts false so that, if isSecurityUpgradeRequired throws, the finally block does
            // not reset a context that was never raised.
            boolean doUpgradeUserContext = false;
            try {
                doUpgradeUserContext = isSecurityUpgradeRequired(requestParam);
                // Once the flag is true, the reset in finally runs even if this upgrade call
                // itself throws partway.
                upgradeUserContext(doUpgradeUserContext, requestParam);
                // Serialization failures here are caught below like any other request error.
                String queryString = OBJECT_MAPPER.writeValueAsString(requestParam.getRequests());
                QueryEventTypeInfo queryEventTypeInfo = getQueryEventTypeInfo(queryString);
                QueryEventsClientInfo queryEventsClientInfo = getQueryEventsClientInfo(queryEventTypeInfo);
                return doRequest(queryEventTypeInfo, queryEventsClientInfo);
            } catch (Exception e) {
               // Every failure, from the upgrade through doRequest, lands here; with emptyOnError
               // set to true the caller gets null instead of an error.
               return handleQueryException(Boolean.parseBoolean(requestParam.getEmptyOnError()), e);
            } finally {
                if (doUpgradeUserContext) {
                    resetUpgradedUserContext();
                }
            }
        }

        /**
         * Runs with the context already raised and must return the object the endpoint sends back,
         * here the chunked output being filled asynchronously.
         */
        protected abstract Object doRequest(QueryEventTypeInfo queryEventTypeInfo,
            QueryEventsClientInfo queryEventsClientInfo) throws IOException;
    }

    /**
     * Returns the chunked stream at once; the query client writes into it later through the
     * response handler. If anything fails before that, the handleQueryException result is returned
     * instead of the stream.
     */
    @POST
    @Path("query")
    public Object queryEvents(final ADQLQueryRESTParam requestParam) throws ServerException {

        // Created before the request runs so the writer and the returned entity share the same
        // stream.
        final ChunkedOutput<String> chunkedOutput = new ChunkedOutput<String>(String.class);
        final OutputWriter<String> outputWriter = new StringChunkOutputWriter(chunkedOutput);

        return new RequestAction() {
            @Override
            protected Object doRequest(QueryEventTypeInfo queryEventTypeInfo,
                    QueryEventsClientInfo queryEventsClientInfo) throws IOException {

                // Hands the writer to the asynchronous query, which fills and closes the stream
                // after this method has returned.
                internalQueryEvents(queryEventsClientInfo, queryEventTypeInfo, requestParam, outputWriter);

                return chunkedOutput;
            }
        }.call(requestParam);
    }

    /**
     * @return A chunked CSV data stream, up to the API caller to connect to the stream and process the incoming data.
     */
    @POST
    @Path("export")
    public Object exportQueryEvents(final ADQLQueryRESTParam requestParam, @QueryParam("timezoneid") final String timeZoneId)
            throws ServerException {

        // As in queryEvents, the stream is created first and wrapped, and here the CSV handler
        // writes each converted chunk into it.
        final ChunkedOutput<String> chunkedOutput = new ChunkedOutput<String>(String.class);
        final OutputWriter<String> outputWriter = new StringChunkOutputWriter(chunkedOutput);
        final AsyncObjectResponseHandler<String> responseHandler = new CSVResponseObjectHandler(outputWriter, true);

        return new RequestAction() {
            @Override
            protected Object doRequest(QueryEventTypeInfo queryEventTypeInfo, QueryEventsClientInfo queryEventsClientInfo) {
                // Starts the export asynchronously; timeZoneId is passed through as given and is
                // null when the timezoneid query parameter is absent.
                queryEventsClientInfo.getAsyncQueryEventsClient().exportEventsQuery2(queryEventsClientInfo.getAccountName(),
                        queryEventsClientInfo.getAccessKey(),
                        queryEventTypeInfo.getQuery(),
                        requestParam.getStart(),
                        requestParam.getEnd(),
                        requestParam.getLimit(),
                        timeZoneId,
                        responseHandler);
                return chunkedOutput;
            }
        }.call(requestParam);
    }

    /**
     * Static, with the writer passed in, so it can run against any OutputWriter and not only an
     * HTTP stream.
     */
    @VisibleForTesting
    static void internalQueryEvents(QueryEventsClientInfo queryEventsClientInfo, QueryEventTypeInfo queryEventTypeInfo,
                                    ADQLQueryRESTParam requestParam, OutputWriter<String> outputWriter) throws IOException {

        // Boolean.parseBoolean yields true only for "true" in any case; null or any other text
        // means errors are not suppressed.
        final boolean emptyOnError = Boolean.parseBoolean(requestParam.getEmptyOnError());
        final String mode = requestParam.getMode();
        // Needs a non-null mode. "chunktest" in any case skips the real query and streams
        // generated data with the request's delay and break settings.
        if (mode.equalsIgnoreCase(CHUNKTEST)) {
            // Each chunk setting is parsed with Integer.parseInt, so a missing or non-numeric
            // value throws NumberFormatException, which reaches RequestAction's catch block.
            ChunkModeTestHelper.asyncStreamChunkTestData(outputWriter,
                    Integer.parseInt(requestParam.getChunkDelayMillis()),
                    Integer.parseInt(requestParam.getChunkBreakBytes()),
                    Integer.parseInt(requestParam.getChunkBreakDelayMillis()));

        } else {
            final AsyncObjectResponseHandler<ADQLRawResponse[]> responseHandler;
            // The isChunk flag decides both the handler type and the chunk argument of the query
            // call below, so the two always agree.
            if (requestParam.isChunk()) {
                responseHandler = new ADQLChunkResponseObjectHandler(outputWriter, requestParam.getRequests(), emptyOnError);
            } else {
                responseHandler = new ADQLResponseObjectHandler(outputWriter, requestParam.getRequests(), emptyOnError);
            }

            // actual query
            queryEventsClientInfo.getAsyncQueryEventsClient().streamingObjectQuery(queryEventsClientInfo.getAccountName(),
                    queryEventsClientInfo.getAccessKey(),
                    queryEventTypeInfo.getQuery(),
                    requestParam.getStart(),
                    requestParam.getEnd(),
                    requestParam.isChunk(),
                    requestParam.getMode(),
                    requestParam.getScrollId(),
                    requestParam.getSize(),
                    requestParam.getOffset(),
                    requestParam.getLimit(),
                    requestParam.getOthers(),
                    responseHandler,
                    ADQLRawResponse[].class);

        }
    }

    /**
     * Both branches return null, so the endpoint either sends an empty response or leaves it to
     * handleError to turn the exception into an error.
     */
    private Response handleQueryException(boolean isSearchWithNoException, Exception e) throws UiServiceException {
        // if empty-on-error is true we are suppressing the exception and sending empty response
        // if false, the exception is passed on to handleError

        if (isSearchWithNoException) {
            return null;
        } else {
            // The true flag is passed to handleError unchanged. If handleError returns normally
            // instead of throwing, the caller still receives null.
            handleError(e, true);
            return null;
        }
    }

    /**
     * An upgrade is needed only for a token that is non-null and non-empty; an empty string counts
     * as no token.
     */
    private boolean isSecurityUpgradeRequired(ADQLQueryRESTParam requestParam) {
        String token = requestParam.getToken();
        return token != null && !token.isEmpty();
    }

    /**
     * Raises the context for the given dashboard and war-room flag through the custom dashboard
     * service; the paired reset is resetUpgradedUserContext.
     */
    private void upgradeUserContext(boolean upgradeUserContext, ADQLQueryRESTParam requestParam) throws Exception {
        if (upgradeUserContext) {
            getUIServiceLocator().getCustomDashboardService().upgradeUserContext(requestParam.getToken(), requestParam.getDashboardId(),
                    requestParam.isWarRoom());
        }
    }

    /**
     * Undoes upgradeUserContext; RequestAction calls it from finally only when the upgrade was
     * attempted.
     */
    private void resetUpgradedUserContext() {
        getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
    }

    /**
     * start, end and limit default to empty strings, and an empty start or end fails time-range
     * validation in the overload below.
     */
    @GET
    @Path("getSignificantTermGroups")
    public SignificantTermGroup[] getSignificantTermGroups(@QueryParam("eventType") String eventType,
                                                     @QueryParam("start") @DefaultValue("") String start,
                                                     @QueryParam("end") @DefaultValue("") String end,
                                                     @QueryParam("limit") @DefaultValue("") String limit,
                                                     @QueryParam("adqlWhereClause") @DefaultValue("") String adqlWhereClause,
                                                     @QueryParam("enableBackgroundFilter") @DefaultValue("false") String enableBackgroundFilter
    ) throws ServerException {

        // Background filtering defaults to false.
        Boolean enableBackgroundFilterBoolean = Boolean.valueOf(enableBackgroundFilter);

        AnalyticsDataTransferClient analyticsDataTransferClient =
                getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient();
        // The EUM client is fetched every time, but only the EUM index types in
        // getSignificantFieldsMap use it.
        AnalyticsDataTransferClient eumDataTransferClient = getUIServiceLocator().getAnalyticsClientProvider().getEumEventsServiceDataTransferClient();
        String accountName = getAccountNameByEventType(eventType);
        // The field lookup switches on this index type, not on the raw eventType, so the cases in
        // getSignificantFieldsMap are index type names.
        String indexType = getIndexType(eventType);
        // Decides whether the overload below sends the extra count query for superset and subset
        // sizes.
        boolean countSuperset = SignificantValuesQueryHelper.enableSupersetCounting(indexType);
        Map<String, FieldDefinition> sigFieldMap = getSignificantFieldsMap(accountName, getAccessKeyByEventType(eventType), indexType, analyticsDataTransferClient, eumDataTransferClient);

        // The default branch of getSignificantFieldsMap returns null for an index type it does not
        // know, and then the endpoint answers with an empty array instead of an error.
        if (sigFieldMap == null) {
            return new SignificantTermGroup[0];
        }
        return getSignificantTermGroups(eventType, start, end, limit, adqlWhereClause, enableBackgroundFilterBoolean, analyticsDataTransferClient, accountName, sigFieldMap, countSuperset);
    }

    /**
     * Does the work once the field map is resolved: validate, optionally count, then query field
     * batches. All exceptions, including validation ones, go through handleError.
     */
    @TSCodeGen(exclude = true)
    public SignificantTermGroup[] getSignificantTermGroups(String eventType,
                                                           String start,
                                                           String end,
                                                           String limit,
                                                           String adqlWhereClause,
                                                           Boolean enableBackgroundFilterBoolean,
                                                           AnalyticsDataTransferClient analyticsDataTransferClient,
                                                           String accountName,
                                                           Map<String, FieldDefinition> sigFieldMap,
                                                        boolean countSuperset) throws UiServiceException
    {
        List <SignificantTermGroup> significantTermGroupsCollected = new ArrayList<SignificantTermGroup>();

        try {
            validateSignificantTermsQueryTimeRange(start, end);
            // -1 means the sizes were not counted; these values are passed on unchanged to every
            // batch query.
            long givenSuperset = -1;
            long givenSubset = -1;
            if (countSuperset) {
                String adqlCountQeury = SignificantValuesQueryHelper.makeAdqlRelevantFieldsCountMultiQuery(start, end, eventType, adqlWhereClause);
                // Start and end are passed as null here; the time range is already written into
                // the count query text built from them.
                String countResponse = getUnChunkedQueryResponse(adqlCountQeury, null, null, "" , "", "", "", limit, "");
                // Index 0 of the parsed counts is taken as the superset size and index 1 as the
                // subset size.
                long[] counts = SignificantValuesQueryHelper.parseAdqlCountJsonResponse(countResponse);
                givenSuperset = counts[0];
                givenSubset = counts[1];
                log.debug("Eventservice response for significant terms aggregation count total [{}] in account [{}] is [{}]", adqlCountQeury, getAccountNameByEventType(eventType), countResponse);
            }
            // Appends into significantTermGroupsCollected, which is then turned into the returned
            // array.
            queryAdqlRelevantFieldsByBatch(eventType, start, end, limit, adqlWhereClause, enableBackgroundFilterBoolean, analyticsDataTransferClient, accountName, sigFieldMap, significantTermGroupsCollected, givenSuperset, givenSubset);
            return significantTermGroupsCollected.toArray(new SignificantTermGroup[significantTermGroupsCollected.size()]);
        } catch (Exception e) {
            handleError(e, true);
            return null;
        }
    }

    private void queryAdqlRelevantFieldsByBatch(String eventType, String start, String end, String limit, String adqlWhereClause, Boolean enableBackgroundFilterBoolean,
                                                AnalyticsDataTransferClient analyticsDataTransferClient, String accountName,
                                                Map<String, FieldDefinition> batchFieldMap, List<SignificantTermGroup> significantTermGroupsCollected, long givenSuperset,
                                                long givenSubset) throws ServerException, IOException {
        List<List<FieldDefinition>> partitions;
        // Copies the map's values into a list in the map's iteration order and splits it into
        // consecutive views of at most ten fields. An empty map gives no partitions, so no query
        // is sent and the result is an empty array.
        partitions = Lists.partition(new ArrayList<FieldDefinition>(batchFieldMap.values()), SIGNIFICANT_TERMS_MULTIQUERY_BATCH_SIZE);
        for(List<FieldDefinition> sigFields : partitions) {
            // Each batch becomes one multi-query carrying the shared superset and subset sizes.
            String adqlRelevantFieldsMultiQuery = makeAdqlRelevantFieldsQuery(eventType, start, end, adqlWhereClause, enableBackgroundFilterBoolean, sigFields, givenSuperset, givenSubset);
            String response = getUnChunkedQueryResponse(adqlRelevantFieldsMultiQuery, start, end, "" , "", "", "", limit, "");
            log.debug("Eventservice response for significant terms aggregation [{}] in account [{}] is [{}]", adqlRelevantFieldsMultiQuery, getAccountNameByEventType(eventType), response);
            // The full field map is passed, not just this batch, so the builder can look up any
            // field named in the response.
            List <SignificantTermGroup> significantTermGroups = buildSignificantTermGroups(eventType, analyticsDataTransferClient, accountName, batchFieldMap, adqlRelevantFieldsMultiQuery, response);
            // Groups are appended in batch order, so the final array follows the partition order.
            significantTermGroupsCollected.addAll(significantTermGroups);
        }
    }

    @VisibleForTesting
    @TSCodeGen(exclude = true)
    public static void validateSignificantTermsQueryTimeRange(String start, String end){
        Long timeDuration;
        try {
            timeDuration = (Long.parseLong(end) - Long.parseLong(start));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid time format. Please enter time in milliseconds", e);
        }
        if (timeDuration > SIGNIFICANT_TERMS_MAX_TIME_RANGE) {
            throw new IndexOutOfBoundsException("Relevant Fields analysis is not performed for time ranges exceeding 1 day");
        }
    }

    @VisibleForTesting
    @TSCodeGen(exclude = true)
    public String makeAdqlRelevantFieldsQuery(String eventType, String start, String end, String adqlWhereClause,
                                               Boolean enableBackgroundFilterBoolean, List<FieldDefinition> sigFields, long supersetSize, long subsetSize)
    {
        return SignificantValuesQueryHelper.makeAdqlRelevantFieldsMultiQuery(start, end, eventType, sigFields, adqlWhereClause, enableBackgroundFilterBoolean, supersetSize, subsetSize);
    }

    @VisibleForTesting
    @TSCodeGen(exclude = true)
    public List<SignificantTermGroup> buildSignificantTermGroups(String eventType,
                                                                   AnalyticsDataTransferClient analyticsDataTransferClient, String accountName,
                                                                   Map<String, FieldDefinition> sigFieldMap,
                                                                   String adqlRelevantFieldsMultiQuery,
                                                                   String response) {
        return SignificantValuesQueryHelper.buildSignificantTermGroups(accountName, eventType, response, adqlRelevantFieldsMultiQuery, sigFieldMap, analyticsDataTransferClient);
    }

    /**
     * The eventType parameter receives the index type. Log and business transaction types use the
     * analytics client with the given account and key. The EUM types use the EUM client with the
     * EUM account name and key, ignoring the given ones. Any other value is logged and yields
     * null.
     */
    private Map<String, FieldDefinition> getSignificantFieldsMap(String accountName, String accessKey, String eventType, AnalyticsDataTransferClient analyticsDataTransferClient, AnalyticsDataTransferClient eumDataTransferClient) throws ServerException {
        List<FieldDefinition> allFields;
        switch (eventType){
            case "log_v1": allFields =  analyticsDataTransferClient.getLogFieldDefinitions(accountName,accessKey); break;
            case "biz_txn_v1": allFields = analyticsDataTransferClient.getBTFieldDefinitions(accountName, accessKey); break;
            case "browserrecord": allFields = eumDataTransferClient.getBrowserRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "mobilesnapshot": allFields = eumDataTransferClient.getMobileNetworkRequestFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "mobilecrashreport": allFields = eumDataTransferClient.getMobileCrashReportFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "sessionrecord": allFields = eumDataTransferClient.getWebSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "mobilesessionrecord": allFields = eumDataTransferClient.getMobileSessionFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "synthsessionrecord": allFields = eumDataTransferClient.getSyntheticFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "iotrecord": allFields = eumDataTransferClient.getIotFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "browserresourcerecord": allFields = eumDataTransferClient.getBrowserResourceRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey()); break;
            case "mobilenonfatalissuerecord": allFields = eumDataTransferClient.getMobileNonFatalIssueRecordFieldDefinitions(getEumAccountName(), getEumEventServiceKey());
                break;
            default:
                log.error("unknown event type [{}] for significant values", eventType);
                return null;
        }
        // The fetched definitions go to the helper, which checks them and builds the field map
        // used for batching.
        return SignificantValuesQueryHelper.validateAndGetFieldMap(allFields, eventType);
    }

    /**
     * Looks up the manager from the service locator on each call instead of caching it.
     */
    private BizJourneyManager getBizJourneyManager() {
        return getUIServiceLocator().getBizJourneyManager();
    }
}
