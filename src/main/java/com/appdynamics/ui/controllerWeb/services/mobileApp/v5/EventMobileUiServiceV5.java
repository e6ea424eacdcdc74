/*
 * Builds the version 5 mobile event endpoints on top of the version 4 service, using its service
 * locator and time-range parsing. getEventDetailsV5 assembles one response in stages. An event
 * summary id adds the event, its child events, its details, any policy incident and the name of
 * the entity a policy fired on. A request segment id attaches snapshot data, enriched with entity
 * names, the slowest calls and an error flag. getEventStreamItemsV5 converts the posted filter and
 * cursor, runs the stream query and wraps the result. The two private helpers map entity types to
 * policy template types and build a fixed time window around a snapshot.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.v5;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.mobileapp.dto.v1.ApplicationDiagnosticDataV1;
import com.appdynamics.mobileapp.dto.v1.EventDetailsV1;
import com.appdynamics.mobileapp.dto.v1.EventSummaryV1;
import com.appdynamics.mobileapp.dto.v1.EventTypeV1;
import com.appdynamics.mobileapp.dto.v1.IncidentV1;
import com.appdynamics.mobileapp.dto.v5.EventDetailsResponseV5;
import com.appdynamics.mobileapp.dto.v5.EventStreamFilterCursorV5;
import com.appdynamics.mobileapp.dto.v5.EventStreamItemV5;
import com.appdynamics.mobileapp.dto.v5.EventStreamQueryResultV5;
import com.appdynamics.mobileapp.dto.v5.NameLongValuePairV5;
import com.appdynamics.mobileapp.dto.v5.RequestSegmentDataV5;
import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EventMobileUiServiceV4;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.http.util.TextUtils;

/*
 *  Description :The purpose of this class is to provide V5 version of event details service
 */
@TSCodeGen(exclude = true)
@Path("mobileApp/v5/applications/{applicationId}/event")
public class EventMobileUiServiceV5 extends EventMobileUiServiceV4
{
    /**
     * This method fetches Event Details data based on given Time Range and Ids.
     * Either an event summary id or a request segment id (or both) may be supplied.
     * If a request segment id is supplied, the mapping for the event/rsd is minimal.
     * Sample mobile events api
     *
     *  http://localhost/controller/mobileApp/v5/applications/1/event/eventDetailResponse?time-range=last_30_minutes&event-id=111&request-segment-id=222
     *
     *
     * @param timeRangeString   Time range in URL params
     * @param eventSummaryId    The event summary id, ignored unless positive
     * @param requestSegmentId  The request segment id, ignored unless positive
     * @return                  The event details response
     *
     * @throws ServerException
     *
     */
    @GET
    @Path("eventDetailResponse")
    @Produces("application/vnd.appdynamics-mobile-v5+json")
    public EventDetailsResponseV5 getEventDetailsV5(@QueryParam("time-range") String timeRangeString,
            @QueryParam("event-id") long eventSummaryId,
            @QueryParam("request-segment-id") long requestSegmentId) throws ServerException {

        // The parsed range may be null; later steps either pass it through to the managers as-is
        // or, for child events, skip setting it on the scope.
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

        // Starts empty so the method still returns a valid object when neither id is positive or
        // nothing is found; each later stage only fills in fields.
        EventDetailsResponseV5 response = new EventDetailsResponseV5();

        // Ids come from query parameters bound to a primitive long, so a zero or negative value
        // turns this whole event stage off.
        if (eventSummaryId > 0) {
            // A missing summary skips every event-related lookup, but the request segment stage
            // below still runs against the same response.
            EventSummary summary = getUIServiceLocator().getEventManager().getEventSummaryById(eventSummaryId, timeRange);
            if (summary != null) {
                response = new EventDetailsResponseV5();
                // The summary is wrapped as a stream item and converted to its V5 form. The local
                // item is kept because the app-diagnostic lookup below reads the summary back
                // through it.
                EventStreamItem eventStreamItem = new EventStreamItem(summary);
                response.setEventStreamItem(new EventStreamItemV5(eventStreamItem));


                {
                    // Child events are found by correlation: non-archived summaries whose
                    // PARENT_EVENT_ID key equals this event's id. At most 600 rows come back.
                    EventQueryScope scope = new EventQueryScope();
                    scope.setArchived(false);

                    //max rows for child events
                    scope.setMaxRows(600);

                    EventCorrelationKey key = new EventCorrelationKey();
                    key.setCorrelationType(EventCorrelationType.PARENT_EVENT_ID);

                    // The correlation value is compared as a string, so the numeric id is
                    // converted. For example, id 111 becomes "111".
                    key.setCorrelationValue(Long.toString(eventSummaryId));
                    EventCorrelationKey[] keys = new EventCorrelationKey[]{key};

                    scope.setCorrelationKeys(keys);
                    // Without a range the scope keeps whatever default it was built with, rather
                    // than receiving a null.
                    if (timeRange != null) {
                        scope.setTimeRange(timeRange);
                    }

                    EventSummary[] summaries = getUIServiceLocator().getEventManager().getEventSummaries(scope);
                    response.setEventSummaries(EventSummaryV1.convert(summaries));
                }

                // Details are fetched separately from the summary. A null result leaves the
                // details field unset and also blocks the incident lookup below.
                EventDetails eventDetails = getUIServiceLocator().getEventManager().getEventDetails(eventSummaryId, timeRange);
                if (eventDetails != null) {
                    response.setEventDetails(new EventDetailsV1(eventDetails));
                }

                //if event details is null don't query for incident
                if (eventDetails != null && EventTypeV1.isPolicyEventType(summary.getEventType())) {
                    // For policy event types, the incident id is read from the details. The first
                    // lookup only supplies the incident's start time, which the second lookup
                    // needs.
                    Incident incident = getUIServiceLocator().getIncidentQueryService()
                            .getIncidentById(EventDetailsV1.getIncidentId(eventDetails));
                    if (incident != null) {
                        // The incident is fetched again, this time with evaluation states starting
                        // at its own start time in epoch milliseconds. Only this second result
                        // goes into the response.
                        Incident incidentWithEvalStates = getUIServiceLocator().getIncidentQueryService()
                                .getIncidentByIdAndEvalStateStartTime(EventDetailsV1.getIncidentId(eventDetails),
                                        incident.getStartTime().getTime());

                        response.setIncident(new IncidentV1(incidentWithEvalStates));
                    }
                }

                // Application diagnostic data is attached when the summary's subtype equals the
                // enum name of an affected entity's type. For example, subtype "AJAX_REQUEST"
                // matches an entity of type AJAX_REQUEST. When several entities match, the last
                // one that has data wins.
                if (eventStreamItem.getEventSummary().getAffectedEntities() != null && !TextUtils.isEmpty(eventStreamItem.getEventSummary().getSubType())) {
                    for (EntityDefinition definition : eventStreamItem.getEventSummary().getAffectedEntities()) {
                        if (definition.getEntityType().name().equals(eventStreamItem.getEventSummary().getSubType())) {
                            ApplicationDiagnosticData data = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(definition.getEntityId());
                            if (data != null) {
                                response.setApplicationDiagnosticData(new ApplicationDiagnosticDataV1(data));
                            }
                        }
                    }
                }

                //Get the entity name for the policies
                ///get the affected entities for this event summary
                EntityDefinition[] affectedEntities = summary.getAffectedEntities();
                // Everything below depends on the affected entities. A summary without them gets
                // no diagnostic data from this block and no affected entity name.
                if (affectedEntities != null) {

                    //get app-diag-data from the affected entities
                    if (!TextUtils.isEmpty(summary.getSubType())) {
                        //find the app-diag-data only in case subtype indicates a app-diag-data
                        for (EntityDefinition definition : affectedEntities) {
                            // Same matching rule as above: the entity type's enum name must equal
                            // the subtype string exactly.
                            if (definition.getEntityType().name().equals(summary.getSubType())) {
                                ApplicationDiagnosticData data = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(definition.getEntityId());
                                if (data != null) {
                                    response.setApplicationDiagnosticData(new ApplicationDiagnosticDataV1(data));
                                }
                            }
                        }
                    }

                    /// get the policy id if exists
                    Long policyId = null;
                    // The loop does not break, so if several POLICY entities are listed, the id of
                    // the last one is used.
                    for (EntityDefinition entityDefinition : affectedEntities) {
                        if (entityDefinition.getEntityType() == EntityType.POLICY) {
                            policyId = entityDefinition.getEntityId();
                        }
                    }


                    // Without a policy entity, or when the policy id resolves to no template, the
                    // affected entity name stays unset.
                    if (policyId != null) {
                        ///get the policy/policy template
                        PolicyTemplate policyTemplate = getUIServiceLocator().getPolicyManager().getPolicyById(policyId);
                        if (policyTemplate != null) {
                            ///sanity check to make sure policies are consistent
                            for (EntityDefinition entityDefinition : affectedEntities) {
                                // Only entities whose type maps to the same template type as the
                                // policy get a name. Each later match overwrites the name set by
                                // an earlier one.
                                PolicyTemplateType policyTemplateType = mapEntityTypeToPolicyType(entityDefinition.getEntityType());
                                if (policyTemplateType != null && policyTemplateType == policyTemplate.getType()) {
                                    ///Now fetch the affected entity and set the name of the affected entity in event details response object
                                    switch (entityDefinition.getEntityType()) {
                                        // Each case looks up the entity by id in its own manager
                                        // and copies its name. A lookup that returns null leaves
                                        // any previously set name in place.
                                        case APPLICATION:
                                            /// get the details of the application
                                            Application applicationObject = getUIServiceLocator().getApplicationManager().getApplicationById(entityDefinition.getEntityId());
                                            if (applicationObject != null) {
                                                response.setAffectedEntityName(applicationObject.getName());
                                            }
                                            break;
                                        case BUSINESS_TRANSACTION:
                                            /// get the details of the Business Transaction
                                            ABusinessTransactionObject businessTransactionObject = getUIServiceLocator().getBtService().getBusinessTransactionObject(entityDefinition.getEntityId());
                                            if (businessTransactionObject != null) {
                                                response.setAffectedEntityName(businessTransactionObject.getName());
                                            }
                                            break;
                                        case APPLICATION_COMPONENT:
                                            /// Application Component
                                            ApplicationComponent applicationComponentObject = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(entityDefinition.getEntityId());
                                            if (applicationComponentObject != null) {
                                                response.setAffectedEntityName(applicationComponentObject.getName());
                                            }
                                            break;
                                        case APPLICATION_COMPONENT_NODE:
                                            ///Application Component Node
                                            ApplicationComponentNode applicationComponentNode = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(entityDefinition.getEntityId());
                                            if (applicationComponentNode != null) {
                                                response.setAffectedEntityName(applicationComponentNode.getName());
                                            }
                                            break;
                                        case MACHINE_INSTANCE:
                                            ///Machine Instance
                                            MachineInstance machineInstance = getUIServiceLocator().getMachineInstanceManager().getMachineById(entityDefinition.getEntityId());
                                            if (machineInstance != null) {
                                                response.setAffectedEntityName(machineInstance.getName());
                                            }
                                            break;
                                        case DB_MONITOR_CONFIG:
                                            ///DBMonitorConfig
                                            DBMonitorConfig monitorConfig = getUIServiceLocator().getDBMonService().dbMonitorConfigStore().getById(entityDefinition.getEntityId());
                                            if (monitorConfig != null) {
                                                response.setAffectedEntityName(monitorConfig.getName());
                                            }
                                            break;
                                        case DB_SERVER:
                                            //DBServer
                                            DBServer dbServer = getUIServiceLocator().getDBMonService().dbServerStore().getById(entityDefinition.getEntityId());
                                            if (dbServer != null) {
                                                response.setAffectedEntityName(dbServer.getName());
                                            }
                                            break;
                                        // These entity kinds are all stored as application
                                        // diagnostic data, so they share one lookup by entity id.
                                        case BASE_PAGE: // Application diagnostic page display name
                                        case IFRAME: // Application diagnostic page display name
                                        case ERROR: // Application diagnostic error page display name
                                        case AJAX_REQUEST: // Application Diagnostic Data
                                        case VIRTUAL_PAGE: // Application Diagnostic Data
                                        case MOBILE_NETWORK_REQUEST: // Application Diagnostic Data
                                        case SYNTH_JOB_REF:  // Application Diagnostic Data
                                        case APPLICATION_DIAGNOSTIC_DATA: //Application Diagnostic Data
                                        case SERVICE_END_POINT:
                                            //Application Diagnostic Pages
                                            ApplicationDiagnosticData applicationDiagnosticData = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(entityDefinition.getEntityId());
                                            if (applicationDiagnosticData != null) {
                                                response.setAffectedEntityName(applicationDiagnosticData.getName());
                                            }
                                            break;
                                        // Backends provide a display name instead of a plain name.
                                        case BACKEND:
                                            ///backend
                                            UnresolvedBackendCallInfo backend = getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(entityDefinition.getEntityId());
                                            if (backend != null) {
                                                response.setAffectedEntityName(backend.getDisplayName());
                                            }
                                            break;
                                        case INFO_POINT:
                                            //InfoPoint
                                            AgentSpecificInfoPointGathererConfig infoPointGathererConfig = getUIServiceLocator().getInfoPointGathererConfigManager().getInfoPointGathererConfigById(entityDefinition.getEntityId());
                                            if (infoPointGathererConfig != null) {
                                                response.setAffectedEntityName(infoPointGathererConfig.getName());
                                            }
                                            break;
                                        case MOBILE_APPLICATION:
                                            //MobileApplication
                                            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(entityDefinition.getEntityId());
                                            if (mobileApplication != null) {
                                                response.setAffectedEntityName(mobileApplication.getName());
                                            }
                                            break;
                                        // This lookup returns an array; only the first element is
                                        // used, and a null or empty array yields no name.
                                        case EVENT_REACTOR:
                                            //EventReactor
                                            EventReactor[] eventReactors = getUIServiceLocator().getEventReactorManager().getEventReactorById(entityDefinition.getEntityId());
                                            EventReactor eventReactor = eventReactors != null && eventReactors.length > 0 ? eventReactors[0] : null;
                                            if (eventReactor != null) {
                                                response.setAffectedEntityName(eventReactor.getName());
                                            }
                                            break;
                                        // As with event reactors, the first element of the
                                        // returned array supplies the name.
                                        case JMX_INSTANCE_NAME:
                                            //JMXInstanceName
                                            JMXInstanceName[] jmxInstanceNames = getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameById(entityDefinition.getEntityId());
                                            JMXInstanceName jmxInstanceName = jmxInstanceNames != null && jmxInstanceNames.length > 0 ? jmxInstanceNames[0] : null;
                                            if (jmxInstanceName != null) {
                                                response.setAffectedEntityName(jmxInstanceName.getName());
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }



            }

        }


        // This stage runs whether or not the event stage found anything. With both ids supplied,
        // the segment data is attached to the event's stream item.
        if (requestSegmentId > 0) {
            RequestSegmentData data = getUIServiceLocator().getRequestSegmentManager().getRequestSegmentDataById(requestSegmentId, timeRange);
            // An unknown segment id returns the response built so far, which may already hold
            // event data.
            if (data == null) {
                return response;
            }

            // The V5 wrapper is attached to the response before it is enriched. The setters below
            // change the same object, so the response sees the names and slowest calls.
            RequestSegmentDataV5 dataV5 = new RequestSegmentDataV5(data);
            // Reuses the stream item built from the event summary when there is one. Otherwise a
            // bare stream item is created just to carry the segment data.
            if (response.getEventStreamItem() != null) {
                response.getEventStreamItem().setRequestSegmentData(dataV5);
            } else {
                EventStreamItemV5 eventStreamItem  = new EventStreamItemV5();
                eventStreamItem.setRequestSegmentData(dataV5);
                response.setEventStreamItem(eventStreamItem);
            }


            // Each of the next four lookups resolves an id on the segment data to a display name.
            // Any lookup that returns null just leaves that name unset.
            Application application = getUIServiceLocator().getApplicationManager().getApplicationById(dataV5.getApplicationId());
            if (application != null) {
                dataV5.setApplicationName(application.getName());
            }
            ABusinessTransactionObject businessTransactionObject =
                    getUIServiceLocator().getBtService().getBusinessTransactionObject(dataV5.getBusinessTransactionId());
            if (businessTransactionObject != null) {
                dataV5.setBusinessTransactionName(businessTransactionObject.getName());
            }
            ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(dataV5.getApplicationComponentId());
            if (applicationComponent != null) {
                dataV5.setApplicationComponentName(applicationComponent.getName());
            }
            ApplicationComponentNode applicationComponentNode = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(dataV5.getApplicationComponentNodeId());
            if (applicationComponentNode != null) {
                dataV5.setApplicationComponentNodeName(applicationComponentNode.getName());
            }

            // The call graph and error queries use a 60-minute window centred on the segment's
            // server start time, which is 30 minutes either side.
            TimeRangeSpecifier trs = getTimeRangeAroundSnapshot(data.getServerStartTime(), 60);
            List<CallElementVO> rootElements = getUIServiceLocator().getSnapshotUiService()
                    .getCallGraphRoot(data.getId(), trs.convertToPreferenceString("."));

            // The call graph is flattened into a list of nodes and sorted with the time-spent
            // comparator. The code takes element 0 as the slowest call, so the comparator's order
            // matters here.
            List<CallElementVO> elements = CallElementVO.findAllNodes(rootElements);
            if (elements != null) {
                elements.sort(new CallElementVO.CallElementVOTimeSpentComparator());

                // An empty graph, or a null first element, leaves the slowest call unset.
                if (elements.size() > 0 && elements.get(0) != null) {
                    CallElementVO slowestMethod = elements.get(0);
                    NameLongValuePairV5 slowestCall = new NameLongValuePairV5(slowestMethod.name, slowestMethod.timeSpentInMilliSec);
                    dataV5.setSlowestCall(slowestCall);
                }
            }
            // The list is backed by the segment's exit call array, so sorting it reorders that
            // array in place.
            List<SnapshotExitCall> calls = Arrays.asList(data.getSnapshotExitCalls());
            calls.sort(new SnapshotExitCall.SnapshotExitCallTimeTakenComparator());

            // calls are sorted, so the first match of each kind is the slowest
            SnapshotExitCall slowestSqlMethod = null;
            SnapshotExitCall slowestRemoteCall = null;
            // Calls with no exit point, or with a null exit type, are skipped. DB, JDBC and
            // ADODOTNET types count as SQL, and every other type counts as remote. Only the first
            // call of each kind is kept.
            for (SnapshotExitCall call : calls) {
                TransactionExitPointCall exitPointCall = call.getExitPointCall();
                if (exitPointCall != null) {
                    String exitType = exitPointCall.getExitPointType();
                    if (exitType != null) {
                        if (exitType.equals(TransactionExitPointType.DB.toString()) ||
                                exitType.equals(TransactionExitPointType.JDBC.toString()) ||
                                exitType.equals(TransactionExitPointType.ADODOTNET.toString())) {

                            // The null check keeps the first SQL match, which is the slowest given
                            // the sort above.
                            if (slowestSqlMethod == null) {
                                slowestSqlMethod = call;
                            }
                        } else {
                            if (slowestRemoteCall == null) {
                                slowestRemoteCall = call;
                            }
                        }
                    }
                }
            }

            // Each slowest call is reported as its detail string paired with its time taken in
            // milliseconds.
            if (slowestRemoteCall != null) {
                NameLongValuePairV5 slowestRemoteCallV5 = new NameLongValuePairV5(slowestRemoteCall.getDetailString(), slowestRemoteCall.getTimeTakenInMillis());
                dataV5.setSlowestRemoteCall(slowestRemoteCallV5);
            }
            if (slowestSqlMethod != null) {
                NameLongValuePairV5 slowestSqlMethodV5 = new NameLongValuePairV5(slowestSqlMethod.getDetailString(), slowestSqlMethod.getTimeTakenInMillis());
                dataV5.setSlowestSqlCall(slowestSqlMethodV5);
            }

            // Errors are queried over the same window as the call graph. A non-empty result sets
            // the flag; otherwise the flag keeps its default.
            List<NameValuePair> errors = getUIServiceLocator().getSnapshotUiService()
                    .getErrorsForRsd(data.getId(), 1, trs.convertToPreferenceString("."));
            if (errors != null && errors.size() > 0)  {
                dataV5.setHasErrors(true);
            }

        }
        // Returns the same response object in every path, whether it is fully filled, partly
        // filled or empty.
        return response;
    }


    /**
     *
     * @param applicationId             The application ID
     * @param filterCursor              The filter cursor
     * @param timeRangeString           Time range in URL params
     * @return                          An EventStreamQueryResultV5 object containing an array of
     *                                  EventStreamItemV5 predicated on the given filter
     * @throws ServerException
     */
    @POST
    @Path("eventStreamQueryResult")
    @Produces("application/vnd.appdynamics-mobile-v5+json")
    public EventStreamQueryResultV5 getEventStreamItemsV5(@PathParam("applicationId") long applicationId,
                                           EventStreamFilterCursorV5 filterCursor,
                                           @QueryParam("time-range") String timeRangeString)
            throws ServerException {

        // The V5 filter and cursor are converted to their controller forms, and a missing part is
        // passed on as null.
        EventStreamItemFilter eventStreamItemFilter = filterCursor.getEventStreamItemFilter() == null
                ? null
                : filterCursor.getEventStreamItemFilter().convert();

        EventStreamQueryCursor eventStreamQueryCursor = filterCursor.getEventStreamQueryCursor() == null
                ? null
                : filterCursor.getEventStreamQueryCursor().convert();

        // The query takes only the converted filter and cursor. The stream items in its result are
        // wrapped as V5 items for the response.
        EventStreamQueryResult eventStreamQueryResult = getUIServiceLocator().getUIManager().
	    getEventStreamItems(eventStreamItemFilter, eventStreamQueryCursor);

        return new EventStreamQueryResultV5(eventStreamQueryResult);
    }


    /**
     * Maps an entity type to the policy template type whose policies can target it. APPLICATION
     * maps to OVERALL_APPLICATION, BUSINESS_TRANSACTION to BUSINESS_TRANSACTION and
     * APPLICATION_COMPONENT_NODE to INFRASTRUCTURE. Every other type yields null, which the caller
     * treats as no match.
     */
    private PolicyTemplateType mapEntityTypeToPolicyType(EntityType entityType) {
        PolicyTemplateType policyTemplateType = null;
        switch (entityType) {
            case APPLICATION:
                policyTemplateType = PolicyTemplateType.OVERALL_APPLICATION;
                break;
            case BUSINESS_TRANSACTION:
                policyTemplateType = PolicyTemplateType.BUSINESS_TRANSACTION;
                break;
            case APPLICATION_COMPONENT_NODE:
                policyTemplateType = PolicyTemplateType.INFRASTRUCTURE;
                break;
            default:
                break;
        }
        return policyTemplateType;
    }


    /**
     * Builds a BETWEEN_TIMES range of the given total length, centred on the timestamp in epoch
     * milliseconds. The duration in minutes is also stored on the range.
     */
    private TimeRangeSpecifier getTimeRangeAroundSnapshot(long timestamp, long totalDurationMinutes) {
        TimeRangeSpecifier trs = new TimeRangeSpecifier();
        trs.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        // half of the duration, in milliseconds
        long minutes = ((totalDurationMinutes / 2) * 1000) * 60;
        trs.setStartTime(
                new Date(timestamp - minutes));
        trs.setEndTime(new Date(timestamp + minutes));
        // The cast is to int, and the recorded duration is the requested total, even when integer
        // halving makes the actual span one minute shorter.
        trs.setDurationInMinutes((int) totalDurationMinutes);
        return trs;
    }

}
