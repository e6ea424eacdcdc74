package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Fetch all pageable Strategy behavior
 *
 * @param <P> The top level parent
 * @param <E> The enumerated data type that defines the strategy to use for execution
 * @param <T> the type of paged data that is being requested
 */
public abstract class FetchAllStrategy<P, E extends Enum, T> implements PageStrategy<P, E, T> {
    /**
     * This is the fetch all keys strategy. This will fetch all the keys of the given object(s) as defined in the request.
     *
     * @param request     A collection of pertinent information in order to fetch paged data.
     * @param pageContext This is the page scope that can be used to forward information
     * @return A paged result with all the keys.
     * @throws ServerException
     */
    public abstract PaginatedResult<T> fetchAllKeys(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext pageContext) throws ServerException;

    /**
     * Returns a new handler on every call, so handlers built from one strategy do not share chain
     * links.
     */
    @Override
    public DataHandlerForFetchAll<P, E, T> provideDataHandler() {
        // The handler keeps a reference to this strategy, so state set on the strategy later is
        // seen by the handler.
        return new DataHandlerForFetchAll<>(this);
    }
}
