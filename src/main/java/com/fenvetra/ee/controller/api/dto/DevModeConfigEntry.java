/*
 * Serializable base for dev-mode config entries, holding an id and a component id.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class DevModeConfigEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so both ids can be null when they have not yet been assigned.
     */
    private Long componentId;
    private Long id;

    public Long getComponentId()
    {
        return componentId;
    }

    public void setComponentId(Long componentId)
    {
        this.componentId = componentId;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }
}
