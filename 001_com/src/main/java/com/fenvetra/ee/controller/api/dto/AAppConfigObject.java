package com.fenvetra.ee.controller.api.dto;

public abstract class AAppConfigObject extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private long applicationId;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }
}
