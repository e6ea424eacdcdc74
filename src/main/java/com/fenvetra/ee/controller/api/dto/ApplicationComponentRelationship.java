/*
 * Links two component ids as a serializable pair. Nothing orders the pair or rejects equal ids, so
 * the same link may appear as 1 and 2 or as 2 and 1.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ApplicationComponentRelationship implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long component1Id;
    private long component2Id;

    public long getComponent1Id()
    {
        return component1Id;
    }

    public void setComponent1Id(long component1Id)
    {
        this.component1Id = component1Id;
    }

    public long getComponent2Id()
    {
        return component2Id;
    }

    public void setComponent2Id(long component2Id)
    {
        this.component2Id = component2Id;
    }
}
