package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

public abstract class ARuntimeMemoryStats<T extends ARuntimeMemoryStats> extends AHeirarchialStats<T>
{
    private static final long serialVersionUID = 1L;

    /**
     * The type of agent whose runtime these stats describe.
     */
    public abstract AgentType getAgentType();
}
