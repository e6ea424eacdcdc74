/*
 * Node.js error settings with no fields of their own; getDefaultValue returns a new instance with
 * only ErrorConfiguration's applyDefaults applied.
 */
package com.fenvetra.ee.controller.api.dto;

public class NodeJsErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static NodeJsErrorConfiguration getDefaultValue()
    {
        NodeJsErrorConfiguration config = new NodeJsErrorConfiguration();
        applyDefaults(config);
        return config;
    }
}
