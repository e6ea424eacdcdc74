/*
 * Turns an incident's health rule state change events into PolicyEvaluationState objects, each
 * covering one span during which the rule stayed open at one severity, from its start event to the
 * event that ended it. Each public method builds an event query correlated by incident id and
 * limited to the ten state change types, then asks the event manager for summaries owned by the
 * incident's account. When a time range was given and nothing came back, it retries once for at
 * most one event from the day before that range. Pairing helpers then pick a start event and its
 * end event for all spans, the latest, the most severe, the earliest, or the one starting at an
 * exact time. populatePolicyEvaluationStateDetails fills severity, text and per-scope states from
 * the start event, and a static useSorting switch, shared by every instance, chooses between
 * sort-based and single-pass versions of several pickers.
 */
package com.fenvetra.ee.controller.util;

import com.appdynamics.alerting.incidents.api.IncidentDetails;
import com.appdynamics.alerting.incidents.api.IncidentHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeState;
import com.fenvetra.ee.controller.api.dto.PolicyEvaluationState;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.events.EventIdWrapper;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import org.slf4j.LoggerFactory;

/**
 * This class is capable of providing the health rule (policy) evaluation statuses / states from an incident.
 * For this, it depends on {@link IncidentHelper#getAllPolicyAggregationScopeStateEntitiesForEvent(EventIdWrapper)}
 * which returns the evaluation states of type {@link PolicyAggregationScopeState} of health rules at every
 * applicable scope for a particular event.
 *
 * @see #getAllPolicyEvaluationStatesForIncident(IncidentDetails, TimeRange)
 * @see #getLatestPolicyEvaluationStateForIncident(IncidentDetails, TimeRange)
 * @see #getLatestAndMostSeverePolicyEvaluationStates(IncidentDetails, TimeRange)
 */
@Singleton
public class PolicyEvaluationStateHelper {

    /**
     * Identifier passed with every error logged by logForEmptyEventSummaries.
     */
    private static final String LOG_ID = "ID000628";
    /**
     * Logger used only through its throttle method in logForEmptyEventSummaries, to report
     * incidents whose events were not found.
     */
    private static final RepetitiveMessageLogger logger = new RepetitiveMessageLogger(ServiceMarker.ALERTING, ModuleMarker.INCIDENTS, LoggerFactory.getLogger(PolicyEvaluationStateHelper.class.getName()), 2L, 60L, 1000L);

    // Controls whether sorting is used to get the most severe / latest PES object for an incident.
    private static boolean useSorting = false;

    // Comparators for Event
    static final Comparator<EventSummary> EVENT_TIME_INCREASING_COMPARATOR = Comparator.comparing(EventSummary::getEventTime);
    static final Comparator<EventSummary> EVENT_TIME_DECREASING_COMPARATOR = EVENT_TIME_INCREASING_COMPARATOR.reversed();

    // Comparator for Severity
    private static final Comparator<NotificationSeverity> NOTIFICATION_SEVERITY_INCREASING_COMPARATOR = Comparator.comparing(Enum::ordinal);
    /**
     * Ranks events by the declaration order of their NotificationSeverity constants, so a constant
     * declared later counts as more severe; both most-severe pickers take the highest ordinal.
     */
    private static final Comparator<EventSummary> EVENT_SEVERITY_INCREASING_COMPARATOR = Comparator.comparing(EventSummary::getSeverity, NOTIFICATION_SEVERITY_INCREASING_COMPARATOR);

    /**
     * Source of event summaries and of on-demand event details; every query here goes through its
     * NoAuth methods, scoped to the incident's account.
     */
    private final IEventManagerInternal eventManager;
    /**
     * Supplies the per-scope PolicyAggregationScopeState entries for a start event.
     */
    private final IncidentHelper incidentHelper;

    static {
        // Ten types in all; getPolicyEvaluationState treats every type outside the four cancel and
        // close ones as starting a span.
        Set<EventType> healthRuleEventTypes = new HashSet<>();
        healthRuleEventTypes.add(EventType.POLICY_OPEN_CRITICAL);
        healthRuleEventTypes.add(EventType.POLICY_OPEN_WARNING);

        healthRuleEventTypes.add(EventType.POLICY_CONTINUES_CRITICAL);
        healthRuleEventTypes.add(EventType.POLICY_CONTINUES_WARNING);

        healthRuleEventTypes.add(EventType.POLICY_UPGRADED);
        healthRuleEventTypes.add(EventType.POLICY_DOWNGRADED);

        // Event types for incident end
        healthRuleEventTypes.add(EventType.POLICY_CANCELED_CRITICAL);
        healthRuleEventTypes.add(EventType.POLICY_CANCELED_WARNING);
        healthRuleEventTypes.add(EventType.POLICY_CLOSE_CRITICAL);
        healthRuleEventTypes.add(EventType.POLICY_CLOSE_WARNING);


        // The HashSet gives no fixed order, and the array is used only as the event type filter of
        // each query; assigning it here, before its declaration below, is allowed because it is a
        // plain assignment, not a read.
        HEALTH_RULE_STATE_CHANGE_EVENT_TYPES = healthRuleEventTypes.toArray(new EventType[healthRuleEventTypes.size()]);
    }

    private static final EventType[] HEALTH_RULE_STATE_CHANGE_EVENT_TYPES;


    @Inject
    public PolicyEvaluationStateHelper(IEventManagerInternal eventManager, IncidentHelper incidentHelper) {
        this.eventManager = eventManager;
        this.incidentHelper = incidentHelper;
    }

    /**
     * Fetch all {@link PolicyEvaluationState} objects for all policy evaluation events associated with the incident.
     * @param incidentDetails
     * @return
     * @throws ServerException
     */
    public List<PolicyEvaluationState> getAllPolicyEvaluationStatesForIncident(IncidentDetails incidentDetails, TimeRange timeRange) throws ServerException {
        // The query matches events correlated to this incident by its id, written as a string,
        // restricted to state change types and capped at the controller flag for health rule
        // violations shown in the incident UI.
        EventQueryScope eventQueryScope = new EventQueryScope();
        EventCorrelationKey eventCorrelationKey = new EventCorrelationKey();
        eventCorrelationKey.setCorrelationType(EventCorrelationType.INCIDENT_ID);
        eventCorrelationKey.setCorrelationValue(Long.toString(incidentDetails.getIncident().getId()));
        eventQueryScope.setCorrelationKeys(new EventCorrelationKey[]{eventCorrelationKey});
        eventQueryScope.setEventTypes(HEALTH_RULE_STATE_CHANGE_EVENT_TYPES);
        eventQueryScope.setMaxRows(ControllerFlags.getInstance().getMaxHealthRuleViolationsIncidentUI());
        // Without a time range the query has no time bound, and the empty-result fallback below
        // then returns nothing, since fetchLatestEventSummary needs a range start to look before.
        if (timeRange != null) {
            eventQueryScope.setTimeRange(new TimeRangeSpecifier(timeRange.getStartTime(), timeRange.getEndTime()));
        }

        // Uses the with-properties variant, unlike getLatestAndMostSeverePolicyEvaluationStates,
        // which loads details separately for chosen events.
        EventSummary[] eventSummaries = eventManager.getEventSummariesWithPropertiesNoAuth(new EventOwner(EntityType.ACCOUNT, incidentDetails.getAccountId()), eventQueryScope);

        // Fallback: when the range held no events, look for at most one earlier event from the day
        // before the range start; this rewrites eventQueryScope in place.
        if (ArrayUtils.isEmpty(eventSummaries)) {
            eventSummaries = fetchLatestEventSummary(eventQueryScope, incidentDetails.getIncident().getId(), incidentDetails.getAccountId(), true);
            if (ArrayUtils.isEmpty(eventSummaries)) {
                return Collections.emptyList();
            }
        }

        // If only one event is fetched
        if (eventSummaries.length == 1) {
            // A lone event yields one open-ended state, or an empty list when that event is itself
            // a close or cancel, because getPolicyEvaluationState returns null for a single end
            // event.
            return getEvaluationStatesFromStartEvent(eventSummaries[0]);
        }

        // Sorts the returned array in place into ascending event time so each state's end time can
        // be taken from the next event.
        Arrays.sort(eventSummaries, EVENT_TIME_INCREASING_COMPARATOR);

        // Iterate over the list in increasing order of EventTime
        List<PolicyEvaluationState> policyEvaluationStates = new ArrayList<>();
        // Holds the span opened by the most recent ERROR or WARN event; the next event of any
        // accepted severity closes it by setting its end time.
        PolicyEvaluationState currentEvaluationState = null; // Start: POLICY_OPEN_{CRITICAL/WARNING} ; End: POLICY_CLOSE_{CRITICAL/WARNING}

        // event summaries will have atleast two events
        for (int i = 0; i < eventSummaries.length; i++) {
            EventSummary currentEventSummary = eventSummaries[i];
            PolicyEvaluationState previousEvaluationState = currentEvaluationState;

            // Worked example: WARN at 10, ERROR at 20, INFO at 30 gives a WARNING state from 10 to
            // 20 and a CRITICAL state from 20 to 30; without the trailing INFO the last state
            // keeps no end time.
            switch (currentEventSummary.getSeverity()) {
                case ERROR:
                case WARN:
                    // New event - create Evaluation state obj
                    currentEvaluationState = new PolicyEvaluationState();
                    policyEvaluationStates.add(currentEvaluationState);

                    // Passing null as the end event leaves the end time unset here; it is filled
                    // when the next event is reached.
                    populatePolicyEvaluationStateDetails(currentEvaluationState, currentEventSummary, null);

                    // Update end time of previous evaluation state, if required
                    if (previousEvaluationState != null) {
                        previousEvaluationState.setEndTime(currentEventSummary.getEventTime());
                    }
                    break;

                case INFO: // POLICY_CLOSE / POLICY_CANCELED
                    // An INFO event anywhere but last means events continued after the incident
                    // ended, so the whole call fails instead of returning partial spans.
                    if (i != (eventSummaries.length - 1)) {
                        throw new IllegalStateException("Policy close/cancelled event should be the final event for an incident");
                    }

                    // Closes the last open span at the incident end time; no new state is created
                    // for the INFO event itself.
                    if (previousEvaluationState != null) {
                        previousEvaluationState.setEndTime(currentEventSummary.getEventTime());
                    }
                    break;

                default:
                    // Any severity other than ERROR, WARN or INFO aborts the whole listing.
                    throw new IllegalStateException("Illegal severity " + currentEventSummary.getSeverity() + " for Health rule state change event with id : " + currentEventSummary.getId());
            }
        }
        return policyEvaluationStates;
    }

    /**
     * Fills a state from its start event: start time, severity mapped from the event's
     * notification severity, description and summary taken from event details, and the per-scope
     * states looked up by the event's guid and id; end time is set only when an end event is
     * given.
     */
    private void populatePolicyEvaluationStateDetails(PolicyEvaluationState policyEvaluationState, @NotNull EventSummary startEvent, EventSummary endEvent) {
        policyEvaluationState.setStartTime(startEvent.getEventTime());
        policyEvaluationState.setSeverity(getPolicyEvaluationSeverityFromEventNotificationSeverity(startEvent.getSeverity()));

        // Null details leave description and summary unset; if a name repeats, the last value wins
        // because each match overwrites the field.
        NameValuePair[] eventDetails = startEvent.getDetails();
        if (eventDetails != null) {
            for (NameValuePair detail : eventDetails) {
                String name = detail.getName();
                String value = detail.getValue();
                if ("Evaluation Description".equals(name)) {
                    policyEvaluationState.setDescription(value);
                } else if ("Evaluation Summary".equals(name)) {
                    policyEvaluationState.setSummary(value);
                }
            }
        }

        // Scope states come from the start event only; the end event contributes nothing but its
        // time.
        PolicyAggregationScopeState[] aggregationScopeStates = incidentHelper.getAllPolicyAggregationScopeStateEntitiesForEvent(new EventIdWrapper(startEvent.getGuid(), startEvent.getId()));
        policyEvaluationState.setAggregationScopeStates(aggregationScopeStates);

        if (endEvent != null) {
            policyEvaluationState.setEndTime(endEvent.getEventTime());
        }
    }

    /**
     * This method tries to fetch a policy evaluation state for an incident, by searching the evaluation state whose
     * start time matches the given startTime.
     *
     * If no events are found in the range from the start time until now, falls back to the latest event before the start time.
     *
     * @param incidentDetails
     * @param evalStateStartTime start time
     * @return the policy state whose start time matches the given start time. otherwise null.
     * @throws ServerException
     */
    public PolicyEvaluationState getPolicyEvaluationStateForIncidentByStartTime(IncidentDetails incidentDetails, long evalStateStartTime) throws ServerException {
        // Builds the same incident-scoped query as getAllPolicyEvaluationStatesForIncident, but
        // over a fixed range from the requested start time to the current clock time.
        EventQueryScope eventQueryScope = new EventQueryScope();
        EventCorrelationKey eventCorrelationKey = new EventCorrelationKey();
        eventCorrelationKey.setCorrelationType(EventCorrelationType.INCIDENT_ID);
        eventCorrelationKey.setCorrelationValue(Long.toString(incidentDetails.getIncident().getId()));
        eventQueryScope.setCorrelationKeys(new EventCorrelationKey[]{eventCorrelationKey});
        eventQueryScope.setEventTypes(HEALTH_RULE_STATE_CHANGE_EVENT_TYPES);
        eventQueryScope.setMaxRows(ControllerFlags.getInstance().getMaxHealthRuleViolationsIncidentUI());

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        timeRangeSpecifier.setStartTime(new Date(evalStateStartTime));
        // The upper bound is now, so events from the requested start onward are returned, up to
        // the max rows flag.
        timeRangeSpecifier.setEndTime(new Date(ClockUtils.getCurrentTime()));
        eventQueryScope.setTimeRange(timeRangeSpecifier);

        EventSummary[] eventSummaries = eventManager.getEventSummariesWithPropertiesNoAuth(new EventOwner(EntityType.ACCOUNT, incidentDetails.getAccountId()), eventQueryScope);

        // The range is always set here, so an empty result always triggers the fallback search of
        // the day before evalStateStartTime; the exact-time match below then decides whether its
        // event is used.
        if (ArrayUtils.isEmpty(eventSummaries)) {
            eventSummaries = fetchLatestEventSummary(eventQueryScope, incidentDetails.getIncident().getId(), incidentDetails.getAccountId(), true);
            if (ArrayUtils.isEmpty(eventSummaries)) {
                return null;
            }
        }
        return getPolicyEvaluationStateWithMatchingEvalStartTime(eventSummaries, evalStateStartTime);
    }

    /**
     * Returns the state whose start event time equals evalStartTime to the millisecond, via
     * Date.equals, or null when no event matches or the array is null or empty.
     */
    PolicyEvaluationState getPolicyEvaluationStateWithMatchingEvalStartTime(EventSummary[] eventSummaries, long evalStartTime) {
        Date evalStartDate = new Date(evalStartTime);
        PolicyEvaluationState policyEvaluationState = null;

        if (!ArrayUtils.isEmpty(eventSummaries)) {
            if (eventSummaries.length == 1) {
                // If eventTime matches with startTime
                if (eventSummaries[0].getEventTime().equals(evalStartDate)) {
                    // With one event there is no later event, so the state is open-ended, or null
                    // if that event is a close or cancel.
                    policyEvaluationState = getPolicyEvaluationState(eventSummaries[0], null);
                }
            } else if (eventSummaries.length > 1){
                // The sort path reorders the caller's array in place; the iterative path leaves it
                // as it is.
                if (useSorting) {
                    policyEvaluationState = getPolicyEvaluationStateWithMatchingEvalStartTimeBySorting(eventSummaries, evalStartTime, evalStartDate);
                } else {
                    policyEvaluationState = getPolicyEvaluationStateWithMatchingEvalStartTimeByIterativeComparison(eventSummaries, evalStartDate);
                }
            }
        }

        return policyEvaluationState;
    }

    /**
     * Two linear passes: find the first event at the exact start time, then the event with the
     * smallest time strictly after it as the end. Example: times 50, 10, 30, 40 with start 30 pick
     * 30 as start and 40 as end; with start 50 no later event exists, so the end is null.
     */
    private PolicyEvaluationState getPolicyEvaluationStateWithMatchingEvalStartTimeByIterativeComparison(EventSummary[] eventSummaries, Date evalStartDate) {
        PolicyEvaluationState policyEvaluationState = null;
        EventSummary violationEventSummary = null;

        // Step-1: Get the event summary that matches with evaluation state start time
        for (EventSummary eventSummaryItr : eventSummaries) {
            // If several events share the start time, the first one in array order is taken.
            if (eventSummaryItr.getEventTime().equals(evalStartDate)) {
                violationEventSummary = eventSummaryItr;
                break;
            }
        }

        if (violationEventSummary != null) {
            EventSummary nextEventSummary = null;

            // Step-2: Iterate over event summaries and find the one which has just greater event time than the matched one.
            for (int i = 0; i < eventSummaries.length; i++) {
                // Events at the same time as the match fail the strict greater-than, so they never
                // become the end event.
                if (eventSummaries[i].getEventTime().compareTo(violationEventSummary.getEventTime()) > 0) {
                    // event time is greater than found event

                    if (nextEventSummary == null) { // If variable is empty
                        nextEventSummary = eventSummaries[i];
                    } else if (eventSummaries[i].getEventTime().compareTo(nextEventSummary.getEventTime()) < 0) { // This event is smaller than one stored in variable
                        nextEventSummary = eventSummaries[i];
                    }
                }
            }

            // A null nextEventSummary makes the state open-ended.
            policyEvaluationState = getPolicyEvaluationState(violationEventSummary, nextEventSummary);
        }

        return policyEvaluationState;
    }

    /**
     * Sorts ascending by time in place, binary-searches with a probe summary that carries only the
     * start time, and takes the following element as the end event.
     */
    private PolicyEvaluationState getPolicyEvaluationStateWithMatchingEvalStartTimeBySorting(EventSummary[] eventSummaries, long evalStartTime, Date evalStartDate) {
        PolicyEvaluationState policyEvaluationState = null;
        Arrays.sort(eventSummaries, EVENT_TIME_INCREASING_COMPARATOR);
        // The probe needs only an event time because the comparator reads nothing else.
        EventSummary eventSummaryKeyToSearch = new EventSummary();
        eventSummaryKeyToSearch.setEventTime(new Date(evalStartTime));

        // binarySearch returns a non-negative index only on a hit; among events with equal time it
        // may land on any of them.
        int idx = Arrays.binarySearch(eventSummaries, eventSummaryKeyToSearch, EVENT_TIME_INCREASING_COMPARATOR);
        EventSummary startEventSummary = null;
        EventSummary endEventSummary = null;
        if (idx >= 0 && idx < eventSummaries.length) {
            startEventSummary = eventSummaries[idx]; // idx is returned only when item is found
            // The comparator already matched on time, so this check holds whenever idx is
            // non-negative.
            if (startEventSummary.getEventTime().equals(evalStartDate)) {
                // The last element has no successor, so its state stays open-ended.
                if (idx != eventSummaries.length - 1) {
                    endEventSummary = eventSummaries[idx + 1];
                }

                policyEvaluationState = getPolicyEvaluationState(startEventSummary, endEventSummary);
            }
        }

        return policyEvaluationState;
    }

    /**
     * Builds one state from a start event and an optional end event. A close or cancel start event
     * with no end yields null, since no span is open; with an end event it throws, because nothing
     * may follow an incident's end. Any other start event is populated, with end time set only if
     * endEventSummary is non-null.
     */
    @VisibleForTesting
    public PolicyEvaluationState getPolicyEvaluationState(@NotNull final EventSummary startEventSummary, final EventSummary endEventSummary) {
        boolean isSingleEvent = endEventSummary == null;
        if (isHealthRuleViolationEndEventType(startEventSummary.getEventType())) {
            if (isSingleEvent) return null;
            throw new IllegalStateException("Policy close/cancelled event should be the final event for an incident");
        } else {
            PolicyEvaluationState policyEvaluationState = new PolicyEvaluationState();
            populatePolicyEvaluationStateDetails(policyEvaluationState, startEventSummary, endEventSummary);
            return policyEvaluationState;
        }
    }

    /**
     * Picks the span current at the newest event: if the newest is a close or cancel, the span
     * runs from the second newest to it; otherwise the newest opened a span with no end yet.
     * populateEventDetails loads details only onto the summary used as the start event, since the
     * other contributes just its time.
     */
    private PolicyEvaluationState getLatestPolicyEvaluationState(@NotNull EventSummary secondLatestEventSummary, @NotNull EventSummary latestEventSummary, IncidentDetails incidentDetails, boolean populateEventDetails) throws ServerException {
        PolicyEvaluationState policyEvaluationState;

        // Latest event is a close / cancel event: the second latest one holds the latest state
        if (isHealthRuleViolationEndEventType(latestEventSummary.getEventType())) {
            if (populateEventDetails) {
                populateEventSummaryWithEventDetails(secondLatestEventSummary, incidentDetails);
            }
            policyEvaluationState = getPolicyEvaluationState(secondLatestEventSummary, latestEventSummary);

        } else {
            if (populateEventDetails) {
                populateEventSummaryWithEventDetails(latestEventSummary, incidentDetails);
            }
            policyEvaluationState = getPolicyEvaluationState(latestEventSummary, null);
        }
        return policyEvaluationState;
    }

    /**
     * Fetch the latest PES objects for latest and most severe evaluation states.<br/>
     * Only the latest most severe from latest and most severe will be fetched in case both are same
     * @param incidentDetails
     * {@link IncidentDetails} reference
     * @param timeRange
     * {@link TimeRange}
     * @return
     * {@link PolicyEvaluationStateInfo} reference
     * @throws ServerException
     */
    public PolicyEvaluationStateInfo getLatestAndMostSeverePolicyEvaluationStates(IncidentDetails incidentDetails, TimeRange timeRange) throws ServerException {
        // Unlike the other lookups this query sets no max rows and uses getEventSummariesNoAuth
        // rather than the with-properties variant, so details are loaded afterwards only for
        // summaries that become start events.
        EventQueryScope eventQueryScope = new EventQueryScope();
        EventCorrelationKey eventCorrelationKey = new EventCorrelationKey();
        eventCorrelationKey.setCorrelationType(EventCorrelationType.INCIDENT_ID);
        eventCorrelationKey.setCorrelationValue(Long.toString(incidentDetails.getIncident().getId()));
        eventQueryScope.setCorrelationKeys(new EventCorrelationKey[]{eventCorrelationKey});
        eventQueryScope.setEventTypes(HEALTH_RULE_STATE_CHANGE_EVENT_TYPES);
        if (timeRange != null) {
            eventQueryScope.setTimeRange(new TimeRangeSpecifier(timeRange.getStartTime(), timeRange.getEndTime()));
        }

        EventSummary[] eventSummaries = eventManager.getEventSummariesNoAuth(new EventOwner(EntityType.ACCOUNT, incidentDetails.getAccountId()), eventQueryScope);

        if (ArrayUtils.isEmpty(eventSummaries)) {
            // fetchDetails is false to match the primary query; the single-event branch below
            // loads details itself.
            eventSummaries = fetchLatestEventSummary(eventQueryScope, incidentDetails.getIncident().getId(), incidentDetails.getAccountId(), false);
            if (ArrayUtils.isEmpty(eventSummaries)) {
                return new PolicyEvaluationStateInfo();
            }
        }

        // If only one event is fetched
        if (eventSummaries.length == 1) {
            // Details are loaded before the state is built so description and summary can be read
            // from them.
            populateEventSummaryWithEventDetails(eventSummaries[0], incidentDetails);

            // Only one event exists in event summaries array, its either a start or an end event
            PolicyEvaluationState policyEvaluationState = getPolicyEvaluationState(eventSummaries[0], null);
            // The same object fills both slots; getPolicyEvaluationStates then returns it once, or
            // an empty array when it is null.
            PolicyEvaluationStateInfo policyEvaluationStateInfo = new PolicyEvaluationStateInfo();
            policyEvaluationStateInfo.setLatestPolicyEvaluationState(policyEvaluationState);
            policyEvaluationStateInfo.setMostSeverePolicyEvaluationState(policyEvaluationState);
            return policyEvaluationStateInfo;
        }

        // Atleast two events
        EventSummary latestEventSummary = eventSummaries[0];
        // The code treats index 0 as the newest event and index 1 as the one before it.
        EventSummary secondLatestEventSummary = eventSummaries[1];

        // Fetch latest Policy evaluation state of incident
        PolicyEvaluationState latestPolicyEvaluationState = getLatestPolicyEvaluationState(secondLatestEventSummary, latestEventSummary, incidentDetails, true);

        // Fetch most severe Policy evaluation state of incident
        PolicyEvaluationState mostSeverePolicyEvaluationState = getMostSeverePolicyEvaluationStateFromEventSummaries(eventSummaries, incidentDetails);

        // The latest state had to be computed first: with useSorting the most-severe lookup
        // re-sorts eventSummaries in place, and indices 0 and 1 would no longer hold the two
        // newest events.
        PolicyEvaluationStateInfo policyEvaluationStateInfo = new PolicyEvaluationStateInfo();
        policyEvaluationStateInfo.setLatestPolicyEvaluationState(latestPolicyEvaluationState);
        policyEvaluationStateInfo.setMostSeverePolicyEvaluationState(mostSeverePolicyEvaluationState);

        return policyEvaluationStateInfo;
    }

    /**
     * Asks the event manager for the summary's details under the incident's account; called only
     * on summaries about to become start events.
     */
    private void populateEventSummaryWithEventDetails(EventSummary eventSummary, IncidentDetails incidentDetails) throws ServerException {
        eventManager.populateEventSummaryWithDetails(eventSummary, new EventOwner(EntityType.ACCOUNT, incidentDetails.getAccountId()));
    }

    /**
     * Returns the state opened by the earliest event and ended by the second earliest, an
     * open-ended state when only one event exists, and null for a null or empty array.
     */
    @VisibleForTesting
    PolicyEvaluationState getStartingPolicyEvaluationStateFromEventSummaries(EventSummary[] eventSummaries) {
        PolicyEvaluationState policyEvaluationState = null;
        if (!ArrayUtils.isEmpty(eventSummaries)) {
            if (eventSummaries.length == 1) {
                policyEvaluationState = getPolicyEvaluationState(eventSummaries[0], null);
            } else if (useSorting) {
                // Reorders the caller's array in place.
                Arrays.sort(eventSummaries, EVENT_TIME_INCREASING_COMPARATOR);
                policyEvaluationState = getPolicyEvaluationState(eventSummaries[0], eventSummaries[1]);
            } else {
                EventSummaryPair twoEarliestEvents = getTwoEarliestEvents(eventSummaries);
                policyEvaluationState = getPolicyEvaluationState(twoEarliestEvents.getFirstEventSummary(), twoEarliestEvents.getSecondEventSummary());
            }
        }
        return policyEvaluationState;
    }

    /**
     * Single pass tracking the earliest and second earliest events by time. Example: times 30, 10,
     * 20 start as (30, none); 10 pushes 30 to second place giving (10, 30); 20 beats 30 giving
     * (10, 20). The caller calls it only with two or more elements.
     */
    private EventSummaryPair getTwoEarliestEvents(EventSummary[] eventSummaries) {
        int startEventIdx = 0;
        Date startEventTime = eventSummaries[0].getEventTime();
        int endEventIdx = -1;
        // Long.MAX_VALUE acts as a time later than any event, so the first element that does not
        // displace the earliest takes the second slot.
        Date endEventTime = new Date(Long.MAX_VALUE);
        for (int i=1;i<eventSummaries.length;++i) {
            EventSummary itrEvent = eventSummaries[i];
            Date itrEventTime = itrEvent.getEventTime();
            // Only a strictly earlier time displaces the current earliest, which then drops to
            // second place; a tie with the earliest goes to the second slot instead.
            if (itrEventTime.compareTo(startEventTime) < 0) {
                // new start event found
                endEventIdx = startEventIdx;
                endEventTime = startEventTime;

                startEventIdx = i;
                startEventTime = itrEventTime;
            } else if (itrEventTime.compareTo(endEventTime) < 0) {
                endEventIdx = i;
                endEventTime = itrEventTime;
            }
        }
        return new EventSummaryPair(eventSummaries[startEventIdx], eventSummaries[endEventIdx]);
    }

    /**
     * Finds the most severe event and a neighbouring event as its end, loads details on the start
     * event only, and builds the state; useSorting decides which finder runs.
     */
    private PolicyEvaluationState getMostSeverePolicyEvaluationStateFromEventSummaries(EventSummary[] eventSummaries, IncidentDetails incidentDetails) throws ServerException {
        EventSummaryPair eventSummaryPair = null;
        if (useSorting) {
            eventSummaryPair = getMostSevereEventSummaryPairBySorting(eventSummaries);
        } else {
            eventSummaryPair = getMostSevereEventSummaryPairByIterativeComparison(eventSummaries);
        }

        populateEventSummaryWithEventDetails(eventSummaryPair.getFirstEventSummary(), incidentDetails);

        // Now get the evaluation state from most severe severity event summary
        PolicyEvaluationState mostSeverePes = getPolicyEvaluationState(eventSummaryPair.getFirstEventSummary(), eventSummaryPair.getSecondEventSummary());

        return mostSeverePes;
    }

    /**
     * Arrays.sort on objects is stable, so among equal severities the one last in prior order is
     * taken. The second sort restores ascending time, and the event after the chosen one becomes
     * the end.
     */
    private EventSummaryPair getMostSevereEventSummaryPairBySorting(EventSummary[] eventSummaries) {
        Arrays.sort(eventSummaries, EVENT_SEVERITY_INCREASING_COMPARATOR);
        EventSummary mostSevereEventSummary = eventSummaries[eventSummaries.length -1];

        Arrays.sort(eventSummaries, EVENT_TIME_INCREASING_COMPARATOR);
        // The search matches on time alone, so the end is the successor of whichever equal-time
        // element it finds.
        int idx = Arrays.binarySearch(eventSummaries, mostSevereEventSummary, EVENT_TIME_INCREASING_COMPARATOR);
        EventSummary secondEventSummary = null;
        // No successor exists when the chosen event is the latest in time, so the state stays
        // open-ended.
        if (idx >= 0 && idx < eventSummaries.length - 1) {
            secondEventSummary = eventSummaries[idx + 1];
        }
        return new EventSummaryPair(mostSevereEventSummary, secondEventSummary);
    }

    /**
     * The array is used in the order the query returned. The first element with the highest
     * severity ordinal wins, since only a strictly greater ordinal replaces it, and the element
     * just before it becomes the end event.
     */
    private EventSummaryPair getMostSevereEventSummaryPairByIterativeComparison(EventSummary[] sortedEventSummaries) {
        int indexOfMostSevereEvent = 0;
        EventSummary mostSevereEventSummary = sortedEventSummaries[indexOfMostSevereEvent];

        for (int idxItr=1;idxItr<sortedEventSummaries.length;++idxItr) {
            int compare = NOTIFICATION_SEVERITY_INCREASING_COMPARATOR.compare(sortedEventSummaries[idxItr].getSeverity(), mostSevereEventSummary.getSeverity());
            if (compare > 0) {
                mostSevereEventSummary = sortedEventSummaries[idxItr];
                indexOfMostSevereEvent = idxItr;
            }
        }

        EventSummary endEventSummary = null;
        // Example: if index 2 holds the highest ordinal, index 1 is the end; if index 0 does,
        // there is no end and the state is open-ended. Index 0 is treated as the newest event
        // elsewhere in this class, so the preceding element is taken as the next later one.
        if (indexOfMostSevereEvent > 0) {
            endEventSummary = sortedEventSummaries[indexOfMostSevereEvent-1];
        }
        return new EventSummaryPair(mostSevereEventSummary, endEventSummary);
    }


    /**
     * This method attempts to fetch the latest policy evaluation state. It fetches at most the two latest
     * health rule state change events of the incident.
     * If only one event is found, the state is built from that event alone.
     * Otherwise, it checks the latest event:
     * <ol>
     * <li> If the latest event is not a close / cancel event, then it holds the latest state </li>
     * <li> Else, the second latest event holds the latest state, ended by the latest event </li>
     * </ol>
     *
     * @param incidentDetails
     * {@link IncidentDetails} reference
     * @param timeRange
     * {@link TimeRange}
     * @return
     * {@link PolicyEvaluationState} reference if found, otherwise null
     * @throws ServerException
     */
    public PolicyEvaluationState getLatestPolicyEvaluationStateForIncident(IncidentDetails incidentDetails, TimeRange timeRange) throws ServerException {
        EventQueryScope eventQueryScope = new EventQueryScope();
        EventCorrelationKey eventCorrelationKey = new EventCorrelationKey();
        eventCorrelationKey.setCorrelationType(EventCorrelationType.INCIDENT_ID);
        eventCorrelationKey.setCorrelationValue(Long.toString(incidentDetails.getIncident().getId()));
        eventQueryScope.setCorrelationKeys(new EventCorrelationKey[]{eventCorrelationKey});
        eventQueryScope.setEventTypes(HEALTH_RULE_STATE_CHANGE_EVENT_TYPES);
        // Two rows are all this method reads: the newest event and the one before it.
        eventQueryScope.setMaxRows(2);
        if (timeRange != null) {
            eventQueryScope.setTimeRange(new TimeRangeSpecifier(timeRange.getStartTime(), timeRange.getEndTime()));
        }

        EventSummary[] eventSummaries = eventManager.getEventSummariesWithPropertiesNoAuth(new EventOwner(EntityType.ACCOUNT, incidentDetails.getAccountId()), eventQueryScope);

        if (ArrayUtils.isEmpty(eventSummaries)) {
            // fetchDetails is true, matching the with-properties primary query; the fallback
            // returns at most one event, which then takes the single-event branch.
            eventSummaries = fetchLatestEventSummary(eventQueryScope, incidentDetails.getIncident().getId(), incidentDetails.getAccountId(), true);
            if (ArrayUtils.isEmpty(eventSummaries)) {
                return null;
            }
        }

        // If only one event is fetched
        if (eventSummaries.length == 1) {
            // Only one event exists in event summaries array, its either a start or an end event
            return getPolicyEvaluationState(eventSummaries[0], null);
        }


        // Atleast two events
        EventSummary latestEventSummary = eventSummaries[0];
        EventSummary secondLatestEventSummary = eventSummaries[1];

        // Fetch latest Policy evaluation state of incident
        PolicyEvaluationState latestPolicyEvaluationState = getLatestPolicyEvaluationState(secondLatestEventSummary, latestEventSummary, incidentDetails, false);
        // populateEventDetails is false because these summaries came from the with-properties
        // query.
        return latestPolicyEvaluationState;
    }

    /**
     * ERROR maps to CRITICAL, WARN to WARNING and INFO to INFO; any other constant throws
     * IllegalArgumentException, and a null argument throws NullPointerException from the switch.
     */
    private static Severity getPolicyEvaluationSeverityFromEventNotificationSeverity(final NotificationSeverity notificationSeverity) {
        switch (notificationSeverity) {
            case ERROR: return Severity.CRITICAL;
            case WARN: return Severity.WARNING;
            case INFO: return Severity.INFO;
        }

        throw new IllegalArgumentException("Unable to get policy evaluation severity from " + NotificationSeverity.class.getName() + "." + notificationSeverity);
    }

    /**
     * The four close and cancel types mark an incident's end; every other type, including
     * continue, upgrade and downgrade, counts as starting a span.
     */
    private static boolean isHealthRuleViolationEndEventType(final EventType eventType) {
        switch (eventType) {
            case POLICY_CLOSE_CRITICAL:
            case POLICY_CLOSE_WARNING:
            case POLICY_CANCELED_CRITICAL:
            case POLICY_CANCELED_WARNING:
                return true;
            default: return false;
        }
    }

    /**
     * useSorting is static, so changing it affects every instance; it chooses between the
     * sort-based and single-pass pickers for exact-start, earliest and most-severe lookups.
     */
    @VisibleForTesting
    static void setUseSorting(boolean useSorting) {
        PolicyEvaluationStateHelper.useSorting = useSorting;
    }

    @VisibleForTesting
    static boolean isUseSorting() {
        return useSorting;
    }

    /**
     * A lone start event gives a one-element immutable list; a lone close or cancel gives an empty
     * list.
     */
    private List<PolicyEvaluationState> getEvaluationStatesFromStartEvent(EventSummary startEvent) {
        PolicyEvaluationState policyEvaluationState = getPolicyEvaluationState(startEvent, null);
        if (policyEvaluationState != null) {
            return Collections.singletonList(policyEvaluationState);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Immutable pair of a start event and its end event; the second may be null for an open-ended
     * span.
     */
    private static class EventSummaryPair {
        private final EventSummary firstEventSummary;
        private final EventSummary secondEventSummary;

        @ConstructorProperties({"firstEventSummary", "secondEventSummary"})
        public EventSummaryPair(EventSummary firstEventSummary, EventSummary secondEventSummary) {
            this.firstEventSummary = firstEventSummary;
            this.secondEventSummary = secondEventSummary;
        }

        public EventSummary getFirstEventSummary() {
            return firstEventSummary;
        }

        public EventSummary getSecondEventSummary() {
            return secondEventSummary;
        }

        /**
         * Null-safe, field-by-field equality that delegates to EventSummary.equals; canEqual keeps
         * equality symmetric if a subclass narrows it.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof EventSummaryPair)) return false;
            final EventSummaryPair other = (EventSummaryPair) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$firstEventSummary = this.getFirstEventSummary();
            final Object other$firstEventSummary = other.getFirstEventSummary();
            if (this$firstEventSummary == null ? other$firstEventSummary != null : !this$firstEventSummary.equals(other$firstEventSummary))
                return false;
            final Object this$secondEventSummary = this.getSecondEventSummary();
            final Object other$secondEventSummary = other.getSecondEventSummary();
            if (this$secondEventSummary == null ? other$secondEventSummary != null : !this$secondEventSummary.equals(other$secondEventSummary))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof EventSummaryPair;
        }

        /**
         * Combines both fields with multiplier 59, using 43 for a null field, consistent with
         * equals.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $firstEventSummary = this.getFirstEventSummary();
            result = result * PRIME + ($firstEventSummary == null ? 43 : $firstEventSummary.hashCode());
            final Object $secondEventSummary = this.getSecondEventSummary();
            result = result * PRIME + ($secondEventSummary == null ? 43 : $secondEventSummary.hashCode());
            return result;
        }

        public String toString() {
            return "PolicyEvaluationStateHelper.EventSummaryPair(firstEventSummary=" + this.getFirstEventSummary() + ", secondEventSummary=" + this.getSecondEventSummary() + ")";
        }
    }

    /**
     * Class to encapsulate the latest and most severe policy evaluation states.
     */
    public static class PolicyEvaluationStateInfo {

        /**
         * Either field may be null when no state could be built for it.
         */
        private PolicyEvaluationState latestPolicyEvaluationState;
        private PolicyEvaluationState mostSeverePolicyEvaluationState;

        public PolicyEvaluationState getLatestPolicyEvaluationState() {
            return latestPolicyEvaluationState;
        }

        public void setLatestPolicyEvaluationState(PolicyEvaluationState latestPolicyEvaluationState) {
            this.latestPolicyEvaluationState = latestPolicyEvaluationState;
        }

        public PolicyEvaluationState getMostSeverePolicyEvaluationState() {
            return mostSeverePolicyEvaluationState;
        }

        public void setMostSeverePolicyEvaluationState(PolicyEvaluationState mostSeverePolicyEvaluationState) {
            this.mostSeverePolicyEvaluationState = mostSeverePolicyEvaluationState;
        }

        public boolean isEmpty() {
            return latestPolicyEvaluationState == null && mostSeverePolicyEvaluationState == null;
        }

        /**
         * Returns zero, one or two states: a null slot is dropped, and when both states share a
         * start time only the latest is returned, as the two are treated as one span.
         */
        public PolicyEvaluationState[] getPolicyEvaluationStates() {
            if (!isEmpty()) {
                if (latestPolicyEvaluationState == null) {
                    return new PolicyEvaluationState[] { mostSeverePolicyEvaluationState };
                } else if (mostSeverePolicyEvaluationState == null) {
                    return new PolicyEvaluationState[] { latestPolicyEvaluationState };
                } else if (latestPolicyEvaluationState.getStartTime().equals(mostSeverePolicyEvaluationState.getStartTime())) {
                    return new PolicyEvaluationState[] { latestPolicyEvaluationState };
                } else {
                    return new PolicyEvaluationState[] {
                            latestPolicyEvaluationState,
                            mostSeverePolicyEvaluationState
                    };
                }
            } else {
                return new PolicyEvaluationState[0];
            }
        }
    }

    /**
     * Tries to fetch latest event summary for given incident identified by accountId. Logs if event summary not found in DB.
     *
     * @param eventQueryScope
     * @param incidentId
     * @param accountId
     * @return
     * @throws ServerException
     */
    private EventSummary[] fetchLatestEventSummary(EventQueryScope eventQueryScope, long incidentId, long accountId, boolean fetchDetails) throws ServerException {
        // Without a time range there is no start to search before, so an empty array is returned
        // and nothing is logged.
        if (eventQueryScope.getTimeRange() == null) {
            return new EventSummary[0];
        }
        // Rewrites the caller's scope in place, so after a fallback it no longer holds the
        // original range or row cap.
        modifyEventQueryScopeForFindingLatestEvent(eventQueryScope);
        EventSummary[] eventSummaries;
        if (fetchDetails) {
            eventSummaries = eventManager.getEventSummariesWithPropertiesNoAuth(new EventOwner(EntityType.ACCOUNT, accountId), eventQueryScope);
        } else {
            eventSummaries = eventManager.getEventSummariesNoAuth(new EventOwner(EntityType.ACCOUNT, accountId), eventQueryScope);
        }
        // An empty result here is logged as an error through the throttled logger.
        logForEmptyEventSummaries(eventSummaries, incidentId);
        return eventSummaries;
    }

    /**
     * Modifies the passed eventQueryScope in place. It changes the time range of event query scope to find the last
     * violation event, if present, within one day before the original start time.
     *
     * @param eventQueryScope
     */
    private void modifyEventQueryScopeForFindingLatestEvent(EventQueryScope eventQueryScope) {
        // Example: a range starting at 10:00 becomes a BEFORE_TIME range covering the 1440 minutes
        // before 10:00, returning at most one row.
        Date startTime = eventQueryScope.getTimeRange().getStartTime();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier(TimeRangeSpecifierType.BEFORE_TIME, (int) TimeUnit.DAYS.toMinutes(1), null, startTime);
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        eventQueryScope.setMaxRows(1);
    }

    /**
     * Logs only when the array is null or empty, naming the incident id.
     */
    private void logForEmptyEventSummaries(EventSummary[] eventSummaries, long incidentId) {
        if (ArrayUtils.isEmpty(eventSummaries)) {
            String logMsg = "Events for incident - " + incidentId + " absent in database";
            logger.throttleWithArgumentLogError(LOG_ID, logMsg);
        }
    }

}
