package com.fenvetra.ee.rest.controller.request.spi;

/**
 * Request keys common to all app agent requests.
 */
public class AppAgentRequestConstants
{
    public static final String COMPONENT_NODE_ID = "component-node-id";
    public static final String MACHINE_ID = "machine-id";
    public static final String TIMESTAMP = "timestamp";
}
