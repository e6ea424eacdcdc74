/*
 * Carries the parameters of a page dashboard request: an application id, addId, a time range
 * string, a flag for synthetic data and a cap on metric trend data points. Each field has a plain
 * getter and setter with no validation. Unset numeric fields read 0 and the flag reads false.
 */
package com.appdynamics.ui.api.eum.web.pageDashboard;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class PageDashboardQuery
{
    private long applicationId;
    private long addId;
    /**
     * Stored exactly as given; nothing here parses or checks it, so null passes through.
     */
    private String timeRangeString;
    private boolean fetchSyntheticData;
    /**
     * Defaults to 0 when the setter is never called, and any negative int is also accepted
     * unchanged.
     */
    private int    maxDataPointsForMetricTrends;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getAddId()
    {
        return addId;
    }

    public void setAddId(long addId)
    {
        this.addId = addId;
    }

    public String getTimeRangeString()
    {
        return timeRangeString;
    }

    public void setTimeRangeString(String timeRangeString)
    {
        this.timeRangeString = timeRangeString;
    }

    public boolean isFetchSyntheticData()
    {
        return fetchSyntheticData;
    }

    public void setFetchSyntheticData(boolean fetchSyntheticData)
    {
        this.fetchSyntheticData = fetchSyntheticData;
    }

    public int getMaxDataPointsForMetricTrends() {
        return maxDataPointsForMetricTrends;
    }

    public void setMaxDataPointsForMetricTrends(int maxDataPointsForMetricTrends) {
        this.maxDataPointsForMetricTrends = maxDataPointsForMetricTrends;
    }

}
