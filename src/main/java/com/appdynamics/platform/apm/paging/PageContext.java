package com.appdynamics.platform.apm.paging;

import java.util.List;

/**
 * Will be used to forward function's paging context to the caller(in addition to the paged data).
 *
 * @param <T> The paged data type.
 */
public class PageContext<T> {

    /**
     * The setters store the given lists without copying, so handlers in a chain share them.
     */
    private List<T> processedData;
    /**
     * Holds the full fetched pool that later OR filters reuse.
     */
    private List<T> unprocessedData;
    /**
     * Starts at 0 until a handler sets it.
     */
    private long totalCount;

    public List<T> getProcessedData() {
        return processedData;
    }

    public void setProcessedData(List<T> processedData) {
        this.processedData = processedData;
    }

    public List<T> getUnprocessedData() {
        return unprocessedData;
    }

    public void setUnprocessedData(List<T> unprocessedData) {
        this.unprocessedData = unprocessedData;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
