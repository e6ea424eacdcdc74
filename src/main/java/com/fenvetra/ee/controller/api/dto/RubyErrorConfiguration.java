/*
 * Adds no fields; getDefaultValue returns an instance with only the base error-configuration
 * defaults applied.
 */
package com.fenvetra.ee.controller.api.dto;

public class RubyErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static RubyErrorConfiguration getDefaultValue()
    {
        RubyErrorConfiguration config = new RubyErrorConfiguration();
        applyDefaults(config);
        return config;
    }
}
