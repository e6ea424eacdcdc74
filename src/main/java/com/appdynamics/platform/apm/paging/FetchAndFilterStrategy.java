package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.common.filter.FilterStrategyLogicalOperator;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Fetch and filter page strategy behavior. Method is the fetchAndFilterKeys which will provide the filter data
 *
 * @param <P> The top level parent
 * @param <E> The enumerated data type that defines the strategy to use for execution
 * @param <T> the type of paged data that is being requested
 * @param <F> the type of the filter criteria value
 */
public abstract class FetchAndFilterStrategy<P, E extends Enum, T, F> implements PageStrategy<P, E, T> {

    /**
     * Read only when a handler is created. Changing it later does not affect handlers already
     * built.
     */
    private FilterStrategyLogicalOperator logicalOperator;

    /**
     * This will set the handler strategy with the appropriate logic operator in order to be compliant with/without providing the filter data
     *
     * @return A handler with the specified logic operator
     */
    @Override
    public DataHandlerForFetchFilter<P, E, T, F> provideDataHandler() {
        // The handler's default filter context is replaced below with one that carries this
        // strategy's logical operator.
        DataHandlerForFetchFilter<P, E, T, F> dataHandler = new DataHandlerForFetchFilter<>(this);

        FilterStrategyContext<E, F> strategyContext = new FilterStrategyContext<>();
        strategyContext.setLogicalOperator(logicalOperator);
        dataHandler.setStrategyContext(strategyContext);

        return dataHandler;
    }

    /**
     * Will return a filtered result
     *
     * @param filterData
     * @param fetchAllData
     * @param pageContext
     * @param logicalOperator
     * @return
     */
    public PaginatedResult<T> getFilteredPageResult(Function<List<T>, List<T>> filterData,
                                                    Supplier<List<T>> fetchAllData,
                                                    PageContext<T> pageContext,
                                                    FilterStrategyLogicalOperator logicalOperator) {
        // Read before any fetch, so for OR it is the union partner from earlier handlers. For AND
        // it is the set to narrow.
        List<T> processedData = pageContext.getProcessedData();
        PaginatedResult<T> paginatedResult = new PaginatedResult<>();

        List<T> preFilterData;

        // For OR, we need to grab all the data because we're scoping down a different set of data and doing an OR on both sets.
        if (logicalOperator == FilterStrategyLogicalOperator.OR) {
            // For OR, the full pool is cached in pageContext.unprocessedData. Later OR filters in
            // the same chain reuse it instead of fetching again.
            List<T> unprocessedData = pageContext.getUnprocessedData();
            // Fetch All data only once.
            if (unprocessedData == null || unprocessedData.isEmpty()) {
                preFilterData = new ArrayList<>(fetchAllData.get());
                pageContext.setUnprocessedData(preFilterData);
            } else {
                preFilterData = unprocessedData;
            }
        } else { // Preparing the page for an AND
            // An empty processed list is treated the same as none, so a full fetch runs and the
            // total is the fetched size.
            if (processedData == null || processedData.isEmpty()) {
                preFilterData = new ArrayList<>(fetchAllData.get());
                // The total is set only on the AND path. The OR path leaves totalCount unset here,
                // and the handler derives it from unprocessedData.
                paginatedResult.totalCount = preFilterData.size();
            } else {
                // Grabbing the previous processed data, nothing happened above so it needs to be explicitly set.
                preFilterData = processedData;
                paginatedResult.totalCount = pageContext.getTotalCount();
            }
        }

        List<T> result = filterData.apply(preFilterData);

        // If we're following the additive approach, then add on the processedData from the previous strategies
        if (logicalOperator == FilterStrategyLogicalOperator.OR && processedData != null && !processedData.isEmpty()) {
            Set<T> dataSet = new HashSet<>();
            for (T id : result) {
                dataSet.add(id);
            }
            for (T id : processedData) {
                dataSet.add(id);
            }
            result = new ArrayList<>(dataSet);
        }

        paginatedResult.data = result;
        return paginatedResult;
    }

    /**
     * @param request             A collection of pertinent information in order to fetch paged data based off of the filtered criteria.
     * @param pageContext         This is the page scope that can be used to forward information
     * @param filterStrategyContext Filtered data as specified by the original pageable request
     * @return A paged result with a filtered set of data.
     * @throws ServerException
     */
    public abstract PaginatedResult<T> fetchAndFilterKeys(PaginatedRequest<RequestFilter<P, E>, E> request,
                                                          PageContext<T> pageContext,
                                                          FilterStrategyContext<E, F> filterStrategyContext) throws ServerException;

    public FilterStrategyLogicalOperator getLogicalOperator() {
        return logicalOperator;
    }

    public void setLogicalOperator(FilterStrategyLogicalOperator logicalOperator) {
        this.logicalOperator = logicalOperator;
    }
}
