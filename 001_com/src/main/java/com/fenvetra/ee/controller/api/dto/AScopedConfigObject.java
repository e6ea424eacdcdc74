package com.fenvetra.ee.controller.api.dto;

public abstract class AScopedConfigObject extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String createdBy;
    private long createdOn;
    private String modifiedBy;
    private long modifiedOn;
    private boolean builtIn;

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public long getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(long createdOn)
    {
        this.createdOn = createdOn;
    }

    public String getModifiedBy()
    {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }

    public long getModifiedOn()
    {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn)
    {
        this.modifiedOn = modifiedOn;
    }

    public boolean isBuiltIn()
    {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn)
    {
        this.builtIn = builtIn;
    }
}
