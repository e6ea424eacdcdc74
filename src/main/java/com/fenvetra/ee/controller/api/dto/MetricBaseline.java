/*
 * Configuration for a metric baseline: whether it uses all data, whether it is the default,
 * whether it is fixed to a start and end time, how many days it spans, and which seasonality
 * applies.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import java.util.Date;

public class MetricBaseline extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;

    private boolean allData;
    private boolean defaultBaseline;
    /**
     * Nothing here ties this flag to the two fixed times: a fixed baseline can have null times,
     * and times can be set while the flag is false.
     */
    private boolean fixed;
    /**
     * No check that the end follows the start; both Dates are stored by reference, so later
     * changes to those objects show here.
     */
    private Date fixedEndTime;
    private Date fixedStartTime;
    private int numberOfDays;
    private MetricBaselineSeasonality seasonality;

    public boolean isAllData()
    {
        return allData;
    }

    public void setAllData(boolean allData)
    {
        this.allData = allData;
    }

    public boolean isDefaultBaseline()
    {
        return defaultBaseline;
    }

    public void setDefaultBaseline(boolean defaultBaseline)
    {
        this.defaultBaseline = defaultBaseline;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }

    public Date getFixedEndTime()
    {
        return fixedEndTime;
    }

    public void setFixedEndTime(Date fixedEndTime)
    {
        this.fixedEndTime = fixedEndTime;
    }

    public Date getFixedStartTime()
    {
        return fixedStartTime;
    }

    public void setFixedStartTime(Date fixedStartTime)
    {
        this.fixedStartTime = fixedStartTime;
    }

    public int getNumberOfDays()
    {
        return numberOfDays;
    }

    public void setNumberOfDays(int numberOfDays)
    {
        this.numberOfDays = numberOfDays;
    }

    public MetricBaselineSeasonality getSeasonality()
    {
        return seasonality;
    }

    public void setSeasonality(MetricBaselineSeasonality seasonality)
    {
        this.seasonality = seasonality;
    }
}
