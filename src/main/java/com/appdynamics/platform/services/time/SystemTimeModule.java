package com.appdynamics.platform.services.time;

import com.google.inject.AbstractModule;

/**
 * A module to create a system time
 */
public class SystemTimeModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Every injected SystemTime is this one eager instance, so a single override affects all
        // of them.
        bind(SystemTime.class).asEagerSingleton();
    }
}
