/*
 * Holds component relationships as an array, returned by reference and null until set. A caller
 * looping over it without a null check fails with NullPointerException on an object that was never
 * given one.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ApplicationVisualization implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ApplicationComponentRelationship[] applicationComponentRelationships;

    public ApplicationComponentRelationship[] getApplicationComponentRelationships()
    {
        return applicationComponentRelationships;
    }

    public void setApplicationComponentRelationships(ApplicationComponentRelationship[] applicationComponentRelationships)
    {
        this.applicationComponentRelationships = applicationComponentRelationships;
    }
}
