package com.appdynamics.alerting.actions.impl.integrations;

import com.appdynamics.actionaas.model.integrations.JiraClient;
import com.appdynamics.actionaas.model.integrations.JiraClientImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the Jira integration.
 */
public class JiraIntegrationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(JiraClient.class).to(JiraClientImpl.class);
    }
}
