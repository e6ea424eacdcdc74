/*
 * Base for a strategy that only sorts: subclasses implement sortKeys, which receives the request,
 * the PageContext and the sort columns given to this strategy, and each provideDataHandler call
 * wraps the strategy in a new DataHandlerForSort.
 */
package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * SortStrategy, handler for sorting
 *
 */
public abstract class SortStrategy<P, E extends Enum, T> implements PageStrategy<P, E, T> {

    public abstract PaginatedResult<T> sortKeys(PaginatedRequest<RequestFilter<P, E>, E> paginatedRequest,
                                                PageContext<T> pageContext,
                                                SortStrategyContext<E> sortHandlerContext) throws ServerException;

    @Override
    public DataHandlerForSort<P, E, T> provideDataHandler() {
        // StrategyCollection uses this handler only for sorts that follow filter handlers, one
        // handler per strategy class within a chain.
        return new DataHandlerForSort<P, E, T>(this);
    }

}
