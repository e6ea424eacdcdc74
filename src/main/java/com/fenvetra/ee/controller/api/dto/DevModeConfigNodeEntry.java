/*
 * Leaf dev-mode config entry with a name, component name and enabled flag on top of the inherited
 * ids; it appears as a child of DevModeConfigBTEntry.
 */
package com.fenvetra.ee.controller.api.dto;

public class DevModeConfigNodeEntry extends DevModeConfigEntry
{
    private static final long serialVersionUID = 1L;

    private String componentName;
    /**
     * Defaults to false, so a new node entry is disabled until this is set.
     */
    private boolean enabled;
    private String name;

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
