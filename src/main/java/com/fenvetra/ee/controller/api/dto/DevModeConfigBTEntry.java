/*
 * Dev-mode config entry that adds a name, component name, entry point type and an array of node
 * entries as children to the ids it inherits from DevModeConfigEntry.
 */
package com.fenvetra.ee.controller.api.dto;

public class DevModeConfigBTEntry extends DevModeConfigEntry
{
    private static final long serialVersionUID = 1L;

    /**
     * This forms a two-level tree, since node entries hold no children of their own; the array is
     * stored by reference.
     */
    private DevModeConfigNodeEntry[] children;
    private String componentName;
    private String entryPointType;
    private String name;

    public DevModeConfigNodeEntry[] getChildren()
    {
        return children;
    }

    public void setChildren(DevModeConfigNodeEntry[] children)
    {
        this.children = children;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getEntryPointType()
    {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType)
    {
        this.entryPointType = entryPointType;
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
