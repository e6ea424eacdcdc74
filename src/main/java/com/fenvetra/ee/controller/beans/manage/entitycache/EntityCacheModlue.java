/*
 * Guice module binding IApplicationDiagnosticDataCache to ApplicationDiagnosticDataCache, so
 * injecting the interface yields that implementation.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.google.inject.AbstractModule;

public class EntityCacheModlue extends AbstractModule{

    @Override
    protected void configure() {
        bind(IApplicationDiagnosticDataCache.class).to(ApplicationDiagnosticDataCache.class);
    }

}
