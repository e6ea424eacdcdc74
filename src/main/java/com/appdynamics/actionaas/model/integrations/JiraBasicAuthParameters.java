/*
 * Basic-authentication credentials for Jira. The username and password come through setters, while
 * the base URL is fixed by the constructor and stays null after the empty one. JiraClientImpl
 * turns the username and password into an Authorization header.
 */
package com.appdynamics.actionaas.model.integrations;

public class JiraBasicAuthParameters implements JiraAuthParameters {
    private String username;
    private String password;
    private String jiraBaseUrl;

    public JiraBasicAuthParameters() {
    }

    public JiraBasicAuthParameters(String jiraBaseUrl) {
        this.jiraBaseUrl = jiraBaseUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }
}
