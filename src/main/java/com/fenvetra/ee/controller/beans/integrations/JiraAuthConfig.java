/*
 * Names the per-account property keys for Jira settings; each constant's value is its own name,
 * and the basic-auth lookup passes these keys to the account manager's property reader.
 */
package com.fenvetra.ee.controller.beans.integrations;

import java.util.logging.Logger;

public class JiraAuthConfig {

    private static final Logger logger = Logger.getLogger(JiraAuthConfig.class.getName());

    public static String JIRA_ENABLED = "JIRA_ENABLED";

    public static String JIRA_URL = "JIRA_URL";

    public static String JIRA_USER_NAME = "JIRA_USER_NAME";

    public static String JIRA_PASSWORD = "JIRA_PASSWORD";

    public static String JIRA_CONFIGURATION_NAME = "JIRA_CONFIGURATION_NAME";

    public static String JIRA_APPLICATION_NAME = "JIRA_APPLICATION_NAME";


}
