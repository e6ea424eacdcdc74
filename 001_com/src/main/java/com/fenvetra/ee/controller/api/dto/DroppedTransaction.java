package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import java.io.Serializable;

public class DroppedTransaction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private MetricTreeRootType type;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public MetricTreeRootType getType()
    {
        return type;
    }

    public void setType(MetricTreeRootType type)
    {
        this.type = type;
    }
}
