package com.fenvetra.ee.controller.api.dto;

import java.util.Date;

public abstract class AScopedConfigObject extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private String createdBy;
    private Date createdOn;
    private String modifiedBy;
    private Date modifiedOn;
    private boolean builtIn;

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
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

    public Date getModifiedOn()
    {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn)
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

    /**
     * The updated items, where an item that is new (id 0) but equal to an existing one takes over
     * that one's id and version, so it replaces it rather than being added beside it. A null
     * update keeps the existing items.
     */
    protected static <T extends APersistentObject> T[] merge(T[] existing, T[] updates)
    {
        if (updates == null)
        {
            return existing;
        }
        if (existing != null)
        {
            for (T update : updates)
            {
                if (update == null || update.getId() != 0L)
                {
                    continue;
                }
                for (T old : existing)
                {
                    if (old != null && old.equals(update))
                    {
                        update.setId(old.getId());
                        update.setVersion(old.getVersion());
                        break;
                    }
                }
            }
        }
        return updates;
    }
}
