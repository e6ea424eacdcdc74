/*
 * The common view of Jira credentials; every kind supplies the Jira base URL.
 */
package com.appdynamics.actionaas.model.integrations;

public interface JiraAuthParameters {

    String getJiraBaseUrl();
}
