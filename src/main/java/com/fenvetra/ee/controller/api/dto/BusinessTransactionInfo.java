/*
 * Serializable, read-only description of a business transaction: its id, its name, the name of its
 * application component, and whether analytics data collection is enabled. Values can be set only
 * through the four-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class BusinessTransactionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String applicationComponentName;
    private boolean analyticsDataCollectionEnabled;

    /**
     * Leaves the id at 0, both names null and the flag false, and no setters exist to change them
     * later.
     */
    public BusinessTransactionInfo()
    {
    }

    public BusinessTransactionInfo(long id, String name, String applicationComponentName, boolean analyticsDataCollectionEnabled)
    {
        this.id = id;
        this.name = name;
        this.applicationComponentName = applicationComponentName;
        this.analyticsDataCollectionEnabled = analyticsDataCollectionEnabled;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getApplicationComponentName()
    {
        return applicationComponentName;
    }

    public boolean isAnalyticsDataCollectionEnabled()
    {
        return analyticsDataCollectionEnabled;
    }
}
