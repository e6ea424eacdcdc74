/*
 * Serves a paged listing of applications by turning a request into an ordered list of application
 * ids and then turning a page of those ids into dashboard items. setupPageStrategies fills the
 * registry handed in by the base class with one strategy object per column. Fetch strategies start
 * from every APM, WEB and MOBILE application, while the sort strategies reorder the ids an earlier
 * step left in the page context. All strategies are inner classes that share the injected services
 * and the private sort helpers at the bottom, which rank ids by name, health counts or one
 * performance figure. fetchDataByKeys then loads the applications and their performance summaries
 * for the chosen ids and keeps them tied to their request positions.
 */
package com.appdynamics.platform.apm.paging.service;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndFilterStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.IncidentSeveritySortedSet;
import com.appdynamics.platform.apm.paging.common.KeyPerformanceStatSortedSet;
import com.appdynamics.platform.apm.paging.common.PerformanceStateSummarySortedSet;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationPageMetadata;
import com.appdynamics.platform.apm.service.ApplicationPerformanceServiceImpl;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationDashboardItem;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.util.DTOTranslationUtil;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;

/**
 * Service Provider for the All Application Page.
 */

@AS3CodeGen(exclude = true)
@Singleton
public class AllApplicationsPageService extends PaginationService<List<Long>, AllApplicationsFields, Long, AllApplicationDashboardItem> {
    /**
     * Only FINE messages are logged, and each is guarded by isLoggable so its string is not built
     * when that level is off.
     */
    private final static Logger logger = Logger.getLogger("com.appdynamics.APPLICATION");

    /**
     * Field-injected services are set after the constructor runs, so the constructor and anything
     * it calls must not use them.
     */
    @Inject private IApplicationPerformanceService applicationPerformanceService;
    @Inject private IApplicationService applicationService;
    @Inject private IncidentQueryService incidentService;
    @Inject private ApplicationComponentNodeDao applicationComponentNodeDao;
    /**
     * Package-private, so tests in the same package can replace it; providePageMetadata returns it
     * and the name filter uses it to map fields to domain columns.
     */
    @Inject
    ApplicationPageMetadata applicationPageMetadata;

    /**
     * The registry is passed as a Provider, so the base class decides when one is obtained and
     * filled through setupPageStrategies.
     */
    @Inject
    public AllApplicationsPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider) {
        super(pageStrategyRegistryProvider);
    }

    /**
     * NAME gets all three strategy kinds, TYPE gets only a filter, and the eight health and KPI
     * fields get a fetch-and-sort and a sort strategy each.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
    }

    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAllStrategy(new ApplicationFetchAllStrategy());
    }

    /**
     * The six KPI fields share one strategy class but each gets its own instance; the class reads
     * the column to rank by from the sort context, so one implementation covers all six.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.NAME, new ApplicationGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.APP_OVERALL_HEALTH, new ApplicationHealthFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.AVERAGE_RESPONSE_TIME, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.CALLS, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.CALLS_PER_MINUTE, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.ERRORS, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.ERRORS_PER_MINUTE, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.ERROR_PERCENT, new ApplicationKPIFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.BT_HEALTH, new ApplicationBTHealthFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllApplicationsFields.NODE_HEALTH, new ApplicationNodeHealthFetchAndSortStrategy());
    }

    /**
     * Only NAME and TYPE can be filtered; a filter on any other field finds no strategy here.
     */
    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllApplicationsFields.NAME, new ApplicationGeneralFetchAndFilterStrategy());
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllApplicationsFields.TYPE, new ApplicationTypeFetchAndFilterStrategy());
    }

    /**
     * Each entry mirrors a fetch-and-sort entry, but these strategies reorder ids from an earlier
     * step instead of loading all applications themselves.
     */
    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.NAME, new ApplicationGeneralSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.APP_OVERALL_HEALTH, new ApplicationHealthSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.AVERAGE_RESPONSE_TIME, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.CALLS, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.CALLS_PER_MINUTE, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.ERRORS, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.ERRORS_PER_MINUTE, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.ERROR_PERCENT, new ApplicationKPISortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.BT_HEALTH, new ApplicationBTHealthSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllApplicationsFields.NODE_HEALTH, new ApplicationNodeHealthSortStrategy());
    }

    /**
     * Returns the injected metadata as it is, so every caller shares the same instance.
     */
    @Override
    public ApplicationPageMetadata providePageMetadata() {
        return applicationPageMetadata;
    }

    /**
     * Used when neither filtering nor sorting applies: the result is every APM, WEB and MOBILE id
     * in the order the service returned them, and totalCount is simply that list's size.
     */
    class ApplicationFetchAllStrategy extends FetchAllStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> fetchAllKeys(PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request, PageContext pageContext) throws ServerException {
            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = fetchAllData(request);
            result.totalCount = result.data.size();
            return result;
        }
    }

    /**
     * Shared starting point for the fetch strategies; the request is not read, so the result
     * depends only on what the application service returns for the three types.
     */
    public List<Long> fetchAllData(PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request) throws ServerException {
        // All apps from APM, WEB and MOBILE
        Application[] applications = applicationService.getApplicationsByTypes(
                ApplicationType.APM,
                ApplicationType.WEB,
                ApplicationType.MOBILE);
        // Converts the fetched Application array into its ids, keeping the array's order.
        List<Long> appIds = APersistentObject.getIdList(applications);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Fetched " + appIds.size() + " application(s)");
        }
        return appIds;
    }

    /**
     * Validates the time range before anything else, then requires a non-null id list, and throws
     * ValidationException if either check fails. Performance summaries are computed only for the
     * requested result columns over that range. The applications and their type info are loaded,
     * and then an id-to-position map lets translation tie items to the order of the requested ids.
     */
    @TransactionAttribute
    @Override
    public PaginatedResult<AllApplicationDashboardItem> fetchDataByKeys(PaginatedRequest<List<Long>, AllApplicationsFields> request) throws ServerException {

        // Must run before getTimeRangeSpecifier, which builds the window from the same start and
        // end fields.
        validateTimeRange(request);

        // A null key list is rejected; an empty list passes this check and goes on to the service
        // calls.
        if (request.requestFilter == null) {
            throw new ValidationException("Application keys are not provided for fetchDataByKeys().");
        }

        List<Long> appIds = request.requestFilter;
        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);

        List<AllApplicationsFields> resultColumns = request.resultColumns;

        // Only the columns the caller asked to display are computed, so unrequested metrics are
        // skipped for this page.
        ApplicationPerformanceSummary[] apmSummaries = applicationPerformanceService.computeApplicationPerformanceSummaries(resultColumns, appIds, trs);

        // Reads the same list as appIds, so the applications and the summaries cover the same ids.
        Application[] applications = applicationService.getApplications(request.requestFilter);
        // The call returns nothing, so whatever type info it adds is set on the objects in this
        // array, which the translation below reads.
        applicationService.setApplicationTypeInfos(applications);

        // Create an index of the appIds of the requestFilter.
        Map<Long, Integer> positionIndex = new HashMap<Long, Integer>(request.requestFilter.size());
        // Example: ids [42, 7, 19] give {42:0, 7:1, 19:2}, so item order can follow the request
        // rather than the order the applications were loaded in.
        for (int index = 0; index < appIds.size(); index++) {
            // Unboxing to long throws NullPointerException if the list holds a null id.
            long appId = appIds.get(index);
            positionIndex.put(appId, index);
        }

        // Receives the loaded applications, the position index and the summaries together and
        // builds one dashboard item list from them.
        List<AllApplicationDashboardItem> allApplicationDashboardItems = DTOTranslationUtil.translateToAllApplicationDashboardItem(applications, positionIndex, apmSummaries);

        PaginatedResult<AllApplicationDashboardItem> result = new PaginatedResult<AllApplicationDashboardItem>();
        result.data = allApplicationDashboardItems;
        // totalCount here is the number of items built for these keys, not the size of the full
        // listing.
        result.totalCount = allApplicationDashboardItems.size();

        return result;
    }

    /**
     * Loads all APM, WEB and MOBILE ids and orders them by application name; it ignores any ids an
     * earlier step may have narrowed.
     */
    class ApplicationGeneralFetchAndSortStrategy extends FetchAndSortStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> fetchAndSortKeys(PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request, PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext) throws ServerException {

            // Validation runs first because the next statements assume at least one column sort is
            // present.
            validateSortColumn(strategyContext);

            List<Long> appIds = fetchAllData(request);

            // Only the first column sort is used, and any further sorts are ignored; if the
            // context were empty, next() would throw NoSuchElementException.
            List<Long> sortedAppIds = _sortByNames(appIds, strategyContext.getContext().iterator().next().direction);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }



    }

    /**
     * Ranks every application by its own incident severity over the requested window.
     */
    class ApplicationHealthFetchAndSortStrategy extends FetchAndSortStrategy<List<Long>, AllApplicationsFields, Long> {
        @Override
        public PaginatedResult<Long> fetchAndSortKeys(PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext) throws ServerException {

            // The time range is checked before the specifier is built from it, since health
            // depends on that window.
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart,
                                                                               request.timeRangeEnd);

            List<Long> appIds = fetchAllData(request);
            List<Long> sortedAppIds = _sortApplicationHealth(appIds, timeRange, columnSort.direction);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }


    /**
     * Each criterion string must be the exact name of an ApplicationType constant, because valueOf
     * throws IllegalArgumentException for any other text, including a lower-case one. Several
     * criteria are combined as alternatives: criteria "WEB" and "MOBILE" fetch apps of either
     * type. Ids from earlier steps are not read here; the result always comes fresh from the
     * service, so this filter does not narrow an earlier key list.
     */
    class ApplicationTypeFetchAndFilterStrategy extends FetchAndFilterStrategy<List<Long>, AllApplicationsFields, Long, String> {

        @Override
        public PaginatedResult<Long> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request, PageContext<Long> context,
                FilterStrategyContext<AllApplicationsFields, String> strategyContext)
                throws ServerException {
            validateFilterCriteria(strategyContext);

            List<ApplicationType> types = new ArrayList<ApplicationType>();

            List<PageFilterCriteria<AllApplicationsFields, String>> pageFilterCriteriaList = strategyContext.getContext();
            for (PageFilterCriteria<AllApplicationsFields, String> criteria : pageFilterCriteriaList) {
                types.add(ApplicationType.valueOf(criteria.getCriteria()));
            }

            // The list is turned into an array exactly as long as the number of criteria, which is
            // what the service's varargs call takes.
            Application[] applications = applicationService.getApplicationsByTypes(types.toArray(new ApplicationType[types.size()]));
            List<Long> appIds = APersistentObject.getIdList(applications);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = appIds;
            result.totalCount = appIds.size();

            return result;
        }

    }
    /**
     * Filters by text on mapped domain columns, narrowing keys from an earlier step when there are
     * any.
     */
    class ApplicationGeneralFetchAndFilterStrategy extends FetchAndFilterStrategy<List<Long>, AllApplicationsFields, Long, String> {

        @Override
        public PaginatedResult<Long> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, FilterStrategyContext<AllApplicationsFields, String> strategyContext)
                throws ServerException {

            validateFilterCriteria(strategyContext);

            // Keys narrowed by an earlier step are filtered further. Only a null result, meaning no
            // earlier step, falls back to every application; an earlier step that matched nothing
            // keeps the result empty.
            List<Long> keys = pageContext.getProcessedData();
            if (keys == null) {
                keys = fetchAllData(request);
            }

            // The two lists stay parallel because an entry is added to both or to neither.
            // Example: criteria (NAME, "shop") and a field with no mapped column give columns
            // [name column] and queries ["shop"].
            List<DomainColumn> filteringColumns = new ArrayList<DomainColumn>();
            List<String> filterQueries = new ArrayList<String>();
            List<PageFilterCriteria<AllApplicationsFields, String>> pageFilterCriteriaList = strategyContext.getContext();
            for (PageFilterCriteria<AllApplicationsFields, String> filterCriteria : pageFilterCriteriaList) {
                AllApplicationsFields field = filterCriteria.getField();
                DomainColumn column = providePageMetadata().getMappedDomainColumn(field);
                String query = filterCriteria.getCriteria();

                // A criterion whose field has no mapped column, or whose query text is null, is
                // dropped instead of being sent to the service.
                if (column != null && query != null) {
                    filteringColumns.add(column);
                    filterQueries.add(query);
                }
            }

            // The service gets the keys along with the paired columns and queries and returns the
            // ids that match.
            List<Long> fetchedAppIds = applicationService.filterApplicationsBy(keys, filteringColumns, filterQueries);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = fetchedAppIds;
            result.totalCount = fetchedAppIds.size();

            return result;
        }

    }

    /**
     * Reorders the ids an earlier step produced by name; no time range is needed or checked, since
     * names do not depend on one.
     */
    class ApplicationGeneralSortStrategy extends SortStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> sortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {
            validateSortColumn(strategyContext);

            // There is no fallback to all applications here, so this strategy depends on an
            // earlier step having stored processed data in the context.
            List<Long> appIds = pageContext.getProcessedData();
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortByNames(appIds, columnSort.direction);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }

    }

    /**
     * Loads all APM, WEB and MOBILE ids and ranks them by the counts of performance states across
     * each application's business transactions.
     */
    class ApplicationBTHealthFetchAndSortStrategy extends FetchAndSortStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {

            // The time range is validated before the specifier below is built from it.
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = fetchAllData(request);

            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortApplicationsByBTHealth(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }
    /**
     * Loads all APM, WEB and MOBILE ids and ranks them by the severity states of each
     * application's non-historical nodes.
     */
    class ApplicationNodeHealthFetchAndSortStrategy extends FetchAndSortStrategy<List<Long>, AllApplicationsFields, Long> {
        @Override
        public PaginatedResult<Long> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {

            // The time range is validated first, since node severity is read for that window.
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = fetchAllData(request);

            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortApplicationsByNodesHealth(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }
    /**
     * Loads all APM, WEB and MOBILE ids and ranks them by the single performance figure named by
     * the sort column, such as CALLS or ERROR_PERCENT.
     */
    class ApplicationKPIFetchAndSortStrategy extends FetchAndSortStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {

            // Validation comes first because the specifier and the metric lookup both rely on a
            // valid range and sort column.
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);

            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> appIds = fetchAllData(request);
            List<Long> sortedAppIds = _sortApplicationsByPerformanceSummaries(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }

    /**
     * Same ranking as the BT-health fetch-and-sort strategy, but it reorders the ids an earlier
     * step left in the page context.
     */
    class ApplicationBTHealthSortStrategy extends SortStrategy<List<Long>, AllApplicationsFields, Long> {

        @Override
        public PaginatedResult<Long> sortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = pageContext.getProcessedData();
            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortApplicationsByBTHealth(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }

    /**
     * Same ranking as the node-health fetch-and-sort strategy, applied to the ids an earlier step
     * left in the page context.
     */
    class ApplicationNodeHealthSortStrategy extends SortStrategy<List<Long>, AllApplicationsFields, Long> {
        @Override
        public PaginatedResult<Long> sortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = pageContext.getProcessedData();
            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortApplicationsByNodesHealth(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }

    /**
     * Same ranking as the application-health fetch-and-sort strategy, applied to the ids an
     * earlier step left in the page context.
     */
    class ApplicationHealthSortStrategy extends SortStrategy<List<Long>, AllApplicationsFields, Long> {
        @Override
        public PaginatedResult<Long> sortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = pageContext.getProcessedData();
            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            List<Long> sortedAppIds = _sortApplicationHealth(appIds, timeRange, columnSort.direction);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }

    /**
     * Same KPI ranking as the fetch-and-sort variant, applied to the ids an earlier step left in
     * the page context.
     */
    class ApplicationKPISortStrategy extends SortStrategy<List<Long>, AllApplicationsFields, Long> {
        @Override
        public PaginatedResult<Long> sortKeys(
                PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> request,
                PageContext<Long> pageContext, SortStrategyContext<AllApplicationsFields> strategyContext)
                throws ServerException {
            validateTimeRange(request);
            validateSortColumn(strategyContext);

            List<Long> appIds = pageContext.getProcessedData();
            ColumnSort<AllApplicationsFields> columnSort = strategyContext.getContext().iterator().next();
            TimeRangeSpecifier timeRange = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
            List<Long> sortedAppIds = _sortApplicationsByPerformanceSummaries(appIds, timeRange, columnSort);

            PaginatedResult<Long> result = new PaginatedResult<Long>();
            result.data = sortedAppIds;
            result.totalCount = sortedAppIds.size();

            return result;
        }
    }

    /**
     * Only DESC gives descending order; ASC and even a null direction both give ascending. The
     * other helpers test direction.equals(ASC) instead, so there a null direction throws and any
     * non-ASC value means descending.
     */
    private List<Long> _sortByNames(List<Long> appIds, SortDirection sortDirection) throws ServerException {
        boolean ascendingOrder = true;
        if (sortDirection == SortDirection.DESC) {
            ascendingOrder = false;
        }

        // The name ordering itself is done by the application service, not in this class.
        List<Long> sortedAppIds = applicationService.sortAppsByNames(appIds, ascendingOrder);

        return sortedAppIds;
    }

    /**
     * Sort the applications based on the BT health
     *
     * @param appIds           applications to be sorted
     * @param timeRangeSpecifier window within which the health is to be sorted
     */
    private List<Long> _sortApplicationsByBTHealth(List<Long> appIds, TimeRangeSpecifier timeRangeSpecifier, ColumnSort<AllApplicationsFields> columnSort) throws ValidationException {
        //Sorts applications based on aggregated application performance state of the BTs
        boolean sortAscending = columnSort.direction.equals(SortDirection.ASC);
        // The sorted set receives each id with its summary and decides the ranking and the order
        // of ties; this method only supplies the direction.
        PerformanceStateSummarySortedSet perfStateSummarySortedSet = new PerformanceStateSummarySortedSet(sortAscending);
        // One health-summary call is made per application, so the work grows with the number of
        // ids.
        for (long appId : appIds) {
            PerformanceStateSummary btPerformanceStateForApp = applicationPerformanceService.getBTsHealthStateSummary(timeRangeSpecifier, appId);
            perfStateSummarySortedSet.add(appId, btPerformanceStateForApp);
        }
        return perfStateSummarySortedSet.returnSortedList();
    }

    /**
     * Sort the applications based on the node health
     */
    private List<Long> _sortApplicationsByNodesHealth(List<Long> appIds, TimeRangeSpecifier range, ColumnSort<AllApplicationsFields> columnSort) throws ValidationException {
        //Sorts applications based on aggregated Node performance health
        boolean sortAscending = columnSort.direction.equals(SortDirection.ASC);
        // Follows the same pattern as the BT ranking, but it builds each application's summary
        // from per-node severities.
        PerformanceStateSummarySortedSet perfStateSummarySortedSet = new PerformanceStateSummarySortedSet(sortAscending);
        // Node ids for all applications come from one batched lookup, done before the per-app
        // loop.
        Map<Long, Set<Long>> appIdVsNodeIdList = applicationComponentNodeDao.getAllNonHistoricalNodeIdsByAppIds(appIds);

        for (long appId : appIds) {
            // An application with no entry in the map gets null here, and
            // constructNodePerformanceStateSummary returns an empty summary for it.
            Set<Long> nodeIds = appIdVsNodeIdList.get(appId);
            // Severities are looked up per application for its nodes over the window, so there is
            // one incident query for each app.
            Map<Long, SeveritySummary> nodeIdVsHealthSummary =
                    incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
            PerformanceStateSummary performanceStateSummaryForApp = constructNodePerformanceStateSummary(nodeIds, nodeIdVsHealthSummary);
            perfStateSummarySortedSet.add(appId, performanceStateSummaryForApp);
        }
        return perfStateSummarySortedSet.returnSortedList();
    }

    /*
    counts the performance states of the given nodes; nodes without a severity summary count as NORMAL
     */
    @VisibleForTesting
    protected PerformanceStateSummary constructNodePerformanceStateSummary(Set<Long> nodeIds, Map<Long, SeveritySummary> nodeIdVsHealthSummary) {
        // Each node adds exactly one count, so the counts sum to the number of nodes. Example:
        // nodes {1, 2, 3} with a summary only for node 2 in state S give NORMAL 2 and S 1, or
        // NORMAL 3 if S is NORMAL.
        PerformanceStateSummary performanceStateSummaryForApp = new PerformanceStateSummary();
        // Null node ids give an empty summary with no counts, so the application is still ranked.
        if (nodeIds != null) {
            for (Long nodeId : nodeIds) {
                // The map must be non-null whenever nodeIds holds any entries, or this get throws
                // NullPointerException.
                SeveritySummary nodeSeveritySummary = nodeIdVsHealthSummary.get(nodeId);
                if (nodeSeveritySummary == null) {
                    performanceStateSummaryForApp.increment(PerformanceState.NORMAL);
                } else {
                    performanceStateSummaryForApp.increment(nodeSeveritySummary.getPerformanceState());
                }
            }
        }
        return performanceStateSummaryForApp;
    }

    /**
     * Sort the applications by Health condition.
     *
     * @param appIds                applications to be sorted
     * @param timeRangeSpecifier    health is to be calculated from this time range.
     * @param sortDirection         Asc or Desc
     * @return application ids sorted by their health
     * @throws ValidationException
     */
    private List<Long> _sortApplicationHealth(List<Long> appIds, TimeRangeSpecifier timeRangeSpecifier, SortDirection sortDirection) throws ValidationException {
        // retrieve the application health
        Map<Long, SeveritySummary> severitySummaryMap = incidentService.getSeverityLevelForAffectedEntities(timeRangeSpecifier.getTimeRange(),
                EntityType.APPLICATION, new HashSet<Long>(appIds));

        // create a sorted set to hold the application categorized by its health
        boolean sortAscending = sortDirection.equals(SortDirection.ASC);
        IncidentSeveritySortedSet appIdSortedSet = new IncidentSeveritySortedSet(sortAscending);
        for (Long appId : appIds) {
            SeveritySummary severitySummary = severitySummaryMap.get(appId);
            // Applications without incidents get an empty summary, so they stay in the result
            // instead of being dropped.
            if (severitySummary == null) {
                severitySummary = new SeveritySummary();
            }
            appIdSortedSet.add(appId, severitySummary);
        }

        // get the application ids sorted by their health
        return appIdSortedSet.returnSortedList();
    }


    /**
     * Sorts the application by KEY PERFORMANCE INDICATOR columns.
     *
     *
     * @param appIdsToSort                applications to be sorted
     * @param columnSort                  columns to sort and type of sorting
     * @param timeRangeSpecifier          performance stats are computed over this time range.
     * @return list of app ids sorted as per the on the KeyPerformanceIndicatorColumn specified
     * @throws ServerException
     */
    private List<Long> _sortApplicationsByPerformanceSummaries(List<Long> appIdsToSort, TimeRangeSpecifier timeRangeSpecifier, ColumnSort<AllApplicationsFields> columnSort) throws ServerException {

        // Any direction other than ASC sorts descending, and a null direction throws
        // NullPointerException here.
        boolean sortAscending = columnSort.direction.equals(SortDirection.ASC);

        KeyPerformanceStatSortedSet sortedKPI = new KeyPerformanceStatSortedSet(sortAscending);

        // The map is keyed by application id, so duplicate ids in the input collapse into one
        // entry.
        Map<Long, ApplicationPerformanceSummary>  applicationPerformanceSummaryMap=  ApplicationPerformanceServiceImpl.constructApplicationPerformanceSummaryMap(appIdsToSort) ;

        // Only the stats for the sort column are requested, so other metrics are not computed just
        // to rank.
        applicationPerformanceService.populateAppPerfSummariesWithPerfStats(Collections.singletonList(columnSort.column), applicationPerformanceSummaryMap, timeRangeSpecifier);


        // The loop walks the map's values rather than the input list, so the input order has no
        // effect and each id is added once; the sorted set alone fixes the result order.
        for (ApplicationPerformanceSummary appPerformanceSummary : applicationPerformanceSummaryMap.values()) {

            PerformanceStats appPerfStats = appPerformanceSummary.getStats();

                // Columns without a case in _getMetricValue rank with the value 0.
                float value = _getMetricValue(appPerfStats, columnSort.column);
            sortedKPI.add(appPerformanceSummary.getApplicationId(), value);

        }
        return sortedKPI.returnSortedList();
    }

    /**
     * Maps each KPI field to its figure in the stats: the average-response, call and error fields
     * read getValue() of their metric, and ERROR_PERCENT reads the percentage directly. Any other
     * field falls through, is logged at FINE and returns 0, so NAME would give 0 for every app. A
     * null field makes the switch throw NullPointerException.
     */
    private float _getMetricValue(PerformanceStats performanceStats, AllApplicationsFields sortByField) {
        switch (sortByField) {

            case AVERAGE_RESPONSE_TIME :
                return performanceStats.getAverageResponseTime().getValue();

            case CALLS_PER_MINUTE :
                return performanceStats.getCallsPerMinute().getValue();

            case CALLS:
                return performanceStats.getNumberOfCalls().getValue();

            case ERRORS_PER_MINUTE:
                return performanceStats.getErrorsPerMinute().getValue();

            case ERRORS:
                return performanceStats.getNumberOfErrors().getValue();

            case ERROR_PERCENT:
                return performanceStats.getErrorPercentage();

        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("DEBUG : All App - sortApplicationsByPerformanceSummaries  unexpected KeyPerformanceIndicatorColumn type");
        }
        return 0;
    }
}
