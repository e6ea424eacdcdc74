package com.appdynamics.actionaas.model.integrations;

public class JiraOAuthParameters implements JiraAuthParameters {
    private String jiraBaseUrl;
    private String consumerKey;
    private String rsaPrivateKey;
    private String requestToken;
    private String verificationSecret;
    private String string;
    private String string2;
    private String string3;
    private String string4;
    private String string5;
    private String string6;

    public JiraOAuthParameters() {
    }

    public JiraOAuthParameters(String jiraBaseUrl, String string, String string2, String string3, String string4, String string5, String string6) {
        this.jiraBaseUrl = jiraBaseUrl;
        this.string = string;
        this.string2 = string2;
        this.string3 = string3;
        this.string4 = string4;
        this.string5 = string5;
        this.string6 = string6;
    }

    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public String getVerificationSecret() {
        return verificationSecret;
    }

    public String getString() {
        return string;
    }

    public String getString2() {
        return string2;
    }

    public String getString3() {
        return string3;
    }

    public String getString4() {
        return string4;
    }

    public String getString5() {
        return string5;
    }

    public String getString6() {
        return string6;
    }
}
