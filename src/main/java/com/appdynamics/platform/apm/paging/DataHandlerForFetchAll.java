package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Fetch all implementation of the DataHandler class. This will require the FetchAllStrategy to be implemented.
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public class DataHandlerForFetchAll<P, E extends Enum, T> extends DataHandler<P, E, T> {
    /**
     * Narrower view of the same object passed to super, so fetchAllKeys can be called directly.
     */
    private FetchAllStrategy<P, E, T> strategy;

    public DataHandlerForFetchAll(final FetchAllStrategy<P, E, T> strategy) {
        super(strategy);
        this.strategy = strategy;
    }

    @Override
    public PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException {
        PaginatedResult<T> response = strategy.fetchAllKeys(request, pageContext);

        // Processed and unprocessed point at the same list. A later handler that changes one in
        // place changes both.
        pageContext.setProcessedData(response.data);
        pageContext.setUnprocessedData(response.data);
        // The count is the number of fetched items. Any totalCount the strategy set is
        // overwritten.
        pageContext.setTotalCount(response.data.size());
        response.totalCount = pageContext.getTotalCount();

        // Passing the response back if the current strategy is the last piece.
        if (getNextHandler() == null) {
            return response;
        } else {
            // When chained, the next handler's result is returned, not this one. This handler's
            // work reaches it only through pageContext.
            return getNextHandler().process(request, pageContext);
        }
    }
}
