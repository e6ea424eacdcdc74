package com.fenvetra.ee.rest.controller.request.spi;

/**
 * A request sent by an agent.
 */
public interface IAgentRequest
{
    String getMachineId();
}
