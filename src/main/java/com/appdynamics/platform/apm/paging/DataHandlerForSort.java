package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collections;

/**
 * Handler that will process the paged data with the shared strategy and do a sort across all the results in order to scope down the initial pool
 * to allow the user to specify how much they want processed per page(page size). Requires the SortStrategy of the provided type to be implemented.
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public class DataHandlerForSort<P, E extends Enum, T> extends DataHandler<P, E, T> {
    /**
     * Starts empty. The strategy sees the columns in the order they were added.
     */
    private SortStrategyContext<E> strategyContext;
    private SortStrategy<P, E, T> strategy;

    public DataHandlerForSort(final SortStrategy<P, E, T> strategy) {
        super(strategy);
        this.strategy = strategy;
        strategyContext = new SortStrategyContext<>();
    }

    public void addSortContext(ColumnSort<E> columnSort) {
        strategyContext.addContext(columnSort);
    }

    @Override
    public PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException {
        // No data, nothing to sort.
        if (pageContext.getProcessedData() == null || pageContext.getProcessedData().isEmpty()) {
            PaginatedResult<T> result = new PaginatedResult<>();
            result.data = Collections.emptyList();
            result.totalCount = pageContext.getTotalCount();
            return result;
        }

        // The strategy receives the earlier handlers' output through pageContext and sorts it
        // rather than fetching.
        PaginatedResult<T> response = strategy.sortKeys(request, pageContext, strategyContext);

        // Only the processed list is replaced. The unprocessed pool and the total count from
        // earlier handlers carry through unchanged.
        pageContext.setProcessedData(response.data);
        response.totalCount = pageContext.getTotalCount();

        // Passing the response back if the current strategy is the last piece.
        if (getNextHandler() == null) {
            return response;
        } else {
            return getNextHandler().process(request, pageContext);
        }
    }
}
