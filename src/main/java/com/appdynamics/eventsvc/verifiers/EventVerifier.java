/*
 * Builds verification queries that check event results the controller read from SQL against an
 * Elasticsearch-backed event service. Each public verify method serializes the controller's result
 * (event details, summaries or group-by counts) as the expected JSON. It pairs that JSON with an
 * ESQL query built from the same ids or query scope, and adds location, SQL timing and controller
 * version. It then copies the time range through Utils.setTimeRange and passes the builder to the
 * supplied VerifierAsyncClient. Any Throwable raised while preparing is logged as a warning and
 * swallowed, so verification never fails the caller. The scope-based summary method temporarily
 * narrows the caller's scope time range on continuation calls and restores it in a finally block.
 */
package com.appdynamics.eventsvc.verifiers;

import com.appdynamics.controller.eventsvc.verifier.DTO;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.esql.EventESQueryBuilder;
import com.appdynamics.eventsvc.translator.EventDataTranslator;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.PropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.db.EventDataRetriever;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Verification for querying es-centric events.
 */
public class EventVerifier {
    private static final Logger logger = Logger.getLogger(EventVerifier.class.getName());
    /**
     * Shared by convertToEventDataPoints to turn each EventInternal into the event-service data
     * point shape.
     */
    private static final EventDataTranslator<EventDataPoint, EventInternal> eventTranslator = new EventDataTranslator();

    /**
     * The details check compares only these fields, and getExcludeFieldsForEventSummary excludes
     * the same names. As a result, the details and summary checks cover separate parts of an event
     * document.
     */
    protected static final Collection<String> EVENT_DETAILS_INCL_FIELDS =
            Arrays.asList("eventDetails", "numericProperties", "textProperties");
    // these are not in our EventService ES, skip it
    private static final Collection<String> FIELDS_TO_BE_EXCLUDED_FROM_SCOPE =
        Arrays.asList("eventTypesString");

    /**
     * The DTO includes fields not in our ES schema. Our ES used the filtering mechanism skip these
     * fields.
     */
    @JsonFilter(PROPERTY_FILTER_NAME)
    class PropertyFilterMixIn {

    }

    /**
     * Serializes query scopes for debug messages with eventTypesString left out; it is built once
     * in the static block below.
     */
    private static final ObjectWriter FILTERED_WRITER;
    private static final String PROPERTY_FILTER_NAME = "propFilter";

    static {
        // SerializeExceptFilter writes every property except the listed names, so only
        // eventTypesString is dropped.
        PropertyFilter filter =
                new SimpleBeanPropertyFilter.SerializeExceptFilter(new HashSet<String>(
                        FIELDS_TO_BE_EXCLUDED_FROM_SCOPE));
        FilterProvider filterProvider =
                new SimpleFilterProvider().addFilter(PROPERTY_FILTER_NAME, filter);

        ObjectMapper mapper = new ObjectMapper();
        // Mixing into Object.class gives every serialized bean, nested ones included, the named
        // filter. The writer below carries the provider that resolves that name.
        mapper.addMixInAnnotations(Object.class, PropertyFilterMixIn.class);
        FILTERED_WRITER = mapper.writer(filterProvider);
    }

    // ES does not return the usual read-only fields from SQL,  also does not return the array fields.
    protected static final Collection<String> Event_SUMMARY_EXCL_FIELDS =
            Arrays.asList("correlatedKeys", "endTime", "triggeredEntity");

    /**
     * Query Event details by ids.
     *
     * @param accountProto
     * @param url
     * @param eventIds
     * @param details      Event details in Event queried by ids.
     * @param version      controller version.
     */
    public static void verifyEventDetailsByIds(AccountProto.Account accountProto, String url, List<Long> eventIds, TimeRangeSpecifier timeSpec,
                                               Collection<EventDetails> details, String location, long qelapsed, String version, VerifierAsyncClient verifierAsyncClient) {
        try {
            // The ids are unboxed to a long[]; a null element throws from ArrayUtils.toPrimitive
            // and ends in the catch below.
            String esql = EventESQueryBuilder.newBuilder(ArrayUtils.toPrimitive(eventIds.toArray(new Long[] {}))).buildSelect("*");
            final ObjectMapper objectMapper = new ObjectMapper();
            // The debug message is the time spec JSON, a semicolon, then the id list, for example
            // a spec followed by ";[3, 7]". Only EVENT_DETAILS_INCL_FIELDS take part in the
            // comparison.
            final DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(objectMapper.writeValueAsString(timeSpec) + ";" + eventIds.toString())
                    .setLocation(location)
                    .setDocType(DTO.DocType.event)
                    .setExpectedResult(
                            objectMapper.writeValueAsString(convertToEventDataPointsFromDetails(details)))
                    .setExpectedResultCount(details.size())
                    .addAllIncludedFields(EVENT_DETAILS_INCL_FIELDS)
                    .setSqlQueryTime(qelapsed)
                    .setControllerVersion(version)
                    .setCountQuery(false);
            // No time range is sent when timeSpec or its range is null.
            Utils.setTimeRange(timeSpec, queryBuilder);

            verifierAsyncClient.verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "event details verification preparation failure", e);

        }
    }

    /**
     * Query Event summary by ids.
     *
     * @param accountProto
     * @param url
     * @param summaries    Event summary in Event queried by ids.
     * @param version      controller version.
     */
    public static void verifyEventSummariesByIds(AccountProto.Account accountProto, String url, List<Long> eventIds, TimeRangeSpecifier timeSpec,
                                                Collection<EventSummary> summaries, String location, long qelapsed, String version, VerifierAsyncClient verifierAsyncClient) {
        try {
            // Summaries go through EventInternal and the shared translator, so the expected JSON
            // has the same shape as in the scope-based check.
            List<EventInternal> eventInternals = makeEventInternalFromSummary(summaries);
            String esql = EventESQueryBuilder.newBuilder(ArrayUtils.toPrimitive(eventIds.toArray(new Long[eventIds.size()]))).buildSelect("*");
            final DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(new ObjectMapper().writeValueAsString(timeSpec) + ";" + eventIds.toString())
                    .setLocation(location)
                    .setDocType(DTO.DocType.event)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(convertToEventDataPoints(eventInternals)))
                    .setExpectedResultCount(summaries.size())
                    .addAllExcludeFields(getExcludeFieldsForEventSummary(false))
                    .setSqlQueryTime(qelapsed)
                    .setControllerVersion(version)
                    .setCountQuery(false);
            Utils.setTimeRange(timeSpec, queryBuilder);
            verifierAsyncClient.verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "event summary verification preparation failure", e);

        }
    }

    /**
     * Query Event summary by query scope.
     *
     * @param accountProto
     * @param url
     * @param queryScope   the complex query scope bean.
     * @param summaries    Event summary in Event queried by query scope.
     * @param version      controller version.
     */
    public static void verifyEventSummariesByQueryScope(AccountProto.Account accountProto, String url, EventQueryScope queryScope,
                                                  Collection<EventSummary> summaries,
                                                  String location, long qelapsed, int maxQuerySize, ResponseHandle responseHandle, String version, VerifierAsyncClient verifierAsyncClient) {
        // Declared outside try so the finally block can restore it; null means the scope was never
        // changed.
        TimeRange oldTimeRange = null;

        try {
            List<EventInternal> eventInternals = makeEventInternalFromSummary(summaries);
            // a continuation call narrows the time range to the cursor positions
            if (responseHandle != null) {
                // On a continuation page, the ES limit becomes the number of summaries this page
                // returned instead of the caller's maximum.
                maxQuerySize = summaries.size();

                // A continuation needs a non-null scope time range. If the range is null, the
                // NullPointerException is logged, and nothing is restored because oldTimeRange is
                // still null.
                oldTimeRange = queryScope.getTimeRange().getTimeRange();
                final TimeRange newTimeRange = new TimeRange();
                // Cursor scroll ids are used as epoch-millisecond bounds. For example, a handle id
                // of 5000 and a scope cursor id of 9000 give a range of [5000, 9000]. A bound
                // whose id is zero or negative keeps the old value.
                newTimeRange.setStartTime(responseHandle.getServerCursor().getScrollId() > 0l ?
                        new Date(responseHandle.getServerCursor().getScrollId()) : oldTimeRange.getStartTime());

                boolean eventScrollIdSet = queryScope.getServerCursor() != null && queryScope.getServerCursor().getScrollId() > 0;
                newTimeRange.setEndTime(eventScrollIdSet ? new Date(queryScope.getServerCursor().getScrollId()) : oldTimeRange.getEndTime());
                // This changes the caller's scope in place. The ESQL, debug message and time range
                // below all see the narrowed range until the finally block puts the old one back.
                queryScope.getTimeRange().setTimeRange(newTimeRange);
            }

            String esql = EventESQueryBuilder.newBuilder(queryScope).withLimit(maxQuerySize).buildSelect("*");
            final DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(FILTERED_WRITER.writeValueAsString(queryScope))
                    .setLocation(location)
                    .setDocType(DTO.DocType.event)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(convertToEventDataPoints(eventInternals)))
                    .setExpectedResultCount(summaries.size())
                    .addAllExcludeFields(getExcludeFieldsForEventSummary(EventDataRetriever.isFilterPropertiesBasedQuery(queryScope)))
                    .setSqlQueryTime(qelapsed)
                    .setArchiveOnly(queryScope.isArchived())
                    .setControllerVersion(version)
                    .setCountQuery(false);
            // Sends the range as it stands now, which is the narrowed one on continuation calls.
            Utils.setTimeRange(queryScope.getTimeRange(), queryBuilder);
            verifierAsyncClient.verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "event summary verification preparation failure", e);
        } finally {
            // Runs on success and on failure alike, so the caller's scope always gets back its
            // original range.
            if (oldTimeRange != null) {
                queryScope.getTimeRange().setTimeRange(oldTimeRange);
            }
        }
    }

    /**
     * Query Event groupby counts by query scope.
     *
     * @param accountProto
     * @param url
     * @param queryScope   the complex query scope bean.
     * @param counts       [total, group1, group2, group3,...]
     * @param version      controller version.
     */
    public static void verifyEventCountsByQueryScope(AccountProto.Account accountProto, String url, EventQueryScope queryScope,
                                                  int[] counts, String location, long qelapsed, String version, VerifierAsyncClient verifierAsyncClient) {
        try {
            // A count query uses limit 0 and a select with no column list. The expected result is
            // the counts array as JSON, for example [10,4,6], and the expected count is the array
            // length, here 3, not the total.
            String esql = EventESQueryBuilder.newBuilder(queryScope).withLimit(0).buildSelect();
            final DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(FILTERED_WRITER.writeValueAsString(queryScope))
                    .setLocation(location)
                    .setDocType(DTO.DocType.event)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(counts))
                    .setExpectedResultCount(counts.length)
                    .setSqlQueryTime(qelapsed)
                    .setArchiveOnly(queryScope.isArchived())
                    .setControllerVersion(version)
                    .setCountQuery(true);
            Utils.setTimeRange(queryScope.getTimeRange(), queryBuilder);
            verifierAsyncClient.verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "event count query verification preparation failure", e);
        }
    }

    /**
     * The conversion can throw IllegalObjectStateException, which the verify methods catch and
     * log. The guid is copied explicitly after fromExternalDTOs runs.
     */
    public static List<EventInternal> makeEventInternalFromSummary(Collection<EventSummary> summaries) throws IllegalObjectStateException {
        List<EventInternal> eventInternals = new ArrayList(summaries.size());
        for (EventSummary summary : summaries) {
            EventInternal event = new EventInternal();
            event.fromExternalDTOs(summary, null);
            event.setGuid(summary.getGuid());
            eventInternals.add(event);
        }
        return eventInternals;
    }

    private static List<EventDataPoint> convertToEventDataPoints(List<EventInternal> eventInternals) {
        List<EventDataPoint> eventDataPoints = new ArrayList<EventDataPoint>(eventInternals.size());
        for (EventInternal event : eventInternals) {
            eventDataPoints.add(eventTranslator.toEventServiceDTO(event));
        }
        return eventDataPoints;
    }

    /**
     * Each result carries the id and the name/value details, and the details list is always set,
     * possibly empty. Typed properties are split into numeric (LONG) and text (STRING) lists, and
     * other types are dropped. When the properties array is null, both property lists are left
     * unset instead of empty.
     */
    private static List<EventDataPoint> convertToEventDataPointsFromDetails(Collection<EventDetails> details) {
        List<EventDataPoint> eventDataPoints = new ArrayList<EventDataPoint>(details.size());
        for (EventDetails d : details) {
            EventDataPoint user = new EventDataPoint();
            user.setId(d.getEventId());
            List<EventDataPoint.NameValuePair<String>> nvps = new ArrayList<EventDataPoint.NameValuePair<String>>();
            if (d.getEventDetails() != null) {
                // we allow (and ignore) null eventdetails
                for (NameValuePair nvp : d.getEventDetails()) {
                    EventDataPoint.NameValuePair<String> nv = new EventDataPoint.NameValuePair();
                    nv.setName(nvp.getName());
                    nv.setValue(nvp.getValue());
                    nvps.add(nv);
                }
            }
            user.setEventDetails(nvps);
            final TypedNameValuePair[] props = d.getEventProperties();
            if (props != null) {
                List<EventDataPoint.NameValuePair<Long>> nvps1 = new ArrayList<EventDataPoint.NameValuePair<Long>>();
                List<EventDataPoint.NameValuePair<String>> nvps2 = new ArrayList<EventDataPoint.NameValuePair<String>>();
                for (TypedNameValuePair propProp : props) {
                    switch (propProp.getType()) {
                        case LONG:
                            EventDataPoint.NameValuePair<Long> nvl = new EventDataPoint.NameValuePair();
                            nvl.setName(propProp.getName());
                            nvl.setValue(propProp.getLongValue());
                            nvps1.add(nvl);
                            break;
                        case STRING:
                            EventDataPoint.NameValuePair<String> nvs = new EventDataPoint.NameValuePair();
                            nvs.setName(propProp.getName());
                            nvs.setValue(propProp.getStringValue());
                            nvps2.add(nvs);
                            break;
                        default:
                            break;
                    }
                }
                user.setNumericProperties(nvps1);
                user.setTextProperties(nvps2);
            }
            eventDataPoints.add(user);
        }
        return eventDataPoints;
    }

    /**
     * A new list is built on each call. It holds the three details fields and the three summary
     * fields, six names in all, or seven with linkedEntities when excludeLinkedEntities is true.
     */
    private static List<String> getExcludeFieldsForEventSummary(boolean excludeLinkedEntities) {
        List<String> excludedFields = new ArrayList<String>();
        excludedFields.addAll(EVENT_DETAILS_INCL_FIELDS);
        excludedFields.addAll(Event_SUMMARY_EXCL_FIELDS);
        if (excludeLinkedEntities) {
            excludedFields.add(DTO.EventFieldNames.linkedEntities.name());
        }
        return excludedFields;
    }
}
