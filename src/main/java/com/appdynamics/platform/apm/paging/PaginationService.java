/*
 * Serves one kind of paged data by turning a request into a chain of DataHandlers and returning
 * the result of the chain's head. The constructor takes a PageStrategyRegistry from the injected
 * provider and passes it at once to the subclass's setupPageStrategies, so strategies are
 * registered before any fetch runs. fetchKeys and fetchData each copy the request's column sorts
 * and filter criteria into a new StrategyCollection. They then ask it for the first DataHandler
 * and call its process with the request and a new, empty PageContext. The public static validate
 * methods throw ValidationException for missing keys, filters, sort or filter contexts, or
 * non-positive time bounds; nothing in this class calls them.
 */
package com.appdynamics.platform.apm.paging;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Contract for PageHandler ejb
 * <p/>
 * We adopted chain of responsibility pattern in our handlers setup
 *
 * @param <P> is for controller specify the filter query params class
 * @param <E> is for controller specify the column enum class
 * @param <T> is the return bean
 * @param <K> is for the keys type
 */
public abstract class PaginationService<P, E extends Enum, K, T> {
    /**
     * Set once from the provider and shared by every fetch, each of which builds its own
     * StrategyCollection over it.
     */
    private PageStrategyRegistry pageStrategyRegistry;

    protected PaginationService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider) {
        super();
        this.pageStrategyRegistry = pageStrategyRegistryProvider.get();
        // This overridable method runs from the constructor, before any subclass field
        // initializers, so an implementation should rely only on the registry argument.
        setupPageStrategies(this.pageStrategyRegistry);
    }

    //validate requestKey is not null or empty
    public static void validateRequestKey(PaginatedRequest<List<Long>, ? extends Enum> pageRequest) throws ValidationException {
        // A null key list and an empty one are rejected alike; any non-empty list passes, whatever
        // it holds.
        if (pageRequest.requestFilter == null || pageRequest.requestFilter.isEmpty()) {
            throw new ValidationException("Pagination Service: keys are empty for fetchDataByKeys()");
        }
    }

    //Validate RequestFilter
    public static void validateRequestFilter(PaginatedRequest<RequestFilter<?, ? extends Enum>, ? extends Enum> paginatedRequest) throws ValidationException {
        // Only the RequestFilter and its queryParams are checked; its filters list and the
        // request's column sorts may still be null.
        if (paginatedRequest.requestFilter == null || paginatedRequest.requestFilter.queryParams == null) {
            throw new ValidationException("RequestFilter is not expected to be null or empty");
        }
    }


    //Validate sort-column is not null or empty
    public static void validateSortColumn(SortStrategyContext pageRequest) throws ValidationException {
        // An empty SortStrategyContext otherwise means no sorting, so call this only where at
        // least one sort column is required.
        if (pageRequest.getContext() == null || pageRequest.getContext().isEmpty()) {
            throw new ValidationException("Pagination Service sort column setting is null or empty");
        }
    }

    //Validate Filter_Criteria is not null or empty
    public static void validateFilterCriteria(FilterStrategyContext filterStrategyContext) throws ValidationException {
        // Same rule as the sort check, applied to the filter criteria list.
        if (filterStrategyContext.getContext() == null || filterStrategyContext.getContext().isEmpty()) {
            throw new ValidationException("Pagination Service filter criteria setting is null or empty");
        }
    }

    //Validate start and end time-range are valid
    public static void validateTimeRange(PaginatedRequest paginatedRequest) throws ValidationException {
        // Only positivity is checked, not order: start=5 and end=3 passes, while start=0 or a
        // negative end throws.
        if (paginatedRequest.timeRangeStart <= 0 || paginatedRequest.timeRangeEnd <= 0) {
            throw new ValidationException("Pagination Service time range is invalid - " + "start:" + paginatedRequest.timeRangeStart + " end: " + paginatedRequest.timeRangeEnd);
        }
    }

    //Validate start and end time-range are valid
    public static void validateTimeRange(long start, long end) throws ValidationException {
        // Same rule as the request overload, for callers that hold the raw bounds.
        if (start <= 0 || end <= 0) {
            throw new ValidationException("Pagination Service time range is invalid - " + "start:" + start + " end: " + end);
        }
    }

    @SuppressWarnings("unchecked")
    private StrategyCollection setupFiltersAndSortFieldsToStrategyCollection(
            PaginatedRequest<RequestFilter<P, E>, E> paginatedRequest, StrategyCollection strategyCollection) {
        // Add sorts into Strategy Handlers
        List<ColumnSort<E>> sortField = paginatedRequest.columnSorts;
        // Null or empty sorts add nothing, leaving the collection's empty list, which
        // getFirstDataHandler reads as no sorting.
        if (sortField != null && !sortField.isEmpty()) {
            strategyCollection.addSortField(sortField);
        }

        // Add Filters into Strategy Handlers
        RequestFilter<P, E> requestFilter = paginatedRequest.requestFilter;

        // Filters are copied only when both the RequestFilter and its filters list are present;
        // queryParams reach the handlers only inside the request passed to process.
        if (requestFilter != null && requestFilter.filters != null) {
            List<PageFilterCriteria<E, ?>> filterCriterias = requestFilter.filters;
            strategyCollection.addFilterCriterias(filterCriterias);
        }

        // Returns the same collection it received, so the reassignment in the fetch methods keeps
        // the same object.
        return strategyCollection;
    }

    public abstract PageMetadata providePageMetadata();

    public abstract void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry);

    /**
     * Subclasses resolve full beans for an already-known key list; validateRequestKey is available
     * to reject an empty list.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public abstract PaginatedResult<T> fetchDataByKeys(PaginatedRequest<List<K>, E> pageRequest) throws ServerException;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PaginatedResult<K> fetchKeys(PaginatedRequest<RequestFilter<P, E>, E> pageRequest) throws ServerException {
        // A new collection per call keeps one request's sorts and filters apart from another's
        // while the registry is shared.
        StrategyCollection strategyCollection = new StrategyCollection(pageStrategyRegistry);
        strategyCollection = setupFiltersAndSortFieldsToStrategyCollection(pageRequest, strategyCollection);
        PageContext<K> pageContext = new PageContext<K>();

        // Throws ValidationException when a field has no registered strategy, or when a
        // fetch-filter-and-sort strategy would get more than one sort column.
        DataHandler pageStrategyHandler = strategyCollection.getFirstDataHandler();
        return pageStrategyHandler.process(pageRequest, pageContext);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PaginatedResult<T> fetchData(PaginatedRequest<RequestFilter<P, E>, E> pageRequest) throws ServerException {
        StrategyCollection strategyCollection = new StrategyCollection(pageStrategyRegistry);
        strategyCollection = setupFiltersAndSortFieldsToStrategyCollection(pageRequest, strategyCollection);
        // Same path as fetchKeys; only the context's element type differs, T beans instead of K
        // keys.
        PageContext<T> pageContext = new PageContext<T>();

        DataHandler pageStrategyHandler = strategyCollection.getFirstDataHandler();
        return pageStrategyHandler.process(pageRequest, pageContext);
    }
}
