package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Fetch, filter and sort Strategy behavior
 *
 * @param <P> The top level parent
 * @param <E> The enumerated data type that defines the strategy to use for execution
 * @param <T> the type of paged data that is being requested
 */
public abstract class FetchFilterAndSortStrategy<P, E extends Enum, T, F> implements PageStrategy<P, E, T> {

    /**
     * Will provide the DataHandlerForFetchFilterAndSort
     *
     * @return The handler responsible for fetching, filtering and sorting
     */
    @Override
    public DataHandlerForFetchFilterAndSort<P, E, T, F> provideDataHandler() {
        // Returns a new handler each call, with fresh, empty sort and filter contexts.
        return new DataHandlerForFetchFilterAndSort<>(this);
    }

    /**
     * Fetches the keys, filtered and sorted as given by the contexts.
     *
     * @param request
     * @param sortStrategyContext
     * @param filterStrategyContext
     */
    public abstract PaginatedResult<T> fetchFilterAndSortKeys(PaginatedRequest<RequestFilter<P, E>, E> request,
                                                              SortStrategyContext<E> sortStrategyContext,
                                                              FilterStrategyContext<E, F> filterStrategyContext) throws ServerException;
}
