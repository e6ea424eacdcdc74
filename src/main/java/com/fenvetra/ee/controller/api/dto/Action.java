/*
 * Abstract base for a polymorphic JSON family of actions. Jackson reads instanceType to choose one
 * of twelve concrete subclasses, and the field keeps that value. Subclasses implement the
 * one-argument deepCopy and can pass a fresh instance to the two-argument form to fill in the
 * shared fields. Two helpers map action arrays to ids and copy name-value pair arrays.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * With EXISTING_PROPERTY the instanceType value itself serves as the type id. Every ActionType
 * constant has a name here, so a new constant needs its own entry before JSON of that type can be
 * read.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.EXISTING_PROPERTY, property="instanceType")
@JsonSubTypes({
	@JsonSubTypes.Type(value=CustomEmailAction.class, name="CUSTOM_EMAIL_ACTION"),
	@JsonSubTypes.Type(value=HttpRequestAction.class, name="HTTP_REQUEST_ACTION"),
	@JsonSubTypes.Type(value=DiagnosticSessionAction.class, name="DIAGNOSTIC_SESSION_ACTION"),
	@JsonSubTypes.Type(value=JMXAction.class, name="JMX_ACTION"),
	@JsonSubTypes.Type(value=ThreadDumpAction.class, name="THREAD_DUMP_ACTION"),
	@JsonSubTypes.Type(value=RunLocalScriptAction.class, name="SCRIPT_ACTION"),
	@JsonSubTypes.Type(value=WorkflowAction.class, name="WORKFLOW_ACTION"),
	@JsonSubTypes.Type(value=CustomAction.class, name="CUSTOM_ACTION"),
    @JsonSubTypes.Type(value=AzureAction.class, name="AZURE_ACTION"),
    @JsonSubTypes.Type(value=SMSAction.class, name="SMS_ACTION"),
    @JsonSubTypes.Type(value=EmailAction.class, name="EMAIL_ACTION"),
    @JsonSubTypes.Type(value=JiraAction.class, name="JIRA_ACTION")
}) 
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class Action extends AAppConfigObject implements Serializable {

    private static final long serialVersionUID = 5215416718466086288L;
    private int priority;
    private String description;
    protected ActionType instanceType;

    // Subclasses implement the deep copy of their own state.
    public abstract Action deepCopy(Application application);

    // Fills the shared fields into the given instance and returns it. The id is reset to 0 so the
    // copy does not keep the source's id.
    public Action deepCopy(Action newItem, Application application) {
        newItem.setId(0L);
        newItem.setPriority(this.getPriority());
        newItem.setInstanceType(this.getInstanceType());
        return newItem;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    // Keeps array order, so actions with ids 5 and 9 give [5, 9]. A null element throws
    // NullPointerException.
    public static Long[] convertActionsToIds(Action[] actions) {
        Long[] result = new Long[actions.length];
        for (int pos = 0; pos < actions.length; pos++) {
            result[pos] = actions[pos].getId();
        }
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ActionType getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(ActionType instanceType) {
        this.instanceType = instanceType;
    }

    // Null input returns null. Otherwise each non-null pair gets a new copy at the same index and
    // null slots stay null, so [a, null, b] gives [copy of a, null, copy of b].
    protected NameValuePair[] deepCopyOfNameValuePairs(NameValuePair[] nameValuePairs) {
        NameValuePair[] result;
        if (nameValuePairs == null) {
            result = null;
        } else {
            NameValuePair[] newNVPs = new NameValuePair[nameValuePairs.length];
            int ii = 0;
            for (NameValuePair nvp : nameValuePairs) {
                if (nameValuePairs[ii] != null) {
                    newNVPs[ii] = new NameValuePair(nvp.getName(), nvp.getValue());
                }
                ii++;
            }
            result = newNVPs;
        }
        return result;
    }
    
    @JsonIgnore
    public String getActionTag() {
    	return getName();
	}


}
