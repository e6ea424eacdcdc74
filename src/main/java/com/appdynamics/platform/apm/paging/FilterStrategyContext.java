package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.common.filter.FilterStrategyLogicalOperator;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;

import java.util.LinkedList;
import java.util.List;

/**
 * Filter strategy context.
 *
 * @param <E> Defines the Column as enum type
 * @param <T> The data type of the content to compare to.
 */
public class FilterStrategyContext<E extends Enum, T> implements StrategyContext<PageFilterCriteria<E, T>> {

    /**
     * Insertion order is kept and duplicates are allowed. addContext always returns true.
     */
    private final List<PageFilterCriteria<E, T>> context = new LinkedList<>();
    private FilterStrategyLogicalOperator logicalOperator;

    @Override
    public boolean addContext(PageFilterCriteria<E, T> filter) {
        return context.add(filter);
    }

    @Override
    public List<PageFilterCriteria<E, T>> getContext() {
        // Returns the live list, so changes made by the caller change this context.
        return this.context;
    }

    public FilterStrategyLogicalOperator getLogicalOperator() {
        return logicalOperator;
    }

    public void setLogicalOperator(FilterStrategyLogicalOperator logicalOperator) {
        this.logicalOperator = logicalOperator;
    }

}
