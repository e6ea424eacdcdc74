package com.fenvetra.ee.controller.api.dto;

import java.util.Date;

public class UserComment extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String comment;
    private String createdBy;
    private Object createdByType;
    private Date createdOn;
    private boolean tagged;

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public Object getCreatedByType()
    {
        return createdByType;
    }

    public void setCreatedByType(Object createdByType)
    {
        this.createdByType = createdByType;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
    {
        this.createdOn = createdOn;
    }

    public boolean isTagged()
    {
        return tagged;
    }

    public void setTagged(boolean tagged)
    {
        this.tagged = tagged;
    }
}
