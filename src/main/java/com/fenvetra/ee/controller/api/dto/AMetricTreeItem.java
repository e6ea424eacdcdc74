package com.fenvetra.ee.controller.api.dto;

public abstract class AMetricTreeItem extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns a new item of the same kind holding this item's own fields but no children.
     */
    public abstract AMetricTreeItem shallowCopy();

    protected void shallowCopy(AMetricTreeItem copy)
    {
        copy.setId(getId());
        copy.setVersion(getVersion());
        copy.setName(name);
    }
}
