package com.appdynamics.platform.apm.paging;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Abstract top level handler to process the paged data
 *
 * @param <P> The top level entity that the paged data is based off of.
 * @param <E> The enum responsible for determining which strategy to use.
 * @param <T> The data type of the paged data.
 */
public abstract class DataHandler<P, E extends Enum, T> {

    /**
     * Next link in the chain. Null means this handler is the last one and its own result is
     * returned.
     */
    private DataHandler<P,E,T> nextDataHandler;
    /**
     * Held as the base strategy type. Subclasses keep a second, narrower reference so they can
     * call their specific fetch method without a cast.
     */
    protected PageStrategy<P, E, T> strategy;

    public DataHandler(PageStrategy<P, E, T> strategy) {
        this.strategy = strategy;
    }

    @VisibleForTesting
    public PageStrategy<P, E, T> getStrategy() {
        return strategy;
    }

    /**
     * Raw type, so a handler with different type arguments can be linked without a compile error.
     */
    public void setNextHandler(DataHandler nextHandler) {
        this.nextDataHandler = nextHandler;
    }

    public DataHandler getNextHandler() {
        return this.nextDataHandler;
    }

    /**
     * Process will call upon the strategy to handle the paged data according to the specified strategy.
     *
     * @param request Request with the fields required to fetch the paged data.
     * @param pageContext Provides the ability to forward state if needed to the original caller.
     * @return A PaginatedResult detailing the paged data and pertinent information.
     * @throws ServerException
     */
    public abstract PaginatedResult<T> process(PaginatedRequest<RequestFilter<P, E>, E> request, PageContext<T> pageContext) throws ServerException;

}
