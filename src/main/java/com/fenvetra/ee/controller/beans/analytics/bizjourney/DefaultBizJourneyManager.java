/*
 * Manages business journey definitions for the controller. It forwards create, read, update,
 * enable, disable and unregister calls to a remote definition client, and when the controller's
 * RBAC flag is on it first checks the current user's role and per-event-type data access. When
 * enabling or updating returns an audit record of milestone changes, makeScheduledQueryChanges
 * keeps a set of hidden scheduled ADQL queries in step with it. Those queries are found and
 * deleted by the shared name prefix "Business Journeys|<definition name>", which makes their
 * pipe-joined names the state that ties the steps together.
 */
package com.fenvetra.ee.controller.beans.analytics.bizjourney;

import com.appdynamics.analytics.shared.rest.client.bizoutcome.BizOutcomeDefinitionClient;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.MilestoneNamesDiff;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Definitions;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsQueryType;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsSchemaUtils;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQuery;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DefaultBizJourneyManager implements BizJourneyManager
{
    private static final Logger log = LoggerFactory.getLogger(DefaultBizJourneyManager.class);

    /**
     * One day expressed in seconds, 86400; toIntExact would throw rather than silently truncate if
     * the value ever exceeded int range.
     */
    private static final int STALL_DURATION_IN_SECONDS = Math.toIntExact(TimeUnit.DAYS.toSeconds(1));
    private static final String AVG_TIME_TAKEN_DISPLAY_NAME = "Average time taken";
    private static final String CALLS_PER_MINUTE_DISPLAY_NAME = "Calls per minute";
    private static final String AVG_TOTAL_TIME_DISPLAY_NAME = "Average total time";
    /**
     * Six slots in order: aggregate, event type, milestone, start placeholder, milestone again,
     * end placeholder; buildAdqlQuery fills the milestone twice so both time bounds apply to the
     * same milestone's timestamp.
     */
    private static final String ADQL_QUERY_FORMAT =
            "select %s from %s where %s.eventTimestamp >= %s and %s.eventTimestamp < %s";
    /**
     * First segment of every scheduled-query name this class builds, and so of the prefix used to
     * find or delete a definition's queries.
     */
    private static final String FEATURE_NAME = "Business Journeys";
    private static final String AVG_TOTAL_TIME_AGGREGATE = "avg(totalTime)";
    private static final String COUNT_AGGREGATE = "count(*)";
    private static final String AVG_TIME_TAKEN_AGGREGATE_FORMAT = "avg(%s.timeTaken)";

    /**
     * Not cached as a client: every call goes through getBizOutcomeDefinitionClient, which asks
     * this provider again.
     */
    private final IAnalyticsClientProvider clientProvider;
    private final AnalyticsScheduledQueryRequestManager scheduledQueryRequestManager;
    private final IAnalyticsDataAccessManager analyticsDataAccessManager;
    private final IPermissionsManagerInternal permissionManager;
    /**
     * Read only for the analytics RBAC switch, which decides whether any permission or data-access
     * check runs.
     */
    private final ControllerFlags.DTO controllerFlags;
    private IAccountRoleManager accountRoleManager;
    private IUserManager userMgr;

    @Inject
    public DefaultBizJourneyManager(
            IAnalyticsClientProvider clientProvider,
            AnalyticsScheduledQueryRequestManager scheduledQueryRequestManager,
            IAnalyticsDataAccessManager analyticsDataAccessManager,
            IPermissionsManagerInternal permissionManager,
            ControllerFlags.DTO controllerFlags, IAccountRoleManager accountRoleManager, IUserManager userMgr)
    {
        this.clientProvider = clientProvider;
        this.scheduledQueryRequestManager = scheduledQueryRequestManager;
        this.analyticsDataAccessManager = analyticsDataAccessManager;
        this.permissionManager = permissionManager;
        this.controllerFlags = controllerFlags;
        this.accountRoleManager = accountRoleManager;
        this.userMgr = userMgr;
    }

    /* Helpers for building scheduled-query names and ADQL queries, and creating the query requests.
      Note - unregisterDefinition deletes these queries by their common name prefix */
    @VisibleForTesting
    static String callsPerMinuteQueryName(String definitionName, String milestoneName) {
        // Four pipe-separated segments, e.g. definition "Checkout", milestone "Cart" gives
        // "Business Journeys|Checkout|Cart|Calls per minute"; the rename and delete code rebuilds
        // this exact string to address the query.
        return buildQueryName(definitionName, milestoneName, CALLS_PER_MINUTE_DISPLAY_NAME);
    }

    @VisibleForTesting
    static String callsPerMinuteQuery(String definitionName, String milestoneName) {
        // For "Checkout" and "Cart" this yields "select count(*) from Checkout where
        // Cart.eventTimestamp >= APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_START_TIME and
        // Cart.eventTimestamp < APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_END_TIME".
        return buildAdqlQuery(definitionName, milestoneName, COUNT_AGGREGATE);
    }

    @VisibleForTesting
    static String avgTimeTakenQueryName(String definitionName, String milestoneName) {
        return buildQueryName(definitionName, milestoneName, AVG_TIME_TAKEN_DISPLAY_NAME);
    }

    @VisibleForTesting
    static String avgTimeTakenQuery(String definitionName, String milestoneName) {
        // The milestone name is also used as the field qualifier inside the aggregate, so "Cart"
        // gives "avg(Cart.timeTaken)" in the select clause.
        return buildAdqlQuery(
                definitionName,
                milestoneName,
                String.format(AVG_TIME_TAKEN_AGGREGATE_FORMAT, milestoneName));
    }

    @VisibleForTesting
    static String definitionCallsPerMinuteQueryName(String definitionName) {
        // Definition-level names have only three segments, e.g. "Business Journeys|Checkout|Calls
        // per minute", yet still start with the common prefix, so prefix lookups return them along
        // with the milestone queries.
        return new StringBuilder()
                .append(FEATURE_NAME)
                .append("|")
                .append(definitionName)
                .append("|")
                .append(CALLS_PER_MINUTE_DISPLAY_NAME)
                .toString();
    }

    @VisibleForTesting
    static String definitionAvgTotalTimeQueryName(String definitionName) {
        return new StringBuilder()
                .append(FEATURE_NAME)
                .append("|")
                .append(definitionName)
                .append("|")
                .append(AVG_TOTAL_TIME_DISPLAY_NAME)
                .toString();
    }

    @VisibleForTesting
    static String definitionAvgTotalTimeQuery(String definitionName, String
            updatedLastMilestoneName) {
        // Averages totalTime over events whose timestamp on the last milestone falls in the
        // window; the caller passes the last milestone name from the audit record.
        return buildAdqlQuery(definitionName, updatedLastMilestoneName, AVG_TOTAL_TIME_AGGREGATE);
    }

    @VisibleForTesting
    static String buildCommonPrefixForQueries(String definitionName) {
        // For "Checkout" this is "Business Journeys|Checkout", the leading part of every query
        // name built above.
        return String.format("%s|%s", FEATURE_NAME, definitionName);
    }

    @VisibleForTesting
    static AnalyticsScheduledQueryRequest createScheduledQueryRequestForCallsPerMinute(
            String accountName,
            String definitionName,
            String milestoneName)
    {

        return createScheduledQueryRequest(
                accountName,
                definitionName,
                callsPerMinuteQueryName(definitionName, milestoneName),
                callsPerMinuteQuery(definitionName, milestoneName));
    }
    @VisibleForTesting
    static AnalyticsScheduledQueryRequest createScheduledQueryRequestForAvgTimeTaken(
            String accountName,
            String definitionName,
            String milestoneName)
    {
        String avgTimeTakenQueryName = avgTimeTakenQueryName(definitionName, milestoneName);
        String avgTimeTakenQuery = avgTimeTakenQuery(definitionName, milestoneName);
        return createScheduledQueryRequest(
                accountName,
                definitionName,
                avgTimeTakenQueryName,
                avgTimeTakenQuery);
    }

    @VisibleForTesting
    static AnalyticsScheduledQueryRequest createScheduledQueryRequestForDefinitionCallsPerMinute(
            String accountName,
            String definitionName,
            String firstMilestoneName)
    {
        String callsPerMinuteQueryName = definitionCallsPerMinuteQueryName(definitionName);
        // Reuses the milestone calls-per-minute ADQL on the first milestone, so its query text
        // matches that milestone's own query while its name lacks the milestone segment.
        String callsPerMinuteQuery = callsPerMinuteQuery(definitionName, firstMilestoneName);
        return createScheduledQueryRequest(
                accountName,
                definitionName,
                callsPerMinuteQueryName,
                callsPerMinuteQuery);
    }

    @VisibleForTesting
    static AnalyticsScheduledQueryRequest createScheduledQueryRequestForDefinitionAvgTotalTime(
            String accountName,
            String definitionName,
            String updatedLastMilestoneName)
    {
        String avgTotalTimeQueryName = definitionAvgTotalTimeQueryName(definitionName);
        String avgTotalTimeQuery = definitionAvgTotalTimeQuery(definitionName, updatedLastMilestoneName);
        return createScheduledQueryRequest(
                accountName,
                definitionName,
                avgTotalTimeQueryName,
                avgTotalTimeQuery);
    }

    private static String buildQueryName(String definitionName, String milestoneName, String aggregateDisplayName) {
        return FEATURE_NAME + "|" + definitionName + "|" + milestoneName + "|" + aggregateDisplayName;
    }

    private static AnalyticsScheduledQueryRequest createScheduledQueryRequest(
            String accountName,
            String definitionName,
            String queryName,
            String adqlQueryString)
    {
        // The definition name doubles as the event type; every query is hidden, enabled, an ADQL
        // query, and carries the one-day stall duration.
        return new AnalyticsScheduledQueryRequest()
                .setAdqlQueryString(adqlQueryString)
                .setGlobalAccountName(accountName)
                .setQueryName(queryName)
                .setQueryType(AnalyticsQueryType.ADQL_QUERY)
                .setEventType(definitionName)
                .setStallDurationInSeconds(STALL_DURATION_IN_SECONDS)
                .setHidden(true)
                .setEnabled(true);
    }

    private static String buildAdqlQuery(String definitionName, String milestoneName, String aggregate) {
        // The two placeholder tokens go into the query text as literal strings; nothing here
        // substitutes them, so the window is left to whatever runs the scheduled query.
        return String.format(ADQL_QUERY_FORMAT,
                aggregate,
                definitionName,
                milestoneName,
                "APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_START_TIME",
                milestoneName,
                "APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_END_TIME");

    }

    private static boolean isTimeTakenQueryApplicableForMilestone(String firstMilestoneName, String milestone) {
        // False when no first milestone is known or when the milestone is the first one, so the
        // first milestone never gets a time-taken query; milestone must be non-null because equals
        // is called on it.
        return firstMilestoneName != null && !milestone.equals(firstMilestoneName);
    }

    private static boolean isUpdateNecessary(AnalyticsScheduledQuery existingQuery, AnalyticsScheduledQueryRequest
            queryRequest) {
        // Either a changed name or changed ADQL counts; properties such as hidden or stall
        // duration are not compared.
        return !existingQuery.getQueryName().equals(queryRequest.getQueryName())
                || !existingQuery.getQueryString().equals(queryRequest.getAdqlQueryString());
    }

    /**
     * Is Biz Outcomes corresponding to the given account enabled or not.
     *
     * @param accountName
     * @param accessKey
     * @return boolean is analytics enabled or not
     */
    @Override
    public boolean isEnabled(String accountName, String accessKey) {
        return getBizOutcomeDefinitionClient().isEnabled(accountName, accessKey);
    }

    /**
     * Fetches the business journey definitions that are authorized.
     *
     * <p> 1. If RBAC enabled then checks whether current user has permission to manage business journeys.
     * <p> 2. Fetches DefinitionSummary list for the given time range.
     * <p> 3. If RBAC not enabled then returns the fetched definitions.
     * <p> 4. If RBAC enabled then <b>filters</b> the fetched definitions using access filters.
     *
     * @param accountName account name
     * @param accessKey access key of the account
     * @param startTime start time of the definition to fetch
     * @param endTime end time of the definition to fetch
     * @return List of {@link DefinitionSummary}
     */
    @Override
    public List<DefinitionSummary> fetchBoSummaries(
            String accountName,
            String accessKey,
            long startTime,
            long endTime) throws ServerException {
        // The flag is read once so the permission check and the later filtering agree even if it
        // changes mid-call.
        boolean bizJourneyRbacEnabled = isAnalyticsBizJourneyRbacEnabled();
        if (bizJourneyRbacEnabled) {
            // Throws before any remote fetch when the user lacks the manage permission and the
            // admin role.
            checkBizJourneyPermission();
        }
        List<DefinitionSummary> summaries =
                getBizOutcomeDefinitionClient().getDefinitionSummaries(accountName, accessKey, startTime, endTime);
        // An empty result skips the data-access lookup; with RBAC off the unfiltered list is
        // returned as is.
        if (!summaries.isEmpty() && bizJourneyRbacEnabled) {
            EventAccessPermissions assignedPermissions = analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
            List<DefinitionSummary> visibleSummaries = new LinkedList<>();
            for (DefinitionSummary summary : summaries) {
                // Each summary may need a remote fetch of its full definition inside
                // isVisibleDefinition, so the cost grows with the number of summaries lacking
                // precomputed event types.
                if (isVisibleDefinition(summary, assignedPermissions, accountName, accessKey)) {
                    visibleSummaries.add(summary);
                }
            }
            return visibleSummaries;
        }
        return summaries;
    }

    @Override
    public Definition getDefinition(String accountName, String accessKey, String id) throws ServerException {
        // The definition is fetched first and then checked, so a caller never receives a
        // definition that fails the RBAC check; the exception propagates instead.
        Definition definition = getBizOutcomeDefinitionClient().getDefinition(accountName, accessKey, id);
        checkPermission(definition);
        return definition;
    }

    @Override
    public String saveAsDraft(String accountName, String accessKey, long userId, Definition definition)
            throws ServerException {
        // The check runs before the user ids are stamped, so a rejected definition is left
        // unmodified.
        checkPermission(definition);
        definition.setCreatedBy(userId);
        definition.setLastModifiedBy(userId);
        return getBizOutcomeDefinitionClient().createDefinitionDraft(accountName, accessKey, definition);
    }

    @Override
    public void updateAsDraft(
            String accountName,
            String accessKey,
            long userId,
            String definitionId,
            Definition updatedDefinition) throws ServerException {
        // Both the stored definition (looked up by id) and the edited one must pass, so an edit is
        // refused if either version touches event data the user may not see.
        checkPermission(accountName, accessKey, definitionId);
        checkPermission(updatedDefinition);
        updatedDefinition.setLastModifiedBy(userId);
        getBizOutcomeDefinitionClient()
                .updateDefinitionDraft(accountName, accessKey, definitionId, updatedDefinition);
    }

    @Override
    public String saveAsValidDraft(
            String accountName,
            String accessKey,
            long userId,
            Definition definition) throws ServerException {
        checkPermission(definition);
        definition.setCreatedBy(userId);
        definition.setLastModifiedBy(userId);
        return getBizOutcomeDefinitionClient().createValidDefinitionDraft(accountName, accessKey, definition);
    }

    @Override
    public void updateAsValidDraft(
            String accountName,
            String accessKey,
            long userId,
            String definitionId,
            Definition updatedDefinition) throws ServerException {
        checkPermission(accountName, accessKey, definitionId);
        checkPermission(updatedDefinition);
        updatedDefinition.setLastModifiedBy(userId);
        getBizOutcomeDefinitionClient()
                .updateValidDefinitionDraft(accountName, accessKey, definitionId, updatedDefinition);
    }

    /**
     * NEVER makes the container reject calls made inside an existing transaction; the remote
     * enable and the scheduled-query calls that follow each take effect on their own.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void enableDefinition(String accountName, String accessKey, String definitionId, long userId) throws
            ServerException {
        checkPermission(accountName, accessKey, definitionId);
        // The enable call returns the audit record describing milestone changes; if a
        // scheduled-query step below throws, the definition has already been enabled remotely.
        AuditRecord auditRecord = getBizOutcomeDefinitionClient()
                .enableDefinition(accountName, accessKey, definitionId, userId);
        makeScheduledQueryChanges(accountName, auditRecord);
    }

    @Override
    public void disableDefinition(String accountName, String accessKey, String definitionId, long userId) throws
            ServerException {
        checkPermission(accountName, accessKey, definitionId);
        // Disabling only notifies the remote client; scheduled queries are left in place.
        getBizOutcomeDefinitionClient().userDisableDefinition(accountName, accessKey, definitionId, userId);
    }

    @Override
    public void updateDefinition(String accountName,
                           String accessKey,
                           long userId,
                           String definitionId,
                           Definition updatedDefinition) throws ServerException {
        checkPermission(accountName, accessKey, definitionId);
        checkPermission(updatedDefinition);
        updatedDefinition.setLastModifiedBy(userId);
        // Same audit-record flow as enableDefinition: the remote update happens first, then
        // queries are brought in line with its milestone diff.
        AuditRecord auditRecord = getBizOutcomeDefinitionClient().updateDefinition(accountName, accessKey, definitionId, updatedDefinition);
        makeScheduledQueryChanges(accountName, auditRecord);
    }

    @Override
    public void unregisterDefinition(
            String accountName,
            String accessKey,
            String definitionId,
            String definitionName) throws ServerException
    {
        checkPermission(accountName, accessKey, definitionId);
        // Uses the caller-supplied definition name, not one read from the stored definition, so a
        // wrong name leaves the real queries untouched.
        String definitionQueryNamesCommonPrefix = buildCommonPrefixForQueries(definitionName);

        List<AnalyticsScheduledQuery> queries = scheduledQueryRequestManager
                .getQueriesByNamePrefix(accountName, definitionQueryNamesCommonPrefix);
        for (AnalyticsScheduledQuery query : queries) {
            String queryName = query.getQueryName();
            try {
                // A failed delete is logged and skipped, so one bad query does not stop the others
                // or the unregister call below; the exception itself is not logged.
                scheduledQueryRequestManager.deleteQueryByName(accountName, null, queryName);
            } catch (ServerException e) {
                log.error("Error occurred while deleting query [{}]", queryName);
            }
        }
        // Runs after the query cleanup, so it still happens even when some query deletes failed.
        getBizOutcomeDefinitionClient().unregisterDefinition(accountName, accessKey, definitionId);
    }

    @Override
    public EventDetailFlowMap getFlowMap(String accountName, String accessKey,
                                         String definitionId, String keyFieldValue) {
        return getBizOutcomeDefinitionClient().getEventFlowMap(accountName, accessKey, definitionId, keyFieldValue);
    }

    @Override
    public List<String> getBizOutcomeEventTypes(String accountName, String accessKey) {
        return getBizOutcomeDefinitionClient().getBizOutcomeEventTypes(accountName, accessKey);
    }

    /**
     * Returns optional of {@link AggregateEventTypeInfo} if the given event type is a custom business journey event
     * type with a matching definition.
     *
     * @param eventType   event type, matched against definition names
     * @param accountName account name
     * @param accessKey   access key
     * @return event types present in definition
     */
    @Override
    public Optional<AggregateEventTypeInfo> findEventTypesInDefinition(String eventType, String accountName, String
            accessKey) {
        // Only custom backend event types that the remote client also lists as business journey
        // types go on to the summary scan; anything else yields empty without fetching summaries.
        String backendEventType = Definitions.findMatchingBackendEventType(eventType);
        if (AnalyticsSchemaUtils.isCustomEventType(backendEventType)
                && isBizJourneyEventType(eventType, accountName, accessKey)) {
            List<DefinitionSummary> summaries =
                    getBizOutcomeDefinitionClient().getDefinitionSummaries(accountName, accessKey, 0L, 0L);
            for (DefinitionSummary summary : summaries) {
                String name = summary.getName();
                // Case-insensitive, and the first summary whose name matches wins.
                if (eventType.equalsIgnoreCase(name)) {
                    return Optional.of(findEventTypesInDefinition(summary, accountName, accessKey));
                }
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Returns whether the definition is visible based on input parameters.
     *
     * @param eventTypesInDefinition {@link AggregateEventTypeInfo} of given event type
     * @param assignedPermissions {@link EventAccessPermissions}
     * @return whether definition is visible.
     */
    @Override
    public boolean isBizJourneyDefinitionVisible(
            AggregateEventTypeInfo eventTypesInDefinition, EventAccessPermissions assignedPermissions) {
        return hasPermissionsToAllEventTypes(assignedPermissions)
                || hasRequiredPermissions(assignedPermissions, eventTypesInDefinition);
    }

    /**
     * Returns whether the definition is visible based on event type definition name
     *
     * @param name name of event type definition
     * @param assignedPermissions {@link EventAccessPermissions}
     * @param accountName account name
     * @param accessKey access key used for this account
     * @return whether definition is visible
     */
    @Override
    public boolean isBizJourneyDefinitionVisible(
            String name, EventAccessPermissions assignedPermissions, String accountName, String accessKey) {
        if (hasPermissionsToAllEventTypes(assignedPermissions)) {
            return true;
        }
        Optional<AggregateEventTypeInfo> optEventTypesInDefinition = findEventTypesInDefinition(
                name, accountName, accessKey);

        // An event type that matches no definition throws IllegalStateException here instead of
        // returning false, unless full access already returned true above.
        return optEventTypesInDefinition
                .map(eventTypesInDefinition -> hasRequiredPermissions(assignedPermissions, eventTypesInDefinition))
                .orElseThrow(IllegalStateException::new);
    }

    @Override
    public boolean isBizJourneyEventType(String eventType, String accountName, String accessKey) {
        List<String> eventTypes = getBizOutcomeEventTypes(accountName, accessKey);
        // Case-insensitive, e.g. "checkout" matches a listed "Checkout".
        return eventTypes.stream().anyMatch(eventType::equalsIgnoreCase);
    }

    private BizOutcomeDefinitionClient getBizOutcomeDefinitionClient() {
        // Called on every remote operation, so any client selection the provider makes applies per
        // call.
        return clientProvider.getBizOutcomeDefinitionClient();
    }

    private void makeScheduledQueryChanges(String accountName, AuditRecord auditRecord) throws ServerException
    {
        // Returns early when there is no record or it carries no milestone, first-name or
        // last-name change.
        if (isAuditRecordEmpty(auditRecord)) return;

        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        if (milestoneNamesDiff == null) return;

        String definitionName = auditRecord.getDefinitionName();

        String definitionQueryNamesCommonPrefix = buildCommonPrefixForQueries(definitionName);

        List<AnalyticsScheduledQuery> queries = scheduledQueryRequestManager
                .getQueriesByNamePrefix(accountName, definitionQueryNamesCommonPrefix);

        // Snapshot of the definition's existing queries taken before any change below; the reorder
        // and definition steps consult this snapshot, not the state after the deletes, renames and
        // creates. A duplicate query name would make toMap throw IllegalStateException.
        Map<String, AnalyticsScheduledQuery> nameToQuery = queries
                .stream()
                .collect(Collectors.toMap(AnalyticsScheduledQuery::getQueryName, Function.identity()));

        // Deletions run first, then renames, then creations, so a query freed by a deleted
        // milestone is removed before a new milestone's query of the same name is created.
        makeScheduledQueryChangesForDeletedMilestones(accountName, auditRecord);
        makeScheduledQueryChangesForRenamedMilestones(accountName, auditRecord);
        makeScheduledQueryChangesForNewMilestones(accountName, auditRecord);
        handleTimeTakenQueryEdgeCasesForMilestoneReordering(accountName, auditRecord, nameToQuery);
        makeScheduledQueryChangesForDefinition(accountName, auditRecord, nameToQuery);
    }

    private boolean isAuditRecordEmpty(AuditRecord auditRecord) {
        // A record is empty only when all three milestone sets are empty, neither first-milestone
        // name is set and no updated last milestone is named; any one of these triggers query
        // changes.
        if (auditRecord == null) return true;
        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        Set<String> newMilestones = milestoneNamesDiff.getNewMilestones();
        Map<String, String> renamedMilestones = milestoneNamesDiff.getRenamedMilestones();
        Set<String> deletedMilestones = milestoneNamesDiff.getDeletedMilestones();
        boolean milestonesNotUpdated= newMilestones.isEmpty() &&
                renamedMilestones.isEmpty() && deletedMilestones.isEmpty();
        boolean noChangeToFirstMilestoneName = auditRecord.getFirstMilestoneName() == null &&
                auditRecord.getOptPreviousFirstMilestoneName() == null;
        boolean noChangeToLastMilestoneName = auditRecord.getOptUpdatedLastMilestoneName() == null;
        return milestonesNotUpdated && noChangeToFirstMilestoneName && noChangeToLastMilestoneName;
    }

    private void handleTimeTakenQueryEdgeCasesForMilestoneReordering(
            String accountName,
            AuditRecord auditRecord,
            Map<String, AnalyticsScheduledQuery> nameToQuery) throws ServerException
    {

        String definitionName = auditRecord.getDefinitionName();
        String firstMilestoneName = auditRecord.getFirstMilestoneName();
        String previousFirstMilestoneName = auditRecord.getOptPreviousFirstMilestoneName();
        // The current first milestone must not have a time-taken query, so one found in the
        // snapshot under its name is deleted.
        if (firstMilestoneName != null) {
            String timeTakenQueryName = avgTimeTakenQueryName(definitionName, firstMilestoneName);
            if (nameToQuery.containsKey(timeTakenQueryName)) {
                scheduledQueryRequestManager.deleteQueryByName(accountName, null, timeTakenQueryName);
            }
        }

        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        Map<String, String> renamedMilestones = milestoneNamesDiff.getRenamedMilestones();
        // When the first milestone did not change, previousFirstMilestoneName is null and these
        // lookups are done with a null key.
        boolean previousFirstMilestoneRenamed = renamedMilestones.containsKey(previousFirstMilestoneName);
        Set<String> deletedMilestones = milestoneNamesDiff.getDeletedMilestones();
        boolean previousFirstMilestoneDeleted = deletedMilestones.contains(previousFirstMilestoneName);
        boolean firstMilestoneNameChanged = previousFirstMilestoneName != null;

        // A former first milestone that survives unrenamed now sits later in the journey and needs
        // a time-taken query. Example: A,B,C reordered to B,A,C gives first B and previous first
        // A, so the query for B is deleted above and "Business Journeys|<def>|A|Average time
        // taken" is created here unless already in the snapshot.
        if (firstMilestoneNameChanged && !previousFirstMilestoneDeleted && !previousFirstMilestoneRenamed) {
            String timeTakenQueryName = avgTimeTakenQueryName(definitionName, previousFirstMilestoneName);
            if (!nameToQuery.containsKey(timeTakenQueryName)) {
                AnalyticsScheduledQueryRequest timeTakenRequest =
                        createScheduledQueryRequestForAvgTimeTaken(
                                accountName, definitionName, previousFirstMilestoneName);
                scheduledQueryRequestManager.create(timeTakenRequest);
            }
        }
    }

    private void makeScheduledQueryChangesForDefinition(
            String accountName,
            AuditRecord auditRecord,
            Map<String, AnalyticsScheduledQuery> nameToQuery) throws ServerException
    {
        String definitionName = auditRecord.getDefinitionName();
        String firstMilestoneName = auditRecord.getFirstMilestoneName();
        String updatedLastMilestoneName = auditRecord.getOptUpdatedLastMilestoneName();
        // The definition-level calls-per-minute query counts events on the first milestone. The
        // average-total-time query filters on the updated last milestone's timestamp, and is left
        // as it is when the record names no updated last milestone. Each is created when absent
        // and otherwise updated only if its ADQL changed.
        AnalyticsScheduledQueryRequest callsPerMinuteQueryRequest =
                createScheduledQueryRequestForDefinitionCallsPerMinute(
                        accountName, definitionName, firstMilestoneName);
        createOrUpdateScheduledQuery(nameToQuery, callsPerMinuteQueryRequest);
        if (updatedLastMilestoneName != null) {
            AnalyticsScheduledQueryRequest totalTimeQueryRequest = createScheduledQueryRequestForDefinitionAvgTotalTime(
                    accountName, definitionName, updatedLastMilestoneName);
            createOrUpdateScheduledQuery(nameToQuery, totalTimeQueryRequest);
        }
    }

    private void createOrUpdateScheduledQuery(
            Map<String, AnalyticsScheduledQuery> nameToQuery, AnalyticsScheduledQueryRequest queryRequest)
            throws ServerException {
        // Looked up by the request's own name, so a match always has the same name and the update
        // decision in practice turns on the ADQL text.
        AnalyticsScheduledQuery existingQuery = nameToQuery.get(queryRequest.getQueryName());
        if (existingQuery == null) {
            scheduledQueryRequestManager.create(queryRequest);
        } else if (isUpdateNecessary(existingQuery, queryRequest)) {
            scheduledQueryRequestManager.update(queryRequest);
        }
    }

    private void makeScheduledQueryChangesForNewMilestones(String accountName, AuditRecord auditRecord)
            throws ServerException
    {

        String definitionName = auditRecord.getDefinitionName();
        String firstMilestoneName = auditRecord.getFirstMilestoneName();
        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        Set<String> newMilestones = milestoneNamesDiff.getNewMilestones();
        // Creates are issued without consulting the snapshot, so the milestone is assumed to have
        // no queries yet.
        if (newMilestones != null) {
            for (String newMilestone : newMilestones) {
                AnalyticsScheduledQueryRequest callsPerMinuteRequest =
                        createScheduledQueryRequestForCallsPerMinute(accountName, definitionName, newMilestone);
                scheduledQueryRequestManager.create(callsPerMinuteRequest);
                // Every new milestone gets a calls-per-minute query; it also gets a time-taken
                // query unless it is the first milestone or no first milestone is recorded.
                if (isTimeTakenQueryApplicableForMilestone(firstMilestoneName, newMilestone)) {
                    AnalyticsScheduledQueryRequest timeTakenRequest =
                            createScheduledQueryRequestForAvgTimeTaken(accountName, definitionName, newMilestone);
                    scheduledQueryRequestManager.create(timeTakenRequest);
                }
            }
        }
    }

    private void makeScheduledQueryChangesForRenamedMilestones(String accountName, AuditRecord auditRecord)
            throws ServerException
    {

        String definitionName = auditRecord.getDefinitionName();
        String firstMilestoneName = auditRecord.getFirstMilestoneName();
        String optPreviousFirstMilestoneName = auditRecord.getOptPreviousFirstMilestoneName();
        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        Map<String, String> renamedMilestones = milestoneNamesDiff.getRenamedMilestones();
        if (renamedMilestones != null) {
            for (Map.Entry<String, String> entry : renamedMilestones.entrySet()) {
                String oldMilestoneName = entry.getKey();
                String newMilestoneName = entry.getValue();
                // calls per minute query: renamed from the old name to the new one
                AnalyticsScheduledQueryRequest callsPerMinuteRequest =
                        createScheduledQueryRequestForCallsPerMinute(accountName, definitionName, newMilestoneName);
                // The request is built with the new milestone's ADQL, then addressed by the old
                // name with the new name set separately, so a single update renames the query and
                // rewrites its text.
                callsPerMinuteRequest.setQueryName(callsPerMinuteQueryName(definitionName, oldMilestoneName));
                callsPerMinuteRequest.setNewQueryName(callsPerMinuteQueryName(definitionName, newMilestoneName));
                scheduledQueryRequestManager.update(callsPerMinuteRequest);

                // time taken query
                String oldTimeTakenQueryName = avgTimeTakenQueryName(definitionName, oldMilestoneName);
                String newTimeTakenQueryName = avgTimeTakenQueryName(definitionName, newMilestoneName);
                // With no previous first name recorded, the old milestone is treated as having had
                // a time-taken query; otherwise it had one only if it was not the previous first
                // milestone.
                boolean isTimeTakenQueryApplicableBeforeRename = optPreviousFirstMilestoneName == null
                        || isTimeTakenQueryApplicableForMilestone(optPreviousFirstMilestoneName, oldMilestoneName);
                boolean isTimeTakenQueryApplicableAfterRename =
                        isTimeTakenQueryApplicableForMilestone(firstMilestoneName, newMilestoneName);
                // Four outcomes from before/after applicability: true/false deletes the old query,
                // true/true renames it, false/true creates it, false/false does nothing. Example:
                // first stays A and B is renamed B2, so true/true renames "…|B|Average time taken"
                // to "…|B2|Average time taken".
                boolean deleteTimeTakenQueryWithOldName = isTimeTakenQueryApplicableBeforeRename
                        && !isTimeTakenQueryApplicableAfterRename;
                if (deleteTimeTakenQueryWithOldName) {
                    scheduledQueryRequestManager.deleteQueryByName(accountName, null, oldTimeTakenQueryName);
                    continue;
                }
                boolean renameTimeTakenQueryWithOldName = isTimeTakenQueryApplicableBeforeRename
                        && isTimeTakenQueryApplicableAfterRename;
                if (renameTimeTakenQueryWithOldName) {
                    AnalyticsScheduledQueryRequest timeTakenRequest =
                            createScheduledQueryRequestForAvgTimeTaken(accountName,
                                    definitionName, newMilestoneName);
                    timeTakenRequest.setQueryName(oldTimeTakenQueryName);
                    timeTakenRequest.setNewQueryName(newTimeTakenQueryName);
                    scheduledQueryRequestManager.update(timeTakenRequest);
                    continue;
                }
                // Reached when the old milestone was the previous first milestone and the renamed
                // one is no longer first, so no old query exists to rename.
                boolean shouldCreateTimeTakenQueryWithNewName = !isTimeTakenQueryApplicableBeforeRename
                        && isTimeTakenQueryApplicableAfterRename;
                if (shouldCreateTimeTakenQueryWithNewName) {
                    AnalyticsScheduledQueryRequest timeTakenRequest =
                            createScheduledQueryRequestForAvgTimeTaken(accountName,
                                    definitionName, newMilestoneName);
                    // not strictly necessary, since the request already carries this name,
                    // but being explicit here
                    timeTakenRequest.setQueryName(newTimeTakenQueryName);
                    scheduledQueryRequestManager.create(timeTakenRequest);
                }
            }
        }
    }

    private void makeScheduledQueryChangesForDeletedMilestones(String accountName, AuditRecord auditRecord)
            throws ServerException
    {

        String definitionName = auditRecord.getDefinitionName();
        String optPreviousFirstMilestoneName = auditRecord.getOptPreviousFirstMilestoneName();
        MilestoneNamesDiff milestoneNamesDiff = auditRecord.getMilestoneNamesDiff();
        Set<String> deletedMilestones = milestoneNamesDiff.getDeletedMilestones();
        if (deletedMilestones != null) {
            for (String deletedMilestone : deletedMilestones) {
                // The previous first milestone had no time-taken query, so only the
                // calls-per-minute delete below applies to it.
                boolean isDeletedMilestoneFirstMilestone = optPreviousFirstMilestoneName != null
                        && optPreviousFirstMilestoneName.equals(deletedMilestone);
                if (!isDeletedMilestoneFirstMilestone) {
                    scheduledQueryRequestManager.deleteQueryByName(
                            accountName,
                            null,
                            avgTimeTakenQueryName(definitionName, deletedMilestone));
                }
                // Every deleted milestone loses its calls-per-minute query, whether or not it was
                // first.
                scheduledQueryRequestManager.deleteQueryByName(accountName,
                        null, callsPerMinuteQueryName(definitionName, deletedMilestone));
            }
        }
    }

    private boolean isAnalyticsBizJourneyRbacEnabled() {
        // One controller-wide flag gates every RBAC check in this class; when false, the
        // permission helpers do nothing and access is granted.
        return controllerFlags.isAnalyticsFeaturesRbacEnabled();
    }

    private void checkPermission(Definition definition) throws ServerException {
        // Two layers: the account-level manage permission (or admin role), then data access to
        // each event type the definition reads.
        if (isAnalyticsBizJourneyRbacEnabled()) {
            checkBizJourneyPermission();
            EventAccessPermissions assignedPermissions = analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
            checkBizJourneyDefinitionPermission(definition, assignedPermissions);
        }
    }

    private void checkPermission(String accountName, String accessKey, String definitionId) throws ServerException {
        // Goes through getDefinition, so the stored definition is fetched remotely and checked
        // before being checked here again.
        Definition definition = getDefinition(accountName, accessKey, definitionId);
        checkPermission(definition);
    }

    @Override
    public void checkBizJourneyPermission() throws ServerException {
        // Holding the admin role skips the account permission check entirely.
        if (checkIsAnalyticsAdminRoleAssigned()) {
            return;
        }
        // Checked against the account entity with id 0; the permission manager is expected to
        // throw when the action is not granted.
        permissionManager.checkPermission(
                new EntityDefinition(EntityType.ACCOUNT, 0L), PermissionAction.ANALYTICS_MANAGE_BUSINESS_JOURNEYS, true);
    }

    @Override
    public boolean checkIsAnalyticsAdminRoleAssigned() throws ServerException{
        User currentUser = userMgr.getCurrentUser();
        // Each role id is resolved with a separate lookup; a user with no roles ends up with
        // false.
        long[] allaccountRoleId = currentUser.getAccountRoleIds();
        for (long accountRoleId: allaccountRoleId){
            AccountRole accountRole = accountRoleManager.getAccountRoleById(accountRoleId);
            // Both conditions are required: the role must be read-only and its name must equal
            // "Analytics Administrator" exactly, case included.
            if(accountRole.isReadonly() && accountRole.getName().equals("Analytics Administrator")){
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    void checkBizJourneyDefinitionPermission(Definition definition, EventAccessPermissions assignedPermissions)
            throws PermissionException {
        // Blanket access to both internal and custom event types skips extracting event types from
        // the definition.
        if (hasPermissionsToAllEventTypes(assignedPermissions)) {
            return;
        }

        // Event types are extracted locally from the supplied definition, so unsaved edits are
        // checked as written.
        AggregateEventTypeInfo eventTypesInDefinition = EventTypesExtractor.findEventTypesInDefinition(definition);
        boolean hasPermission = hasRequiredPermissions(assignedPermissions, eventTypesInDefinition);
        if (!hasPermission) {
            throw new PermissionException("Permission denied for definition [" + definition.getName() + "]");
        }
    }

    @VisibleForTesting
    boolean isVisibleDefinition(
            DefinitionSummary summary,
            EventAccessPermissions assignedPermissions,
            String accountName, String accessKey) {
        if (hasPermissionsToAllEventTypes(assignedPermissions)) {
            return true;
        }
        // Prefers the summary's precomputed event types and fetches the full definition only when
        // they are absent.
        AggregateEventTypeInfo eventTypesInDefinition = findEventTypesInDefinition(summary, accountName, accessKey);
        boolean visible = hasRequiredPermissions(assignedPermissions, eventTypesInDefinition);
        if (!visible) {
            log.debug("Definition [{}] is not visible", summary.getName());
        }
        return visible;
    }

    @Override
    public boolean hasAccessToAllBizJrnEventTypes(EventAccessPermissions assignedPermissions) throws ServerException {
        // With RBAC on, a user without the manage permission gets an exception here rather than a
        // false result.
        if(isAnalyticsBizJourneyRbacEnabled()) {
            checkBizJourneyPermission();
            return hasPermissionsToAllEventTypes(assignedPermissions);
        }
        return true; // with RBAC disabled all event types are accessible
    }

    private boolean hasPermissionsToAllEventTypes(EventAccessPermissions assignedPermissions) {
        // Both flags must be set; access to all custom types alone does not count as full access.
        return assignedPermissions.isAccessToAllInternalEventTypes() && assignedPermissions.isAccessToAllCustomEventTypes();
    }

    private boolean hasRequiredPermissions(EventAccessPermissions assignedPermissions, AggregateEventTypeInfo
            eventTypesInDefinition) {

        // Keyed by event type, then by sub-type, giving the allowed values for that sub-type.
        Map<String, Map<String, Set<String>>> accessFilters = assignedPermissions.getEventAccessFilters();

        for (Map.Entry<String, AggregateEventTypeInfo.EventTypeInfo> entry :
                eventTypesInDefinition.getEventTypeToInfo().entrySet()) {

            String eventType = entry.getKey();

            // An event type covered by the matching blanket flag (custom or internal) needs no
            // filter check.
            boolean customEventType = AnalyticsSchemaUtils.isCustomEventType(eventType);
            boolean hasAccessToAllInternalAndCustomEventTypes =
                    (customEventType && assignedPermissions.isAccessToAllCustomEventTypes())
                            || (!customEventType && assignedPermissions.isAccessToAllInternalEventTypes());

            if (hasAccessToAllInternalAndCustomEventTypes) continue;

            Map<String, AggregateEventTypeInfo.EventSubTypeInfo> requiredSubTypes =
                    entry.getValue().getSubTypeToInfo();

            Map<String, Set<String>> allowedSubTypes = accessFilters.get(eventType);
            // No filter entry for an event type the definition uses denies the whole definition.
            if (allowedSubTypes == null) {
                return false;
            }
            // An empty filter map means the event type is allowed without sub-type limits.
            if (allowedSubTypes.isEmpty()) continue;

            for (String subType : requiredSubTypes.keySet()) {
                Collection<String> requiredSubTypeValues = requiredSubTypes.get(subType).getValues();
                // Allowed values are compared after removing single quotes. Example: allowed
                // region {"'EU'","'US'"} becomes {"EU","US"}, so required ["EU"] passes while
                // ["APAC"] fails; a sub-type missing from the filter becomes an empty set and
                // fails unless nothing is required.
                Set<String> allowedSubTypeValues = allowedSubTypes
                        .getOrDefault(subType, Collections.emptySet())
                        .stream()
                        .map(value -> value.replace("'", ""))
                        .collect(Collectors.toSet());
                if (!allowedSubTypeValues.containsAll(requiredSubTypeValues)) {
                    return false;
                }
            }
        }
        // Reached when every event type passed, including when the definition uses no event types
        // at all.
        return true;
    }

    private AggregateEventTypeInfo findEventTypesInDefinition(
            DefinitionSummary summary,
            String accountName,
            String accessKey)
    {
        // Summaries may omit event types; the fallback makes one remote fetch by id and extracts
        // them from the full definition.
        if (summary.getEventTypesInDefinition() == null) {
            Definition definition = getBizOutcomeDefinitionClient().getDefinition(
                    accountName, accessKey, summary.getId());
            return EventTypesExtractor.findEventTypesInDefinition(definition);
        }
        return summary.getEventTypesInDefinition();
    }
}
