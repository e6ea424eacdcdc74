package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;

import java.util.LinkedList;
import java.util.List;

public class SortStrategyContext<E extends Enum> implements StrategyContext<ColumnSort<E>> {
    /**
     * The list keeps insertion order, so column priority follows the request. getContext hands out
     * this same list rather than a copy.
     */
    private final List<ColumnSort<E>> context = new LinkedList<ColumnSort<E>>();

    public SortStrategyContext() {
    }

    /**
     * add to context
     *
     * @param columnSort
     */
    @Override
    public boolean addContext(ColumnSort<E> columnSort) {
        return context.add(columnSort);
    }

    /**
     * may return empty context
     * if context empty, means: no sorting required
     *
     * @return context
     */
    @Override
    public List<ColumnSort<E>> getContext() {
        return this.context;
    }

}
