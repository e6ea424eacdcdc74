package com.fenvetra.ee.rest.controller.request.spi;

/**
 * A request sent by an app agent, on behalf of its node.
 */
public interface IAppAgentRequest
{
    long getComponentNodeId();
}
