/*
 * Abstract base for configuration objects tied to one application component through its id.
 */
package com.fenvetra.ee.controller.api.dto;

public abstract class AAppComponentConfigObject extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * This is a primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long applicationComponentId;

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }
}
