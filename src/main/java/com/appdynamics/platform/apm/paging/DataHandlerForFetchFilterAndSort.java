package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Handler that will process the paged data with the shared strategy and do a filter and sort across all the results in order to scope down the initial pool
 * to allow the user to specify how much they want processed per page(page size). This will require the FetchFilterAndSortStrategy to be implemented.
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public class DataHandlerForFetchFilterAndSort<P, E extends Enum, T, F> extends DataHandler<P, E, T> {

    private SortStrategyContext<E> sortStrategyContext;
    private FilterStrategyContext<E, F> filterStrategyContext;
    private FetchFilterAndSortStrategy<P, E, T, F> strategy;

    /**
     * Package-private, so outside the package this handler is obtained through
     * FetchFilterAndSortStrategy.provideDataHandler.
     */
    DataHandlerForFetchFilterAndSort(final FetchFilterAndSortStrategy<P, E, T, F> strategy) {
        super(strategy);
        this.strategy = strategy;
        sortStrategyContext = new SortStrategyContext<>();
        filterStrategyContext = new FilterStrategyContext<>();
    }

    void addSortContext(ColumnSort<E> columnSort) {
        sortStrategyContext.addContext(columnSort);
    }

    void addFilterCriteria(PageFilterCriteria<E, F> filterCriteria) {
        filterStrategyContext.addContext(filterCriteria);
    }

    @Override
    public PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException {
        // pageContext is not passed, so this strategy cannot see earlier handlers' output. The
        // result depends only on the request and the two contexts.
        PaginatedResult<T> response = strategy.fetchFilterAndSortKeys(request, sortStrategyContext, filterStrategyContext);

        // Processed and unprocessed share one list, as in the fetch-all handler.
        pageContext.setProcessedData(response.data);
        pageContext.setUnprocessedData(response.data);
        // The total is the strategy's reported count, not the list size, so it can exceed the
        // returned items. response.totalCount is left as the strategy set it.
        pageContext.setTotalCount(response.totalCount);

        if (getNextHandler() == null) {
            return response;
        } else {
            return getNextHandler().process(request, pageContext);
        }
    }

    public SortStrategyContext<E> getSortStrategyContext() {
        return sortStrategyContext;
    }

    public void setSortStrategyContext(SortStrategyContext<E> sortStrategyContext) {
        this.sortStrategyContext = sortStrategyContext;
    }

    public FilterStrategyContext<E, F> getFilterStrategyContext() {
        return filterStrategyContext;
    }

    public void setFilterStrategyContext(FilterStrategyContext<E, F> filterStrategyContext) {
        this.filterStrategyContext = filterStrategyContext;
    }
}
