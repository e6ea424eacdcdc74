/*
 * Binds all three request-context interfaces to RequestContextServiceImpl; because it is a Guice
 * @Singleton, they resolve to one shared instance per injector.
 */
package com.appdynamics.platform.services.common;

import com.google.inject.AbstractModule;

public class ThreadLocalRequestModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(RequestContextSessionService.class).to(RequestContextServiceImpl.class);
        bind(RequestContextLoginService.class).to(RequestContextServiceImpl.class);
        bind(BackgroundRequestContextSessionService.class).to(RequestContextServiceImpl.class);
    }
}
