package com.fenvetra.ee.controller.beans.integrations;

/**
 * User and password for basic authentication against a Jira server at the given base URL.
 */
public class BasicAuthCredentials {

    private final String jiraBaseUrl;
    private final String user;
    private final String password;

    public BasicAuthCredentials(String jiraBaseUrl, String user, String password) {
        this.jiraBaseUrl = jiraBaseUrl;
        this.user = user;
        this.password = password;
    }

    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // the password stays out of logs
        return "BasicAuthCredentials[url=" + jiraBaseUrl + ", user=" + user + "]";
    }
}
