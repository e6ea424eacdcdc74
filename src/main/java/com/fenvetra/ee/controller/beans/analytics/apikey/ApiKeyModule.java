/*
 * Guice module that makes ApiKeyManager injections resolve to DefaultApiKeyManager.
 */
package com.fenvetra.ee.controller.beans.analytics.apikey;

import com.google.inject.AbstractModule;

public class ApiKeyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApiKeyManager.class).to(DefaultApiKeyManager.class);
    }
}
