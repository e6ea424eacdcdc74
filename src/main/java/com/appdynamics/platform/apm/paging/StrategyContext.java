package com.appdynamics.platform.apm.paging;

import java.util.List;

/**
 * An empty list from getContext means the strategy has nothing to apply, for example no sorting.
 */
public interface StrategyContext<T> {
    /**
     * Push the obj into Context
     */
    public boolean addContext(T context);

    /**
     * Get context, may return empty List
     */
    public List<T> getContext();
}
