/*
 * Builds the rows of a paged table of web pages, iframes, virtual pages and Ajax requests for one
 * application by combining page metadata with rolled-up metric values. setupPageStrategies
 * registers one fetch-all strategy plus per-column filter, fetch-and-sort and sort strategies with
 * the base PaginationService, and each strategy is an inner class that calls back into the private
 * helpers. Data takes one path: fetchMetaData queries the diagnostic data manager and turns each
 * record into an EUMPageListRowData. fetchMetricData then issues a single metric query for every
 * row and metric column and copies the values back onto the same row objects. Filtering and
 * sorting run on that filled list in place, and fetchDataByKeys repeats the same enrichment for
 * rows the caller already holds.
 */
package com.appdynamics.platform.apm.paging.service;

import com.appdynamics.controller.api.eum.web.EumWebPageListMetricEntityUtil;
import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndFilterStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteriaOperator;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListFields;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListPageType;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListQueryParams;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ui.IUIManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Implements web page list table
 */
@AS3CodeGen(exclude = true)
public class EumPageListPageService extends
        PaginationService<EumPageListQueryParams, EumPageListFields, EUMPageListRowData, EUMPageListRowData> {

    /**
     * Filled by the EJB container, but the methods in this class reach the manager through
     * getApplicationDiagnosticDataManager(), which looks it up on every call instead of reading
     * this field.
     */
    @EJB
    private IApplicationDiagnosticDataManager applicationDiagnosticDataManager;

    /**
     * Hands the registry provider to the base class, which later passes a registry to
     * setupPageStrategies.
     */
    @Inject
    public EumPageListPageService(
            Provider<PageStrategyRegistry> pageStrategyRegistryProvider) {
        super(pageStrategyRegistryProvider);
    }

    /**
     * Registers the strategies for all four kinds; each helper writes to the same registry, so a
     * column registered twice for the same kind would depend on how the registry treats repeats.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndFilterStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupSortStategy(pageStrategyRegistry);
    }

    /**
     * Supplies no page metadata; the base class receives null from this service.
     */
    @Override
    public PageMetadata providePageMetadata() {
        return null;
    }

    /**
     * Enriches a page of rows the caller already has: names, internal names and types are refilled
     * from metadata only when one of the name or type columns is requested, and metric values are
     * always requested for the metric columns. The rows passed in are the rows returned, modified
     * in place.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public PaginatedResult<EUMPageListRowData> fetchDataByKeys(
            PaginatedRequest<List<EUMPageListRowData>, EumPageListFields> pageRequest) throws ServerException {

        // Stays false only when there are no rows; otherwise the first row decides.
        boolean fetchSyntheticData = false;

        // The time range is checked before the keys, so a bad range is reported even when keys are
        // missing.
        validateTimeRange(pageRequest);

        // Both a null list and an empty list are rejected here, so everything below may assume at
        // least one row.
        if (pageRequest.requestFilter == null || pageRequest.requestFilter.size() == 0) {
            throw new ValidationException("Keys are not provided for fetchDataByKeys().");
        }

        PaginatedResult<EUMPageListRowData> currentResult = new PaginatedResult<EUMPageListRowData>();

        // No copy is made: every later assignment to name, type or a metric field lands on the
        // objects in the caller's request list.
        currentResult.data = pageRequest.requestFilter;

        // One synthetic flag serves the whole batch, taken from the first key; rows with a
        // different flag are queried with the first row's setting.
        if (currentResult.data.size() > 0) {
            fetchSyntheticData = currentResult.data.get(0).synthetic;
        }

        // If page names or page types are requested, fetch meta-data for the given keys.
        if (currentResult.data.size() > 0 && (pageRequest.resultColumns.contains(EumPageListFields.PAGE_NAME)
                || pageRequest.resultColumns.contains(EumPageListFields.PAGE_ORIGINAL_NAME)
                || pageRequest.resultColumns.contains(EumPageListFields.PAGE_TYPE))) {
            // One id per key, in list order; for three keys with addIds 7, 9 and 12 the array is
            // {7, 9, 12}, which fetchMetaData uses to limit the metadata query to exactly those
            // records.
            long[] addIds = new long[currentResult.data.size()];
            for (int index = 0; index < currentResult.data.size(); ++index) {
                addIds[index] = currentResult.data.get(index).addId;
            }

            // The application id also comes from the first row, and names and types are passed as
            // null so only the id list and the synthetic flag narrow the query.
            List<EUMPageListRowData> metaDataList = fetchMetaData(currentResult.data.get(0).applicationId,
                    fetchSyntheticData, addIds, null, null);

            // Every key is compared with every metadata row by boxed equals on addId, n×m
            // comparisons; a key with no matching metadata keeps whatever name, internalName and
            // type it arrived with.
            for (EUMPageListRowData rowData : currentResult.data) {
                for (EUMPageListRowData metaData : metaDataList) {
                    if (rowData.addId.equals(metaData.addId)) {
                        rowData.name = metaData.name;
                        rowData.internalName = metaData.internalName;
                        rowData.type = metaData.type;
                    }
                }
            }
        }

        // Metric values are fetched for all rows whether or not metadata was refreshed, using the
        // request's time range and the batch's synthetic flag.
        return fetchMetricData(pageRequest.resultColumns, pageRequest.timeRangeStart, pageRequest.timeRangeEnd,
                currentResult, fetchSyntheticData);
    }

    /**
     * Looks the bean up through the global context on each call, so the instance is resolved at
     * use time rather than at construction.
     */
    public IApplicationDiagnosticDataManager getApplicationDiagnosticDataManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManager.class);
    }

    /**
     * Resolves the internal UI manager bean and returns it as the public interface;
     * fetchMetricData uses it to run the metric query.
     */
    public IUIManager getUIManagerBean() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IUIManagerInternal.class);
    }

    /**
     * Zero and every negative id count as missing; fetchMetaData calls this before building any
     * query.
     */
    public void validateApplicationId(long applicationId) throws ValidationException {
        if (applicationId <= 0) {
            throw new ValidationException("Application ID cannot be empty.");
        }
    }

    /**
     * Registers the one strategy used when no column-specific filter or sort applies; it fetches
     * metadata and metrics for every page.
     */
    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAllStrategy(new GeneralFetchAllStrategy());
    }

    /**
     * Name and type filters go to the metadata query, while the two request-count filters need
     * metric values first and so use the metric-based strategy; each registration gets its own
     * instance.
     */
    private void setupFetchAndFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Register FetchAndFilter strategy for filtering by page name
        pageStrategyRegistry.registerFetchAndFilterStrategy(EumPageListFields.PAGE_NAME,
                new MetaDataGeneralFetchAndFilterStrategy());

        // Register FetchAndFilter strategy for filtering by page type
        pageStrategyRegistry.registerFetchAndFilterStrategy(EumPageListFields.PAGE_TYPE,
                new MetaDataGeneralFetchAndFilterStrategy());

        // Register FetchAndFilter strategy for filtering by requests per minute
        pageStrategyRegistry.registerFetchAndFilterStrategy(EumPageListFields.REQUESTS_PER_MINUTE,
                new MetricDataGeneralFetchAndFilterStrategy());

        // Register FetchAndFilter strategy for filtering by total
        // end user request
        pageStrategyRegistry.registerFetchAndFilterStrategy(EumPageListFields.TOTAL_REQUESTS,
                new MetricDataGeneralFetchAndFilterStrategy());
    }

    /**
     * PAGE_TYPE, PAGE_NAME and PAGE_ORIGINAL_NAME sort on metadata fields; every other column
     * listed here sorts on a metric value filled in by fetchMetricData, so a new metric column
     * needs entries in both construct and sort switches as well as here.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.PAGE_TYPE,
                new MetaDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.PAGE_NAME,
                new MetaDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.PAGE_ORIGINAL_NAME,
                new MetaDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.TOTAL_REQUESTS,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.REQUESTS_PER_MINUTE,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.END_USER_RESPONSE_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.VISUALLY_COMPLETE_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.PAGE_COMPLETE_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.DOM_READY_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.FIRST_BYTE_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.TOTAL_JAVASCRIPT_ERRORS,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.SERVER_CONNECTION_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.RESPONSE_AVAILABLE_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.FRONT_END_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.HTML_DOWNLOAD_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.DOM_BUILDING_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.HTML_DOWNLOAD_AND_DOM_BUILDING_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.RESOURCE_FETCH_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.AJAX_RESPONSE_DOWNLOAD_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.AJAX_CALLBACK_EXECUTION_TIME,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.AJAX_REQUEST_ERRORS_PER_MINUTE,
                new MetricDataGeneralFetchAndSortStrategy());

        pageStrategyRegistry.registerFetchAndSortStrategy(EumPageListFields.OUTLIER_REQUESTS,
                new MetricDataGeneralFetchAndSortStrategy());
    }

    /**
     * Only page type and total requests get a plain sort strategy; other columns rely on the
     * fetch-and-sort registrations above.
     */
    private void setupSortStategy(PageStrategyRegistry pageStrategyRegistry) {

        // Register sort strategy for page type sort/filter
        pageStrategyRegistry.registerSortStrategy(EumPageListFields.PAGE_TYPE, new MetaDataGeneralSortStrategy());

        pageStrategyRegistry.registerSortStrategy(EumPageListFields.TOTAL_REQUESTS, new MetricDataGeneralSortStrategy());
    }


    /**
     * Fetches every page of the request's application, narrowed only by the synthetic flag and the
     * default type list.
     */
    private List<EUMPageListRowData> fetchMetaData(
            PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest)
            throws ServerException {
        return fetchMetaData(pageRequest.requestFilter.queryParams.applicationId,
                pageRequest.requestFilter.queryParams.fetchSyntheticData, null, null, null);
    }

    /**
     * Builds a diagnostic data filter from the optional ids, names and types, queries the manager
     * once and maps each record to a row. A null or empty array leaves that criterion off, so with
     * all three empty the query covers every record of the four default types for the application.
     */
    private List<EUMPageListRowData> fetchMetaData(long applicationId, boolean fetchSynetheticData,
                                           long[] addIds, String[] pageNames, String[] pageTypes) throws ServerException {
        ApplicationDiagnosticDataFilter addFilter = new ApplicationDiagnosticDataFilter();

        // Runs before the query so an id of zero or below fails with a validation error and no
        // backend call is made.
        validateApplicationId(applicationId);
        addFilter.setApplicationId(applicationId);

        // An empty array is treated like null; an empty id array therefore means all ids, not
        // none.
        if (addIds != null && addIds.length != 0) {
            addFilter.setApplicationDiagnosticDataIds(addIds);
        }

        if (pageNames != null && pageNames.length != 0) {
            addFilter.setNames(pageNames);
        }

        if (pageTypes != null && pageTypes.length != 0) {
            addFilter.setTypes(pageTypes);
        }

        // The synthetic flag replaces any requested types with base pages only, so a type filter
        // such as AJAX_REQUEST has no effect while the flag is set.
        if (fetchSynetheticData) {
            addFilter.setTypes(new String[]{ApplicationDiagnosticDataType.BASE_PAGE.toString()});
        }

        // Applied to every query regardless of the other options.
        addFilter.setExcludeMode(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);

        // Also reached when the filter strategy passes an empty type array because no type
        // criterion was given.
        if (addFilter.getTypes() == null || addFilter.getTypes().length == 0) {
            // Without a type filter, fetch data of these four types
            addFilter.setTypes(new String[]{ApplicationDiagnosticDataType.IFRAME.toString(),
                    ApplicationDiagnosticDataType.BASE_PAGE.toString(), ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(),
                    ApplicationDiagnosticDataType.AJAX_REQUEST.toString()});
        }

        // Arrays.asList gives a fixed-size view over the returned array; it is only iterated,
        // never modified.
        List<ApplicationDiagnosticData> addDataList = Arrays
                .asList(getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(addFilter));

        // A new LinkedList owned by the caller, which the filter and sort steps later replace or
        // reorder.
        LinkedList<EUMPageListRowData> pageList = new LinkedList<EUMPageListRowData>();

        for (ApplicationDiagnosticData addData : addDataList) {
            EUMPageListRowData item = new EUMPageListRowData();

            // internalName comes from the record key and type from the enum constant's name();
            // addToMetricPath_MetricViewDataMap later turns that name back into the enum with
            // valueOf, so the two must stay in step.
            item.addId = addData.getId();
            item.internalName = addData.getKey();
            item.name = addData.getName();
            item.type = addData.getDiagnosticType().name();
            // Equals the validated applicationId argument; fetchMetricData reads it from the first
            // row to scope the metric query.
            item.applicationId = addFilter.getApplicationId();
            // Stamps the query's synthetic flag on each row, so rows carry the flag that
            // fetchDataByKeys reads from its first key.
            item.synthetic = fetchSynetheticData;
            pageList.add(item);
        }

        return pageList;
    }

    /**
     * Central fetch step for the strategies: it chooses the rows, then fills metric values for the
     * requested columns. Rows come from the page context when an earlier step has already produced
     * them, otherwise from a fresh metadata query.
     */
    private PaginatedResult<EUMPageListRowData> fetchMetaAndMetricData(
            PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
            PageContext<EUMPageListRowData> pageContext) throws ServerException {
        // Non-empty processed data in the context is reused as the row set, so a chained strategy
        // works on the rows left by the previous step instead of re-querying metadata; an empty
        // list counts the same as none.
        if (pageContext != null && pageContext.getProcessedData() != null && !pageContext.getProcessedData().isEmpty()) {
            final PaginatedResult<EUMPageListRowData> paginatedResult = new PaginatedResult<EUMPageListRowData>();
            paginatedResult.data = pageContext.getProcessedData();
            return fetchMetricData(pageRequest.resultColumns, pageRequest.timeRangeStart, pageRequest.timeRangeEnd,
                    paginatedResult, pageRequest.requestFilter.queryParams.fetchSyntheticData);
        }
        else {
            // Falls back to all pages for the application when the context is null or holds no
            // rows.
            PaginatedResult<EUMPageListRowData> currentResult = new PaginatedResult<EUMPageListRowData>();
            currentResult.data = fetchMetaData(pageRequest);
            return fetchMetricData(pageRequest.resultColumns, pageRequest.timeRangeStart, pageRequest.timeRangeEnd,
                    currentResult, pageRequest.requestFilter.queryParams.fetchSyntheticData);
        }
    }

    /**
     * Builds one metric definition for a row from the entity name, the metric prefix of the row's
     * type and the row's addId, and files it under its metric path.
     * ApplicationDiagnosticDataType.valueOf throws IllegalArgumentException if rowData.type is not
     * an exact constant name.
     */
    private void addToMetricPath_MetricViewDataMap(String metricEntityName,
            Map<String, EUMMetricViewDataDefinition> metricPathToMetricViewDataDefs, EUMPageListRowData rowData, boolean fetchSyntheticData) {
        EUMMetricViewDataDefinition metricDef = EumWebPageListMetricEntityUtil.buildMetricQuery(
                metricEntityName,
                getApplicationDiagnosticDataManager().getADDPrefixForType(
                ApplicationDiagnosticDataType.valueOf(rowData.type)
                ), rowData.addId, fetchSyntheticData);
        // putIfAbsent keeps the first definition for a path, so when two columns produce the same
        // path only one definition is sent to the metric query.
        metricPathToMetricViewDataDefs.putIfAbsent(metricDef.getMetricPath(), metricDef);
    }

    /**
     * Maps each row's addId to the distinct metric definitions its requested columns need. The map
     * is built fresh for every call and only covers rows that need at least one metric.
     */
    private Map<Long, ArrayList<EUMMetricViewDataDefinition>> constructADDIdsToMetricViewDataDefsMap(
            List<EUMPageListRowData> pageListRowDatas, List<EumPageListFields> requestColumns, boolean fetchSyntheticData) {
        Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs = new HashMap<Long, ArrayList<EUMMetricViewDataDefinition>>();

        for (EUMPageListRowData rowData : pageListRowDatas) {
            // A separate path map per row, so duplicate removal happens within a row and never
            // across rows.
            Map<String, EUMMetricViewDataDefinition> metricPathToMetricViewDataDefs = new HashMap<String, EUMMetricViewDataDefinition>();

            for (EumPageListFields field : requestColumns) {
                // Metadata columns such as names and types need no metric query and are skipped.
                if (!field.isMetricField()) {
                    continue;
                } else {
                    switch (field) {
                    // Both columns read the same entity; setMetricResponseDataInResult takes the
                    // per-minute value from getValue and the total from getSum of that one
                    // definition.
                    case REQUESTS_PER_MINUTE:
                    case TOTAL_REQUESTS:
                        addToMetricPath_MetricViewDataMap("requestsPerMinute",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case END_USER_RESPONSE_TIME:
                        addToMetricPath_MetricViewDataMap("endUserResponseTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case VISUALLY_COMPLETE_TIME:
                        addToMetricPath_MetricViewDataMap("visuallyCompleteTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case PAGE_COMPLETE_TIME:
                        addToMetricPath_MetricViewDataMap("pageCompleteTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case DOM_READY_TIME:
                        addToMetricPath_MetricViewDataMap("domReadyTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case FIRST_BYTE_TIME:
                        addToMetricPath_MetricViewDataMap("firstByteTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    // As with requests, the per-minute value and the total both come from the one
                    // "totalJavascriptErrorsPerMinute" definition.
                    case TOTAL_JAVASCRIPT_ERRORS:
                    case TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE:
                        addToMetricPath_MetricViewDataMap("totalJavascriptErrorsPerMinute",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case SERVER_CONNECTION_TIME:
                        addToMetricPath_MetricViewDataMap("serverConnectionTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case RESPONSE_AVAILABLE_TIME:
                        addToMetricPath_MetricViewDataMap("responseAvailableTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case FRONT_END_TIME:
                        // This entity name is matched character for character by a case label in
                        // setMetricResponseDataInResult; a change here must be made there as well.
                        addToMetricPath_MetricViewDataMap("frontEndTIme",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case HTML_DOWNLOAD_TIME:
                        addToMetricPath_MetricViewDataMap("htmlDownloadTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case DOM_BUILDING_TIME:
                        addToMetricPath_MetricViewDataMap("domBuildingTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case HTML_DOWNLOAD_AND_DOM_BUILDING_TIME:
                        addToMetricPath_MetricViewDataMap("htmlDownloadAndDomReadyTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case RESOURCE_FETCH_TIME:
                        addToMetricPath_MetricViewDataMap("resourceFetchTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case AJAX_RESPONSE_DOWNLOAD_TIME:
                        addToMetricPath_MetricViewDataMap("ajaxResponseDownloadTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case AJAX_CALLBACK_EXECUTION_TIME:
                        addToMetricPath_MetricViewDataMap("ajaxCallbackExecutionTime",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case AJAX_REQUEST_ERRORS_PER_MINUTE:
                        addToMetricPath_MetricViewDataMap("ajaxRequestErrorsPerMinute",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    case OUTLIER_REQUESTS:
                        addToMetricPath_MetricViewDataMap("outlierRequests",
                                metricPathToMetricViewDataDefs, rowData, fetchSyntheticData);
                        break;

                    default:
                        break;
                    }
                }
            }

            // Rows with no metric definitions are left out, which lets fetchMetricData skip the
            // query when no row needs metrics.
            if (!metricPathToMetricViewDataDefs.isEmpty()) {
                addIdsToMetricViewDataDefs.put(rowData.addId, new ArrayList<EUMMetricViewDataDefinition>(
                        metricPathToMetricViewDataDefs.values()));
            }
        }

        return addIdsToMetricViewDataDefs;
    }

    /**
     * Copies the values from each definition's metric view data onto the matching row. The case
     * labels repeat the entity names from constructADDIdsToMetricViewDataDefsMap, so a name
     * missing from either switch leaves that field unset.
     */
    private List<EUMPageListRowData> setMetricResponseDataInResult(
            Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs,
            List<EUMPageListRowData> result) {

        for (EUMPageListRowData rowData : result) {
            long addId = rowData.addId;
            // Rows absent from the map keep their metric fields unchanged.
            if (addIdsToMetricViewDataDefs.containsKey(addId)) {
                ArrayList<EUMMetricViewDataDefinition> resultMetricDefs = addIdsToMetricViewDataDefs
                        .get(addId);

                for (EUMMetricViewDataDefinition metricDef : resultMetricDefs) {
                    switch (metricDef.getName()) {
                    // getValue feeds the per-minute field and getSum the total, both truncated to
                    // long by the cast.
                    case "requestsPerMinute":
                        rowData.requestPerMinute = (long) metricDef.getMetricViewData().getValue();
                        rowData.totalNumberOfEndUserRequests = (long) metricDef.getMetricViewData().getSum();
                        break;

                    case "endUserResponseTime":
                        rowData.endUserResponseTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "visuallyCompleteTime":
                        rowData.visuallyCompleteTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "pageCompleteTime":
                        rowData.pageCompleteTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "domReadyTime":
                        rowData.domReadyTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "firstByteTime":
                        rowData.firstByteTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    // Same pair pattern as requests: the value gives page views with errors per
                    // minute, the sum gives the total.
                    case "totalJavascriptErrorsPerMinute":
                        rowData.pageViewWithJavaScriptErrorPerMinute = (long) metricDef.getMetricViewData().getValue();
                        rowData.totalPageViewWithJavaScriptError = (long) metricDef.getMetricViewData().getSum();
                        break;

                    case "serverConnectionTime":
                        rowData.serverConnectionTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "responseAvailableTime":
                        rowData.responseAvailableTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    // Spelled exactly as in the builder switch so the lookup still matches.
                    case "frontEndTIme":
                        rowData.frontEndTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "htmlDownloadTime":
                        rowData.htmlDownloadTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "domBuildingTime":
                        rowData.domBuildingTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "htmlDownloadAndDomReadyTime":
                        rowData.htmlDownloadAndDomBuildingTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "resourceFetchTime":
                        rowData.resourceFetchTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "ajaxResponseDownloadTime":
                        rowData.ajaxResponseDownloadTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "ajaxCallbackExecutionTime":
                        rowData.ajaxCallBackExecutionTime = (long) metricDef.getMetricViewData().getValue();
                        break;

                    case "ajaxRequestErrorsPerMinute":
                        rowData.ajaxRequestErrorPerMinute = (long) metricDef.getMetricViewData().getValue();
                        break;

                    // Outliers also fill both fields; sorting on OUTLIER_REQUESTS uses the total.
                    case "outlierRequests":
                        rowData.outlierRequests = (long) metricDef.getMetricViewData().getValue();
                        rowData.totalOutlierRequests = (long) metricDef.getMetricViewData().getSum();
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fills metric fields on the rows of currentResult in place and returns the same object. A
     * null result or null data is rejected, an empty list comes back unchanged, and columns with
     * no metric definitions also return early, so no query is issued.
     */
    private PaginatedResult<EUMPageListRowData> fetchMetricData(List<EumPageListFields> requestColumns, long timeRangeStart,
            long timeRangeEnd, PaginatedResult<EUMPageListRowData> currentResult, boolean fetchSyntheticData)
            throws ServerException {

        if (currentResult == null || currentResult.data == null) {
            throw new ValidationException("Invalid data exception when fetching metric data");
        }

        // Nothing to query for an empty page; this also keeps the get(0) below from failing.
        if (currentResult.data.size() == 0) {
            return currentResult;
        }

        Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs = constructADDIdsToMetricViewDataDefsMap(
                currentResult.data, requestColumns, fetchSyntheticData);

            // Reached when every requested column is a metadata column, so the metric backend is
            // not called at all.
            if (addIdsToMetricViewDataDefs.isEmpty()) {
                return currentResult;
            }

            List<EUMMetricViewDataDefinition> overAllMetricDefs = new ArrayList<EUMMetricViewDataDefinition>();

            // All rows' definitions are flattened into one list so a single query serves the whole
            // page; the raw ArrayList type is needed because values() is iterated without a type
            // argument.
            for (ArrayList metricDefsByAddId : addIdsToMetricViewDataDefs.values()) {
                overAllMetricDefs.addAll(metricDefsByAddId);
            }

            // The array is sized exactly, so toArray fills it and returns the same array.
            EUMMetricViewDataDefinition[] metricDefs = new EUMMetricViewDataDefinition[overAllMetricDefs.size()];
            metricDefs = overAllMetricDefs.toArray(metricDefs);

            // One application id is used for the whole query, taken from the first row; the rows
            // are expected to share it.
            long applicationId = currentResult.data.get(0).applicationId;

            // The start and end times are turned into a range specifier; the query carries every
            // definition for the page at once.
            EUMMetricQuery metricQuery = new EUMMetricQuery(applicationId,
                    TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd), metricDefs);
            // The definitions in the array are the same objects held in the map, so whatever this
            // call sets on them is what setMetricResponseDataInResult reads back.
            getUIManagerBean().populateMetricViewDataWithRolledUpMetricsOnly(metricQuery);

            // Returns the same list, now with its metric fields set.
            currentResult.data = setMetricResponseDataInResult(addIdsToMetricViewDataDefs, currentResult.data);

        return currentResult;
    }

    /**
     * Sorts by name, type or internal name. Each sort field is applied as a full stable sort in
     * list order, so the last field in the list becomes the primary key and earlier ones only
     * break ties.
     */
    private PaginatedResult<EUMPageListRowData> sortResultsByMetaFields(PaginatedResult<EUMPageListRowData> currentResult,
            List<ColumnSort<EumPageListFields>> sortFields) {
        Comparator<EUMPageListRowData> comparator = null;

        // Example: fields [PAGE_TYPE ASC, PAGE_NAME DESC] first order the rows by type, then by
        // name descending; rows with equal names stay in type order because List.sort is stable.
        for (ColumnSort<EumPageListFields> columnSortField : sortFields) {
            EumPageListFields column = columnSortField.column;
            switch (column) {
            case PAGE_NAME:
                // Natural String order; a null name in any row makes the sort throw
                // NullPointerException.
                comparator = Comparator.comparing(record -> {
                    return record.name;
                });
                break;

            case PAGE_TYPE:
                comparator = Comparator.comparing(record -> {
                    return record.type;
                });
                break;

            case PAGE_ORIGINAL_NAME:
                comparator = Comparator.comparing(record -> {
                    return record.internalName;
                });
                break;

            default:
                break;
            }
            if (comparator != null) {
                // DESC reverses the whole comparator; any other direction value sorts ascending.
                comparator = columnSortField.direction == SortDirection.DESC ? comparator.reversed() : comparator;
                currentResult.data.sort(comparator);
            }
        }

        return currentResult;
    }

    /**
     * Same multi-pass stable sort as sortResultsByMetaFields, but over the numeric fields that
     * fetchMetricData filled, so the data must already hold metric values before this is called.
     */
    private PaginatedResult<EUMPageListRowData> sortResultsByMetricFields(PaginatedResult<EUMPageListRowData> currentResult,
            List<ColumnSort<EumPageListFields>> sortFields) {
        Comparator<EUMPageListRowData> comparator = null;

        for (ColumnSort<EumPageListFields> columnSortField : sortFields) {
            EumPageListFields column = columnSortField.column;
            switch (column) {
            case TOTAL_REQUESTS:
                // Sorts on the summed request count, while REQUESTS_PER_MINUTE below uses the
                // per-minute value from the same metric.
                comparator = Comparator.comparing(record -> {
                    return record.totalNumberOfEndUserRequests;
                });

                break;

            case REQUESTS_PER_MINUTE:
                comparator = Comparator.comparing(record -> {
                    return record.requestPerMinute;
                });

                break;

            case END_USER_RESPONSE_TIME:
                comparator = Comparator.comparing(record -> {
                    return record.endUserResponseTime;
                });
                break;

            case VISUALLY_COMPLETE_TIME:
                comparator = Comparator.comparing(record -> {
                    return record.visuallyCompleteTime;
                });

                break;

            case PAGE_COMPLETE_TIME:
                comparator = Comparator.comparing(record -> {
                    return record.pageCompleteTime;
                });

                break;

            case DOM_READY_TIME:
                comparator = Comparator.comparing(record -> {
                    return record.domReadyTime;
                });

                break;

            case FIRST_BYTE_TIME:
                comparator = Comparator.comparing(record -> {
                    return record.firstByteTime;
                });

                break;

            // The total column sorts on the summed count; the per-minute column below sorts on the
            // value.
            case TOTAL_JAVASCRIPT_ERRORS:
                comparator = Comparator.comparing(record -> {
                    return record.totalPageViewWithJavaScriptError;
                });

                break;

            case TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE:
                comparator = Comparator.comparing(record -> {
                    return record.pageViewWithJavaScriptErrorPerMinute;
                });

                break;

            case SERVER_CONNECTION_TIME:
                comparator= Comparator.comparing(record -> {
                    return record.serverConnectionTime;
                });

                break;

            case RESPONSE_AVAILABLE_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.responseAvailableTime;
                });

                break;

            case FRONT_END_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.frontEndTime;
                });

                break;

            case HTML_DOWNLOAD_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.htmlDownloadTime;
                });

                break;

            case DOM_BUILDING_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.domBuildingTime;
                });

                break;

            case HTML_DOWNLOAD_AND_DOM_BUILDING_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.htmlDownloadAndDomBuildingTime;
                });

                break;

            case RESOURCE_FETCH_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.resourceFetchTime;
                });

                break;

            case AJAX_RESPONSE_DOWNLOAD_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.ajaxResponseDownloadTime;
                });

                break;

            case AJAX_CALLBACK_EXECUTION_TIME:
                comparator =  Comparator.comparing(record -> {
                    return record.ajaxCallBackExecutionTime;
                });

                break;

            case AJAX_REQUEST_ERRORS_PER_MINUTE:
                comparator =  Comparator.comparing(record -> {
                    return record.ajaxRequestErrorPerMinute;
                });

                break;

            // Uses the summed outlier count, not the per-minute value.
            case OUTLIER_REQUESTS:
                comparator =  Comparator.comparing(record -> {
                    return record.totalOutlierRequests;
                });

                break;

            default:
                break;
            }
            if (comparator != null) {
                comparator = columnSortField.direction == SortDirection.DESC ? comparator.reversed() : comparator;
                currentResult.data.sort(comparator);
            }
        }

        return currentResult;
    }

    /**
     * Inner class so it can call the outer service's private fetch helpers; it returns all rows
     * with metadata and metrics.
     */
    class GeneralFetchAllStrategy extends
    FetchAllStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData> {

        @Override
        public PaginatedResult<EUMPageListRowData> fetchAllKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                        PageContext pageContext)
                                throws ServerException {
            return fetchMetaAndMetricData(pageRequest, pageContext);
        }
    }

    /**
     * Filters at the source: name and type criteria become arguments of the metadata query instead
     * of being applied to fetched rows. The page context is not consulted and no metric values are
     * fetched, so the returned rows hold metadata only.
     */
    class MetaDataGeneralFetchAndFilterStrategy extends
    FetchAndFilterStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData, Object> {

        @Override
        public PaginatedResult<EUMPageListRowData> fetchAndFilterKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, FilterStrategyContext<EumPageListFields, Object> strategyContext)
                        throws ServerException {
            PaginatedResult<EUMPageListRowData> currentResult = new PaginatedResult<EUMPageListRowData>();

            Set<String> pageTypes = new HashSet<String>();
            Set<String> pageNames = new HashSet<String>();

            // Criteria for other fields are ignored; several name criteria add up as a set of
            // names, and duplicates collapse in the HashSet.
            for (PageFilterCriteria<EumPageListFields, ?> filterCriteria : strategyContext.getContext()) {
                if (filterCriteria.getField() == EumPageListFields.PAGE_NAME) {
                    // A page name criterion must be a single String; anything else ends the
                    // request with a validation error.
                    if (!(filterCriteria.getCriteria() instanceof String)) {
                        throw new ValidationException("Incorrect criteria for Page Name Filter");
                    }

                    pageNames.add((String) filterCriteria.getCriteria());
                } else if (filterCriteria.getField() == EumPageListFields.PAGE_TYPE) {
                    // A page type criterion must be a List; its elements are then cast to
                    // EumPageListPageType without a check, so a wrong element type fails only when
                    // name() is called.
                    if (!(filterCriteria.getCriteria() instanceof List<?>)) {
                        throw new ValidationException("Incorrect criteria for Page Type Filter");
                    }
                    List<EumPageListPageType> pageTypeList = (List<EumPageListPageType>) filterCriteria.getCriteria();

                    for (int index = 0; index < pageTypeList.size(); ++index) {
                        // Stores the enum constant name, the same form fetchMetaData compares with
                        // record types.
                        pageTypes.add(pageTypeList.get(index).name());
                    }
                }
            }

            // Empty name or type sets become empty arrays, which fetchMetaData treats as no
            // criterion; the synthetic flag still replaces the type list.
            currentResult.data = fetchMetaData(pageRequest.requestFilter.queryParams.applicationId, pageRequest.requestFilter.queryParams.fetchSyntheticData, null, pageNames.toArray(new String[] {}),
                    pageTypes.toArray(new String[] {}));
            return currentResult;
        }
    }

    /**
     * Filters on metric values, so it first fetches metadata and metrics for every row, then keeps
     * the rows that meet every criterion.
     */
    class MetricDataGeneralFetchAndFilterStrategy extends
    FetchAndFilterStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData, Long> {

        @Override
        public PaginatedResult<EUMPageListRowData> fetchAndFilterKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, FilterStrategyContext<EumPageListFields, Long> strategyContext)
                        throws ServerException {

            // Reuses rows from the page context when present, so the filter applies to the output
            // of an earlier step.
            PaginatedResult<EUMPageListRowData> currentResult = fetchMetaAndMetricData(pageRequest, pageContext);

            if (currentResult == null) {
                throw new ValidationException("Invalid data exception in MetricDataGeneralFetchAndFilterStrategy");
            }

            List<EUMPageListRowData> filteredRowData = new LinkedList<EUMPageListRowData>();

            // Builds a new list rather than removing from the fetched one; the kept rows are the
            // same objects.
            for (EUMPageListRowData rowData : currentResult.data) {

                // Starts true, so with no criteria every row is kept.
                boolean filterCriteriaMet = true;
                for (PageFilterCriteria<EumPageListFields, Long> filterCriteria : strategyContext.getContext()) {
                    // Reset for each criterion; after the loop it holds the result of the last
                    // criterion checked, which is false only if the loop stopped early.
                    filterCriteriaMet = true;

                    // Fields other than the two request counts leave this at -1, so such a
                    // criterion compares -1 with the filter value.
                    long metricVal = -1;
                    // The criterion value is unboxed here, so a null criterion throws
                    // NullPointerException.
                    long filterVal = filterCriteria.getCriteria().longValue();
                    EumPageListFields field = filterCriteria.getField();

                    switch (field) {
                    case REQUESTS_PER_MINUTE:
                        metricVal = rowData.requestPerMinute;
                        break;

                    case TOTAL_REQUESTS:
                        metricVal = rowData.totalNumberOfEndUserRequests;
                        break;

                    default:
                        break;
                    }

                    PageFilterCriteriaOperator operator = filterCriteria.getOperator();
                    // Example: requestPerMinute 12 with GREATER_THAN 10 passes; adding LESS_THAN 5
                    // fails and drops the row. An operator not handled here leaves the criterion
                    // counted as met.
                    switch (operator) {
                    case EQUAL_TO:
                        filterCriteriaMet = metricVal == filterVal;
                        break;

                    case GREATER_THAN:
                        filterCriteriaMet = metricVal > filterVal;
                        break;

                    case GREATER_THAN_EQUAL_TO:
                        filterCriteriaMet = metricVal >= filterVal;
                        break;

                    case LESS_THAN:
                        filterCriteriaMet = metricVal < filterVal;
                        break;
                    case LESS_THAN_EQUAL_TO:
                        filterCriteriaMet = metricVal <= filterVal;
                        break;

                    default:
                        break;
                    }

                    // Stop at the first filtering criterion that is not met
                    if (!filterCriteriaMet) {
                        break;
                    }
                }

                // We keep the web page if and only if all filtering criteria
                // have been met
                if (filterCriteriaMet)
                    filteredRowData.add(rowData);
            }

            // Replaces the data with only the kept rows, in their original order.
            currentResult.data = filteredRowData;

            return currentResult;
        }
    }

    /**
     * Fetches rows with metrics, then sorts them by the metadata columns given in the sort
     * context.
     */
    class MetaDataGeneralFetchAndSortStrategy extends
    FetchAndSortStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData> {

        @Override
        public PaginatedResult<EUMPageListRowData> fetchAndSortKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, SortStrategyContext<EumPageListFields> sortStrategyContext)
                        throws ServerException {
            // A null result is treated as invalid data and stops the request.
            PaginatedResult<EUMPageListRowData> currentResult = fetchMetaAndMetricData(pageRequest, pageContext);
            if (currentResult == null) {
                throw new ValidationException("Invalid data exception in MetaDataGeneralFetchAndSortStrategy");
            }

            List<ColumnSort<EumPageListFields>> sortFields = sortStrategyContext.getContext();

            return sortResultsByMetaFields(currentResult, sortFields);
        }
    }

    /**
     * Fetches rows with metrics, then sorts them by the metric columns given in the sort context;
     * the fetch must come first because the sort keys are metric fields.
     */
    class MetricDataGeneralFetchAndSortStrategy extends
    FetchAndSortStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData> {

        @Override
        public PaginatedResult<EUMPageListRowData> fetchAndSortKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, SortStrategyContext<EumPageListFields> sortStrategyContext)
                        throws ServerException {
            PaginatedResult<EUMPageListRowData> currentResult = fetchMetaAndMetricData(pageRequest, pageContext);
            if (currentResult == null) {
                throw new ValidationException("Invalid data exception in MetricDataGeneralFetchAndSortStrategy");
            }

            List<ColumnSort<EumPageListFields>> sortFields = sortStrategyContext.getContext();

            return sortResultsByMetricFields(currentResult, sortFields);
        }
    }

    /**
     * Registered only for page type; it fetches through fetchMetaAndMetricData and sorts on
     * metadata, so reused context rows are sorted too.
     */
    class MetaDataGeneralSortStrategy extends
    SortStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData> {

        @Override
        public PaginatedResult<EUMPageListRowData> sortKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, SortStrategyContext<EumPageListFields> sortStrategyContext)
                        throws ServerException {

            PaginatedResult<EUMPageListRowData> currentResult = fetchMetaAndMetricData(pageRequest, pageContext);
            if (currentResult == null) {
                throw new ValidationException("Invalid data exception in MetaDataGeneralSortStrategy");
            }

            List<ColumnSort<EumPageListFields>> sortFields = sortStrategyContext.getContext();

            return sortResultsByMetaFields(currentResult, sortFields);
        }
    }

    /**
     * Registered only for total requests; it fetches rows and metrics the same way as the
     * fetch-and-sort strategy, then sorts on the metric fields.
     */
    class MetricDataGeneralSortStrategy extends
    SortStrategy<EumPageListQueryParams, EumPageListFields, EUMPageListRowData> {

        @Override
        public PaginatedResult<EUMPageListRowData> sortKeys(
                final PaginatedRequest<RequestFilter<EumPageListQueryParams, EumPageListFields>, EumPageListFields> pageRequest,
                PageContext<EUMPageListRowData> pageContext, SortStrategyContext<EumPageListFields> sortStrategyContext)
                        throws ServerException {

            PaginatedResult<EUMPageListRowData> currentResult = new PaginatedResult<EUMPageListRowData>();

            currentResult = fetchMetaAndMetricData(pageRequest, pageContext);
            if (currentResult == null) {
                throw new ValidationException("Invalid data exception in MetricDataGeneralSortStrategy");
            }

            List<ColumnSort<EumPageListFields>> sortFields = sortStrategyContext.getContext();

            return sortResultsByMetricFields(currentResult, sortFields);
        }
    }
}
