package com.appdynamics.platform.services.common;

import com.google.inject.AbstractModule;

public class TestRequestModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Only use this from tests.  Binds the request context services to the non-threadlocal test implementation.
        bind(RequestContextLoginService.class).to(TestRequestContextServiceImpl.class);
        // All three interfaces resolve to the same @Singleton instance, so they share one
        // principal and elevation.
        bind(RequestContextSessionService.class).to(TestRequestContextServiceImpl.class);
        bind(BackgroundRequestContextSessionService.class).to(TestRequestContextServiceImpl.class);
    }
}
