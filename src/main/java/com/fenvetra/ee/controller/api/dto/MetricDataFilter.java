/*
 * Serializable limit and sort order for metric data results; the no-argument constructor leaves
 * maxResults at 0 and ascending false.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class MetricDataFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int maxResults;
    private boolean sortResultsAscending;

    public MetricDataFilter()
    {
    }

    /**
     * The arguments come sort flag first and limit second, the reverse of the field order; both go
     * through the setters unchecked.
     */
    public MetricDataFilter(boolean sortResultsAscending, int maxResults)
    {
        setSortResultsAscending(sortResultsAscending);
        setMaxResults(maxResults);
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }

    public boolean isSortResultsAscending()
    {
        return sortResultsAscending;
    }

    public void setSortResultsAscending(boolean sortResultsAscending)
    {
        this.sortResultsAscending = sortResultsAscending;
    }
}
