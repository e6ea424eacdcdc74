/*
 * Action subtype for JIRA that adds a plan id, a JIRA action type and an array of custom
 * name/value properties. deepCopy rebuilds all of these on a fresh instance.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraAction extends Action {

    /** JIRA specific */
    private long planId;
    private JiraActionType jiraActionType;
    private NameValuePair[] customProperties;

    @Override
    public Action deepCopy(Application app) {
        JiraAction newItem = new JiraAction();
        // Base-class state is copied into the new item first, then the JIRA fields are set on it.
        // customProperties goes through deepCopyOfNameValuePairs rather than being assigned
        // directly.
        super.deepCopy(newItem, app);
        newItem.setPlanId(planId);
        newItem.setJiraActionType(jiraActionType);
        newItem.setCustomProperties(deepCopyOfNameValuePairs(customProperties));
        return newItem;
    }

    /** GETTERS AND SETTERS */

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

  public JiraActionType getJiraActionType() {
    return jiraActionType;
  }

  public void setJiraActionType(JiraActionType jiraActionType) {
    this.jiraActionType = jiraActionType;
  }

  public NameValuePair[] getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(NameValuePair[] customProperties) {
        this.customProperties = customProperties;
    }
}
