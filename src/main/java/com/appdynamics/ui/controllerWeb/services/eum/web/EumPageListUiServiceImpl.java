/*
 * Builds the page list of a browser application from page performance summaries, which rows
 * fetches on each call and toRow turns into rows. getKeysAndMetaData filters rows by the search
 * filters and hands them to sortAndPage. getData refills rows the caller already holds, fetching
 * once per application. getEumTopPageList filters by type and load, then sorts by one metric with
 * the highest first. The static FIELDS map ties each list column to the row value used for both
 * searching and sorting, and nothing is cached between calls.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.controller.api.eum.web.EumPageListFilter;
import com.appdynamics.ui.api.eum.web.EumPageListUiService;
import com.appdynamics.ui.api.eum.web.EumTopPagesQuery;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.SearchFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The pages (and Ajax requests, iframes, virtual pages) of a browser application with their
 * performance over a time range, from the page performance summaries of the application's
 * diagnostic data: as a filtered, sorted and paged list, rows filled in by page, and the pages with
 * the highest value of one metric.
 */
public class EumPageListUiServiceImpl extends AUiService implements EumPageListUiService {

    /**
     * Maps each column to its row value: matches reads the value as text, and comparator compares
     * it in natural order, so all values of one column must be comparable with each other.
     */
    private static final Map<EumPageListFields, Function<EUMPageListRowData, Comparable<?>>> FIELDS =
            new EnumMap<>(EumPageListFields.class);

    static {
        FIELDS.put(EumPageListFields.PAGE_TYPE, row -> row.type);
        FIELDS.put(EumPageListFields.PAGE_NAME, row -> row.name);
        FIELDS.put(EumPageListFields.PAGE_ORIGINAL_NAME, row -> row.internalName);
        FIELDS.put(EumPageListFields.TOTAL_REQUESTS, row -> row.totalNumberOfEndUserRequests);
        FIELDS.put(EumPageListFields.REQUESTS_PER_MINUTE, row -> row.requestPerMinute);
        FIELDS.put(EumPageListFields.END_USER_RESPONSE_TIME, row -> row.endUserResponseTime);
        FIELDS.put(EumPageListFields.VISUALLY_COMPLETE_TIME, row -> row.visuallyCompleteTime);
        FIELDS.put(EumPageListFields.PAGE_COMPLETE_TIME, row -> row.pageCompleteTime);
        FIELDS.put(EumPageListFields.DOM_READY_TIME, row -> row.domReadyTime);
        FIELDS.put(EumPageListFields.FIRST_BYTE_TIME, row -> row.firstByteTime);
        FIELDS.put(EumPageListFields.TOTAL_JAVASCRIPT_ERRORS, row -> row.totalPageViewWithJavaScriptError);
        FIELDS.put(EumPageListFields.TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE, row -> row.pageViewWithJavaScriptErrorPerMinute);
        FIELDS.put(EumPageListFields.SERVER_CONNECTION_TIME, row -> row.serverConnectionTime);
        FIELDS.put(EumPageListFields.RESPONSE_AVAILABLE_TIME, row -> row.responseAvailableTime);
        FIELDS.put(EumPageListFields.FRONT_END_TIME, row -> row.frontEndTime);
        FIELDS.put(EumPageListFields.HTML_DOWNLOAD_TIME, row -> row.htmlDownloadTime);
        FIELDS.put(EumPageListFields.DOM_BUILDING_TIME, row -> row.domBuildingTime);
        FIELDS.put(EumPageListFields.HTML_DOWNLOAD_AND_DOM_BUILDING_TIME, row -> row.htmlDownloadAndDomBuildingTime);
        FIELDS.put(EumPageListFields.RESOURCE_FETCH_TIME, row -> row.resourceFetchTime);
        FIELDS.put(EumPageListFields.AJAX_RESPONSE_DOWNLOAD_TIME, row -> row.ajaxResponseDownloadTime);
        FIELDS.put(EumPageListFields.AJAX_CALLBACK_EXECUTION_TIME, row -> row.ajaxCallBackExecutionTime);
        FIELDS.put(EumPageListFields.AJAX_REQUEST_ERRORS_PER_MINUTE, row -> row.ajaxRequestErrorPerMinute);
        FIELDS.put(EumPageListFields.OUTLIER_REQUESTS, row -> row.outlierRequests);
    }

    /**
     * The pages of the application of the filter matching the search filters (a column's text
     * containing the query, ignoring case), sorted by the column sorts, the page of offset and
     * limit.
     */
    @Override
    public PaginatedResult<EUMPageListRowData> getKeysAndMetaData(PaginatedRequest<EumPageListFilter, EumPageListFields> pagedKeysRequest)
            throws ServerException {
        EumPageListFilter filter = pagedKeysRequest.requestFilter;
        // Without a filter there is no application to read.
        if (filter == null) {
            throw new ServerException("No application given");
        }
        List<EUMPageListRowData> rows = new ArrayList<>();
        for (EUMPageListRowData row : rows(filter.applicationId, filter.fetchSyntheticData, pagedKeysRequest.timeRangeStart,
                pagedKeysRequest.timeRangeEnd)) {
            // A row is kept only when every search filter finds its query.
            if (matches(row, pagedKeysRequest.searchFilters)) {
                rows.add(row);
            }
        }
        return sortAndPage(rows, pagedKeysRequest.columnSorts, pagedKeysRequest.offset, pagedKeysRequest.limit);
    }

    /**
     * The rows the caller holds, filled with the data of their pages (found by application and
     * page id) in the time range; rows whose page has no data stay as they are.
     */
    @Override
    public PaginatedResult<EUMPageListRowData> getData(PaginatedRequest<List<EUMPageListRowData>, EumPageListFields> pagedDataRequest)
            throws ServerException {
        // A null list of held rows counts as empty.
        List<EUMPageListRowData> held = pagedDataRequest.requestFilter == null ? new ArrayList<EUMPageListRowData>()
                : pagedDataRequest.requestFilter;
        // Rows per application, keyed by page id, so each application is fetched once however many
        // held rows name it.
        Map<Long, Map<Long, EUMPageListRowData>> byApplication = new HashMap<>();
        List<EUMPageListRowData> filled = new ArrayList<>();
        for (EUMPageListRowData row : held) {
            // A row missing either id can't be looked up, so it is passed on unchanged.
            if (row.applicationId == null || row.addId == null) {
                filled.add(row);
                continue;
            }
            Map<Long, EUMPageListRowData> pages = byApplication.get(row.applicationId);
            if (pages == null) {
                pages = new HashMap<>();
                // The synthetic flag of the first row met for an application decides whether that
                // application's fetch includes synthetic data.
                for (EUMPageListRowData page : rows(row.applicationId, row.synthetic, pagedDataRequest.timeRangeStart,
                        pagedDataRequest.timeRangeEnd)) {
                    pages.put(page.addId, page);
                }
                byApplication.put(row.applicationId, pages);
            }
            EUMPageListRowData page = pages.get(row.addId);
            // A page with fresh data replaces the held row; otherwise the held row is kept.
            filled.add(page == null ? row : page);
        }
        return sortAndPage(filled, pagedDataRequest.columnSorts, pagedDataRequest.offset, pagedDataRequest.limit);
    }

    /**
     * The pages of the given types (all types when none is given) by the value of the metric named
     * (a page list field, END_USER_RESPONSE_TIME when none is named), the highest first; pages
     * without requests are left out unless asked for.
     */
    @Override
    public List<EUMPageListRowData> getEumTopPageList(EumTopPagesQuery query) throws ServerException {
        // An unknown metric name makes valueOf throw IllegalArgumentException.
        EumPageListFields field = query.metricName == null || query.metricName.isEmpty() ? EumPageListFields.END_USER_RESPONSE_TIME
                : EumPageListFields.valueOf(query.metricName);
        // A null or empty type list accepts every type.
        List<String> types = query.pageTypes == null ? null : Arrays.asList(query.pageTypes);
        List<EUMPageListRowData> pages = new ArrayList<>();
        for (EUMPageListRowData row : rows(query.applicationId, false, query.timeRangeStart, query.timeRangeEnd)) {
            // A page counts as loaded only when its request total is above 0; a null total counts
            // as not loaded.
            boolean loaded = row.totalNumberOfEndUserRequests != null && row.totalNumberOfEndUserRequests > 0;
            if ((types == null || types.isEmpty() || types.contains(row.type)) && (loaded || query.includePagesWithoutLoad)) {
                pages.add(row);
            }
        }
        // Reversing the nulls-first comparator puts the highest values first and nulls last.
        // Example: response times 300, null and 120 sort as 300, 120, null.
        pages.sort(comparator(field).reversed());
        return pages;
    }

    private List<EUMPageListRowData> rows(long applicationId, boolean fetchSyntheticData, long timeRangeStart, long timeRangeEnd)
            throws ServerException {
        PagePerformanceSummary[] summaries = getUIServiceLocator().getApplicationDiagnosticDataManager()
                .getPagePerformanceSummariesAndPercentileInfo(applicationId, new TimeRangeSpecifier(timeRangeStart, timeRangeEnd),
                        fetchSyntheticData, ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED).getPagePerformanceSummaries();
        // A null summary array gives an empty list. Each row is stamped with its application id,
        // which getData needs to look the page up again.
        List<EUMPageListRowData> rows = new ArrayList<>();
        if (summaries != null) {
            for (PagePerformanceSummary summary : summaries) {
                EUMPageListRowData row = toRow(summary);
                row.applicationId = applicationId;
                rows.add(row);
            }
        }
        return rows;
    }

    private EUMPageListRowData toRow(PagePerformanceSummary summary) {
        EUMPageListRowData item = new EUMPageListRowData();
        item.addId = summary.getAddId();
        item.name = summary.getName();
        item.internalName = summary.getInternalName();
        // The type is kept as the enum's name, the form that getEumTopPageList's type list is
        // compared with.
        item.type = summary.getType() == null ? null : summary.getType().name();
        item.requestPerMinute = getMetricValue(summary.getRequestsPerMinute());
        item.totalNumberOfEndUserRequests = getMetricValue(summary.getTotalRequests());
        item.endUserResponseTime = getMetricValue(summary.getResponseTime());
        item.domReadyTime = getMetricValue(summary.getPageReadyTime());
        item.frontEndTime = getMetricValue(summary.getFrontEndTime());
        item.resourceFetchTime = getMetricValue(summary.getPageRenderTime());
        item.htmlDownloadAndDomBuildingTime = getMetricValue(summary.getDocumentReadyTime());
        item.htmlDownloadTime = getMetricValue(summary.getPageDownloadTime());
        item.ajaxResponseDownloadTime = getMetricValue(summary.getAjaxResponseDownloadTime());
        item.domBuildingTime = getMetricValue(summary.getDocumentProcessingTime());
        item.ajaxCallBackExecutionTime = getMetricValue(summary.getAjaxCallbackExecutionTime());
        item.firstByteTime = getMetricValue(summary.getFirstByteTime());
        item.outlierRequests = getMetricValue(summary.getOutlierRequests());
        item.totalOutlierRequests = getMetricValue(summary.getTotalOutlierRequests());
        item.responseAvailableTime = getMetricValue(summary.getResponseAvailableTime());
        item.serverConnectionTime = getMetricValue(summary.getServerConnectionTime());
        item.totalPageViewWithJavaScriptError = getMetricValue(summary.getTotalNumErrors());
        item.pageViewWithJavaScriptErrorPerMinute = getMetricValue(summary.getErrorsPerMinute());
        item.ajaxRequestErrorPerMinute = getMetricValue(summary.getAjaxRequestErrors());
        item.synthetic = summary.isSynthetic();
        return item;
    }

    private static boolean matches(EUMPageListRowData row, List<SearchFilter<EumPageListFields>> searchFilters) {
        if (searchFilters == null) {
            return true;
        }
        for (SearchFilter<EumPageListFields> searchFilter : searchFilters) {
            // A filter with no query or no columns is skipped, so it matches every row.
            if (searchFilter.query == null || searchFilter.query.isEmpty() || searchFilter.columns == null) {
                continue;
            }
            boolean found = false;
            // Within one filter, any column may hold the query; across filters, all must match.
            // Example: the query "cart" on columns name and type matches a row named Checkout
            // Cart, because both sides are lower-cased.
            for (EumPageListFields column : searchFilter.columns) {
                Object value = FIELDS.get(column).apply(row);
                if (value != null && value.toString().toLowerCase().contains(searchFilter.query.toLowerCase())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<EUMPageListRowData> comparator(EumPageListFields field) {
        Function<EUMPageListRowData, Comparable<?>> value = FIELDS.get(field);
        // The raw cast lets values of every column type share one comparator; nulls sort before
        // all values.
        return Comparator.comparing(row -> (Comparable) value.apply(row), Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    private static PaginatedResult<EUMPageListRowData> sortAndPage(List<EUMPageListRowData> rows,
            List<ColumnSort<EumPageListFields>> columnSorts, int offset, int limit) {
        // Sorts apply in list order: the first is the main key and later ones break ties; a sort
        // with no column is skipped.
        if (columnSorts != null) {
            Comparator<EUMPageListRowData> sort = null;
            for (ColumnSort<EumPageListFields> columnSort : columnSorts) {
                if (columnSort.column == null) {
                    continue;
                }
                Comparator<EUMPageListRowData> next = comparator(columnSort.column);
                if (columnSort.direction == SortDirection.DESC) {
                    next = next.reversed();
                }
                sort = sort == null ? next : sort.thenComparing(next);
            }
            if (sort != null) {
                // Rows are sorted in place; with no usable sort they keep their order.
                rows.sort(sort);
            }
        }
        // The offset is clamped to 0 through size, and a limit of 0 or less takes all rows from
        // the offset. Example: 25 rows, offset 20 and limit 10 give rows 20 to 24 and a total
        // count of 25.
        int from = Math.max(0, Math.min(offset, rows.size()));
        int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        PaginatedResult<EUMPageListRowData> result = new PaginatedResult<>(new ArrayList<>(rows.subList(from, to)));
        // The total is the count before paging, so the caller knows how many rows remain.
        result.totalCount = rows.size();
        return result;
    }
}
