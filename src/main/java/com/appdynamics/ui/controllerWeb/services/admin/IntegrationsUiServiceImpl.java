/*
 * Manages two separate parts of account setup. The Jira OAuth configuration goes through an
 * IJiraOAuthConfigClient taken from the Guice injector on each call. Account configuration
 * properties go through the account configuration manager from the service locator. An update to
 * the Jira configuration creates it when none exists yet.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.api.platform.admin.IntegrationsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IJiraOAuthConfigClient;

/**
 * The Jira OAuth configuration and the configuration properties of the current account.
 */
public class IntegrationsUiServiceImpl extends AUiService implements IntegrationsUiService {

    @Override
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
        return getJiraOAuthConfigClient().getJiraOAuthConfig();
    }

    /**
     * The account has one configuration: it is made on the first update.
     */
    @Override
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig config) throws ServerException {
        IJiraOAuthConfigClient client = getJiraOAuthConfigClient();
        // Every update costs one extra read, and a null result from it is taken to mean no
        // configuration exists, so create is called instead of update.
        if (client.getJiraOAuthConfig() == null) {
            return client.createJiraOAuthConfig(config);
        }
        return client.updateJiraOAuthConfig(config);
    }

    @Override
    public void deleteJiraOAuthConfig() throws ServerException {
        getJiraOAuthConfigClient().deleteJiraOAuthConfig();
    }

    @Override
    public NameValuePair[] getAccountConfigurationProperties() throws ServerException {
        return getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
    }

    @Override
    public NameValuePair[] setAccountConfigurationProperties(NameValuePair[] configProps) throws ServerException {
        // Setting properties calls the manager's createConfigurationProperties and returns
        // whatever array it answers.
        return getUIServiceLocator().getAccountConfigurationManager().createConfigurationProperties(configProps);
    }

    private IJiraOAuthConfigClient getJiraOAuthConfigClient() {
        // The injector is asked on every call, so whether the same instance comes back depends on
        // its Guice binding.
        return GuiceEJBInjectorHolder.getInjector().getInstance(IJiraOAuthConfigClient.class);
    }
}
