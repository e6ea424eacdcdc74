package com.appdynamics.alerting.actions.impl.integrations;

import com.google.inject.AbstractModule;

/**
 * Binds the Jira integration.
 */
public class JiraIntegrationModule extends AbstractModule {

    @Override
    protected void configure() {
        // JiraClient: no implementation in this tree yet, so not bound here.
    }
}
