/*
 * Guice module that maps the Jira client interface and the Jira UI and OAuth configuration client
 * interfaces to their implementation classes.
 */
package com.appdynamics.alerting.actions.impl.integrations;

import com.appdynamics.actionaas.model.integrations.JiraClient;
import com.appdynamics.actionaas.model.integrations.JiraClientImpl;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.api.services.model.IJiraOAuthConfigClient;
import com.fenvetra.ee.controller.api.services.model.IJiraUIClient;
import com.fenvetra.ee.controller.beans.integrations.JiraOAuthConfigClient;
import com.fenvetra.ee.controller.beans.integrations.JiraUIClient;

/**
 * Binds the Jira integration: the Jira client, and the clients the Jira UI services use.
 */
public class JiraIntegrationModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is given here, so Guice creates a new instance per injection unless an
        // implementation class declares a scope itself.
        bind(JiraClient.class).to(JiraClientImpl.class);
        bind(IJiraUIClient.class).to(JiraUIClient.class);
        bind(IJiraOAuthConfigClient.class).to(JiraOAuthConfigClient.class);
    }
}
