/*
 * Reads one account's Jira basic-auth settings from account properties and packs the URL, user
 * name and password into a credentials object. The account manager is fetched from the global
 * injector on every call, and any failure, including the disabled check, surfaces to the caller as
 * UnauthorizedAccessException.
 */
package com.fenvetra.ee.controller.beans.integrations;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JiraBasicAuthConfig {

    private static final Logger logger = Logger.getLogger(JiraBasicAuthConfig.class.getName());

    public static BasicAuthCredentials getBasicAuth(long accountId) throws UnauthorizedAccessException {
        IAccountManagerInternal accountManager =
            GuiceEJBInjectorHolder.getInjector().getInstance(IAccountManagerInternal.class);

        try {
            String isJiraEnabled = accountManager.getProperty(accountId, JiraAuthConfig.JIRA_ENABLED);

            // Only the exact string "true" passes; a null property value makes equals throw, and
            // both that and this exception are caught below and rewrapped.
            if (!isJiraEnabled.equals("true")) {
                throw new UnauthorizedAccessException("Jira Integration is not enabled for this account, id: " + accountId);
            }
            String jiraUser = accountManager.getProperty(accountId, JiraAuthConfig.JIRA_USER_NAME);
            String jiraPassword = accountManager.getProperty(accountId, JiraAuthConfig.JIRA_PASSWORD);
            String jiraUrl = accountManager.getProperty(accountId, JiraAuthConfig.JIRA_URL);
            return new BasicAuthCredentials(jiraUrl, jiraUser, jiraPassword);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "ID000319: Get Jira basic auth credentials failed on this account, id: " + accountId);
            throw new UnauthorizedAccessException(ex);
        }
    }
}
