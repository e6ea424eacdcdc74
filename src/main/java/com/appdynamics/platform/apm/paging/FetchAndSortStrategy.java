package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Fetch and sort Strategy behavior
 *
 * @param <P> The top level parent
 * @param <E> The enumerated data type that defines the strategy to use for execution
 * @param <T> the type of paged data that is being requested
 */
public abstract class FetchAndSortStrategy<P, E extends Enum, T> implements PageStrategy<P, E, T>  {

    /**
     * @param request            A collection of pertinent information in order to fetch paged data based off of the sorted criteria.
     * @param pageContext        This is the page scope that can be used to forward information
     * @param sortStrategyContext Ordered data as specified by the original pageable request
     * @return A paged result with a sorted set of data.
     * @throws ServerException
     */
    public abstract PaginatedResult<T> fetchAndSortKeys(PaginatedRequest<RequestFilter<P, E>, E> request,
                                                        PageContext<T> pageContext,
                                                        SortStrategyContext<E> sortStrategyContext) throws ServerException;

    @Override
    public DataHandlerForFetchSort<P, E, T> provideDataHandler() {
        return new DataHandlerForFetchSort<>(this);
    }
}
