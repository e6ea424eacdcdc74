/*
 * Guice module that binds RcaSessionHandler to its implementation as an eager singleton and
 * Context to the shared ContextImpl instance.
 */
package com.fenvetra.ee.controller.beans.manage.rca;

import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;

public class RcaModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RcaSessionHandler.class).to(RcaSessionHandlerImpl.class).asEagerSingleton();
        bind(Context.class).toInstance(ContextImpl.getInstance());
    }
}
