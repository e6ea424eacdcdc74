package com.fenvetra.ee.controller.api.services.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetailsResults;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryResults;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.dto.memory.ActivityTrace;
import com.fenvetra.ee.controller.api.dto.memory.ObjectContentSummary;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMultiEntityMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.FlexInitData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

import javax.ejb.Local;

/**
 * EJB local business view: callers run in the same application and objects are passed by
 * reference, not copied, so an implementation can write into argument objects and the caller sees
 * the change.
 */
@Local
public interface IUIManager
{
    /**
     * Takes no arguments, so what it returns can depend only on state held outside the parameters.
     */
    FlexInitData getFlexInitData() throws ServerException;

    /**
     * Get flow view preference for an entity.
     *
     * @param entityDefinition given entity
     * @param permissionAware if true, we filter out components that are not permissions-ready.
     * @return preference object
     */
    UserPreference getFlowViewPreferenceForEntity(EntityDefinition entityDefinition, boolean permissionAware) throws ServerException;

    /**
     * Same inputs as getFlowViewPreferenceForEntity plus an explicit accountId; the other
     * preference methods here take no account or user argument.
     */
    UserPreference getHTMLFlowViewPreferenceForEntity(EntityDefinition entityDefinition, boolean permissionAware, long accountId) throws ServerException;

    /**
     * Changes preference to default preference.
     */
    void markPreferenceDefault(UserPreference userPreference) throws ServerException;

    /**
     * Creates an HTML Flow Map View user preference
     * @param userPreferenceKey                The type of user preference being created
     * @param entityDefinition                 The entity definition to set in the preference
     * @param viewName                         if provided, sets id-able name to view
     * @return                                 The newly created user-preference
     * @throws ServerException
     */
    UserPreference createHTMLFlowViewPreference(UserPreferenceKey userPreferenceKey,
                                                EntityDefinition entityDefinition,
                                                String viewName) throws ServerException;

    /**
     * Get the dashboard preference.
     *
     * @return preference object
     */
    UserPreference getDashboardPreference(String viewName) throws ServerException;

    /**
     * Creates an HTML dashboard preference
     * @param viewName                    The name of the dashboard view preference
     * @param globalViewName              The name of the global view
     * @param globalViewId                The ID of the global view
     * @param globalViewType              The type of the global view
     * @return                            The newly created user-preference
     * @throws ServerException
     */
    UserPreference createDashboardPreference(String viewName, String globalViewName, int globalViewId, String globalViewType) throws ServerException;

    /**
     * Takes the same four values as createDashboardPreference, with name in the place of viewName,
     * and returns the resulting preference.
     */
    UserPreference updateDashboardUserPreference(String name, String globalViewName, int globalViewId, String globalViewType) throws ServerException;

    /**
     * Looked up by viewName alone, the same key that createUserPreference and updateUserPreference
     * take.
     */
    UserPreference getUserPreference(String viewName) throws ServerException;

    /**
     * The String value can only be given here: updateUserPreference accepts just the
     * AUserPreferenceValue, so changing the string needs a new preference.
     */
    UserPreference createUserPreference(String viewName, String value, AUserPreferenceValue queryResult) throws ServerException;

    /**
     * Replaces only the AUserPreferenceValue part; the String value set at creation is not a
     * parameter.
     */
    UserPreference updateUserPreference(String viewName, AUserPreferenceValue queryResult) throws ServerException;

    /**
     * Quest state is returned as a UserPreference, so it is stored and read like the other
     * per-view preferences.
     */
    UserPreference getQuestState() throws ServerException;

    /**
     * Nothing in this signature restricts the int touch; any int reaches the implementation.
     */
    void markQuestCompleted(int touch) throws ServerException;

    /**
     * Updates the workflow.
     *
     * @return the new workflow
     */
    @AS3CodeGen(exclude=true)
    Workflow updateWorkflow(Workflow workflow) throws ServerException;

    /**
     * Both trace and summary lookups take a bare long id with no entity type, so the caller must
     * know what kind of id is expected; maxRows caps the array length.
     */
    @AS3CodeGen(exclude=true)
    ActivityTrace[] getActivityTraces(long id, TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    ObjectContentSummary[] getObjectContentSummaries(long id, TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    /**
     * All three problem lookups take versionId first; they differ in scope: labels for one entity,
     * one error id, or one error id across several entities.
     */
    ApplicationProblem[] getApplicationProblems(long versionId, EntityDefinition entityDefinition, String[] problemLabels, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    ApplicationProblem[] getApplicationProblemsForError(long versionId, long errorMessageId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    ApplicationProblem[] getApplicationProblemsForErrorAndEntities(long versionId, long errorMessageId, EntityDefinition[] entityDefinition, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * The cursor pages through results for the filter; the same filter and cursor pair is accepted
     * by eventStreamItemFilterToRequestSegmentDataFilter.
     */
    EventStreamQueryResult getEventStreamItems(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException;

    /**
     * Fetches performance summary data for a set of pages, Ajax calls and other eum entities
     * @throws ServerException
     */
    EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException;

    /**
     * Fetches a subset of performance summary data for a set of pages, Ajax calls and other eum entities
     * @param filter        specifies the time range and type of end user monitoring, e.g. mobile, desktop
     * @param columns       specifies column names of metrics, e.g. [End User Time, End User Count]
     */
    @AS3CodeGen(exclude = true)
    EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> columns) throws ServerException;

    /**
     * Fetches performance summary data for a set of mobile application country data
     * Primarily used for geolocation information
     * @throws ServerException
     */
    EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException;

    /**
     * Fetches a subset of performance summary data for a set of mobile application country data
     * @param filter        specifies the time range and type of end user monitoring, e.g. mobile, desktop
     * @param columns       specifies column names of metrics, e.g. [End User Time, End User Count]
     */
    @AS3CodeGen(exclude = true)
    EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> columns) throws ServerException;

    /**
     * Fetches performance details for a set of pages, Ajax calls and other eum entities
     * @throws ServerException
     * @deprecated use the version that takes a limit
     */
    @Deprecated
    EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException;

    /**
     * Fetches performance details for a set of pages, Ajax calls and other eum entities
     * @throws ServerException
     */
    @AS3CodeGen(exclude = true)
    EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter, int maxRows) throws ServerException;

    /**
     * Returns nothing: results are written into the query object, which works because this local
     * interface passes it by reference. Unlike populateMetricViewData, there is no per-series cap.
     */
    @AS3CodeGen(exclude = true)
    void populateMetricViewDataWithRolledUpMetricsOnly(EUMMetricQuery query) throws ServerException;

    /**
     * Fills the passed query in place, with at most maxResultCountPerSeries points per series.
     */
    @AS3CodeGen(exclude = true)
    void populateMetricViewData(EUMMetricQuery query, int maxResultCountPerSeries) throws ServerException;

    /**
     * Metric paths are resolved within the single applicationId given; causeDepth is passed
     * through as an int with no range fixed by the signature.
     */
    @AS3CodeGen(exclude = true)
    MetricData[] fetchMetricSeriesDataForTimeRangeFromMetricPaths(long applicationId, String[] metricPaths, TimeRangeSpecifier timeRange, int causeDepth) throws ServerException;

    /**
     * Multi-entity counterpart of the rolled-up-only call: results land in metricData, and there
     * is no per-series limit.
     */
    @AS3CodeGen(exclude = true)
    void populateMetricViewDataForMultiEntityMetricsWithRolledUpMetricsOnly(EUMMultiEntityMetricQuery metricData) throws ServerException;

    /**
     * Results are written into metricData in place, capped per series by maxResultCountPerSeries.
     */
    @AS3CodeGen(exclude = true)
    void populateMetricViewDataForMultiEntityMetrics(EUMMultiEntityMetricQuery metricData, int maxResultCountPerSeries) throws ServerException;

    /**
     * Fetches performance details for a set of mobile application country data
     * Primarily used for geolocation information
     * @throws ServerException
     * @deprecated use the version that takes a limit
     */
    @Deprecated
    EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException;

    /**
     * Fetches performance details for a set of mobile application country data
     * Primarily used for geolocation information
     * @param maxRows limit results
     * @throws ServerException
     */
    @AS3CodeGen(exclude = true)
    EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter, int maxRows) throws ServerException;

    /**
     * get ids of the business transactions that use this data gatherer
     * @throws ServerException
     */
    long[] getBusinessTransactionsUsingDataGatherer(long applicationId, long dsgId) throws ServerException;

    /**
     * get event counts
     * @throws ServerException
     */
    EventCounts getEventCounts(long applicationId, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Generate test business events for testing purpose
     */
    String generateTestEvents(long applicationId);

    /**
     * Accepts the IEntityDefinition interface, while the other lookups here take the concrete
     * EntityDefinition.
     */
    APersistentObject getEntityForEntityDefinition(IEntityDefinition entityDefinition) throws ServerException;

    /**
     * The id is a boxed Long, so the signature admits null. No checked exception is declared, so
     * callers need no try block.
     */
    void audit(EntityType entityType, Long id, String action, long timeRange);

    /**
     * Declares no checked exception. Takes the same filter and cursor as getEventStreamItems, and
     * adds a queryOlder flag.
     */
    RequestSegmentDataFilter eventStreamItemFilterToRequestSegmentDataFilter(EventStreamItemFilter filter, EventStreamQueryCursor cursor, boolean queryOlder);

    /**
     * Gets nodes that do not support developer mode.
     */
    long[] getNodesThatDoNotSupportDevMode(long applicationId) throws ServerException;

    /**
     * Gets application component nodes that do not support developer mode.
     */
    ApplicationComponentNode[] getApplicationComponentNodesThatDoNotSupportDevMode(long applicationId) throws ServerException;

    /**
     * Get the general Preference for the current logged in user.
     *
     * @return general user preference object
     */
    UserPreference getGeneralUserPreference() throws ServerException;

    /**
     *
     * @return general preferences
     * @throws ServerException
     */
    GeneralUserPreferences getGeneralUserPreferences() throws ServerException;

    /**
     *
     * @return created general user preference
     * @throws ServerException
     */
    UserPreference createGeneralUserPreference() throws ServerException;

    /**
     *
     * @return general preferences
     * @throws ServerException
     */
    GeneralUserPreferences setGeneralUserPreference(String name, String json) throws ServerException;

    /**
     *
     * @return general preferences
     * @throws ServerException
     */
    GeneralUserPreferences deleteGeneralUserPreference(String name) throws ServerException;

    /**
     * Sets account configuration properties
     * @throws ServerException
     */
    NameValuePair[] setAccountConfigurationProps(NameValuePair[] nameValuePairs) throws ServerException;

    /**
     * Declares no exception, so it can be used directly in a condition; only unchecked exceptions
     * can escape.
     */
    boolean isAnalyticsEnabled();

    /**
     * Sets a property for one agent type of an application, both given by name rather than by id.
     */
    void setApplicationLevelAgentProperty(String applicationName, String agentTypeString, String name,
                                          String value, String type) throws ServerException;

    /**
     * Same five arguments as setApplicationLevelAgentProperty, plus a description.
     */
    void setApplicationLevelAgentPropertyWithDescription(String applicationName, String agentTypeString, String name,
                                                         String value, String type,
                                                         String description) throws ServerException;

    /**
     * A single boolean is applied to every application id in the array.
     */
    void setAgentDisabledPropertyOnAllAgentsOfApplications(long[] applicationIds, boolean disabled) throws ServerException;
}
