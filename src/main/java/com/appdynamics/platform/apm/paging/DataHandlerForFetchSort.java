package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Handler that will process the paged data with the shared strategy and do a sort across all the results in order to scope down the initial pool
 * to allow the user to specify how much they want processed per page(page size). This will require the FetchAndSortStrategy to be implemented.
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public class DataHandlerForFetchSort<P, E extends Enum, T> extends DataHandler<P, E, T> {
    private SortStrategyContext<E> strategyContext;
    private FetchAndSortStrategy<P, E, T> strategy;

    public DataHandlerForFetchSort(final FetchAndSortStrategy<P, E, T> strategy) {
        super(strategy);
        this.strategy = strategy;
        // Starts empty. Sort columns are applied in the order addSortContext is called.
        strategyContext = new SortStrategyContext<E>();
    }

    public void addSortContext(ColumnSort<E> columnSort) {
        strategyContext.addContext(columnSort);
    }

    @Override
    public PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException {
        PaginatedResult<T> response = strategy.fetchAndSortKeys(request, pageContext, strategyContext);

        pageContext.setProcessedData(response.data);
        pageContext.setUnprocessedData(response.data);
        // Total is the size of the fetched and sorted list. The strategy's own totalCount is
        // replaced, and the two assignments below keep context and response in agreement.
        pageContext.setTotalCount(response.data.size());
        response.totalCount = response.data.size();

        // Passing the response back if the current strategy is the last piece.
        if (getNextHandler() == null) {
            return response;
        } else {
            return getNextHandler().process(request, pageContext);
        }
    }
}
