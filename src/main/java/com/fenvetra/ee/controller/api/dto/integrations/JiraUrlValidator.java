/*
 * Holds the result of checking a Jira base URL: the URL, separate pass/fail flags for the host and
 * the server, and a list of error messages. It only stores values, which setters fill and getters
 * read back, and does no checking itself.
 */
package com.fenvetra.ee.controller.api.dto.integrations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraUrlValidator {
    private String jiraBaseUrl;
    /**
     * Both flags start false, so a result whose setters were never called reads as failed.
     */
    private boolean validHost;

    private boolean validJiraServer;

    // Validation errors collected for the URL.
    private List<String> errors = new ArrayList<>();

    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }

    public void setJiraBaseUrl(String jiraBaseUrl) {
        this.jiraBaseUrl = jiraBaseUrl;
    }

    public boolean isValidHost() {
        return validHost;
    }

    public void setValidHost(boolean validHost) {
        this.validHost = validHost;
    }

    public boolean isValidJiraServer() {
        return validJiraServer;
    }

    public void setValidJiraServer(boolean validJiraServer) {
        this.validJiraServer = validJiraServer;
    }

    /**
     * Returns the live list, so callers can add errors to it directly.
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Replaces the list outright, so passing null makes getErrors return null instead of an empty
     * list.
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
