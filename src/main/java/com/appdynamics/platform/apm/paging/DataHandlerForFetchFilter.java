package com.appdynamics.platform.apm.paging;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * Handler that will process the paged data with the shared strategy and do a filter across all the results in order to scope down the initial pool
 * to allow the user to specify how much they want processed per page(page size). Requires the FetchAndFilterStrategy
 * to be implemented.
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public class DataHandlerForFetchFilter<P, E extends Enum, T, F> extends DataHandler<P, E, T> {
    private FilterStrategyContext<E, F> strategyContext;
    private FetchAndFilterStrategy<P, E, T, F> strategy;

    public DataHandlerForFetchFilter(final FetchAndFilterStrategy<P, E, T, F> strategy) {
        super(strategy);
        this.strategy = strategy;
        // Default context. provideDataHandler replaces it to carry the logical operator, so
        // criteria added before that replacement are dropped.
        strategyContext = new FilterStrategyContext<>();
    }

    public void addFilterCriteria(PageFilterCriteria<E, F> filterCriteria) {
        strategyContext.addContext(filterCriteria);
    }

    @VisibleForTesting
    public List<PageFilterCriteria<E, F>> getFilterCriteriaList() {
        return strategyContext.getContext();
    }

    @Override
    public PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException {
        PaginatedResult<T> response = strategy.fetchAndFilterKeys(request, pageContext, strategyContext);

        // Unprocessed data is left untouched here, so a pool cached by an earlier handler stays
        // available to later OR filters.
        pageContext.setProcessedData(response.data);

        // If an earlier handler left a full pool, the total is that pool's size, for example 40
        // fetched items gives 40 even when only 5 pass the filter. Otherwise the strategy's own
        // count is used.
        if (pageContext.getUnprocessedData() != null && !pageContext.getUnprocessedData().isEmpty()) {
            pageContext.setTotalCount(pageContext.getUnprocessedData().size());
        } else {
            pageContext.setTotalCount(response.totalCount);
        }
        response.totalCount = pageContext.getTotalCount();

        // Passing the response back if the current strategy is the last piece.
        if (getNextHandler() == null) {
            return response;
        } else {
            return getNextHandler().process(request, pageContext);
        }
    }

    public FilterStrategyContext<E, F> getStrategyContext() {
        return strategyContext;
    }

    public void setStrategyContext(FilterStrategyContext<E, F> strategyContext) {
        this.strategyContext = strategyContext;
    }
}
