package com.fenvetra.ee.agent.resolver;

/**
 * Provides the names an agent registers itself with (application, tier and node) when it names
 * itself instead of being configured.
 */
public interface ISelfServiceNameProvider
{
}
