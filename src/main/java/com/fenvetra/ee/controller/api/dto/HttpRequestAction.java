/*
 * An action that carries custom name-value properties and a plan id, and can deep-copy itself for
 * a given application.
 */
package com.fenvetra.ee.controller.api.dto;

public class HttpRequestAction extends Action
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] customProperties;
    private long planId;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        // The new instance is created as this subclass, so the base deepCopy fills the base fields
        // into it before this class's own fields are added.
        HttpRequestAction newItem = new HttpRequestAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    /**
     * Assigns the customProperties reference itself, so the copy and the original share one array
     * and a change to an element shows in both; planId is a primitive and is duplicated.
     */
    private void copyFieldsTo(HttpRequestAction target)
    {
        target.setCustomProperties(this.customProperties);
        target.setPlanId(this.planId);
    }

    public NameValuePair[] getCustomProperties()
    {
        return customProperties;
    }

    public void setCustomProperties(NameValuePair[] customProperties)
    {
        this.customProperties = customProperties;
    }

    public long getPlanId()
    {
        return planId;
    }

    public void setPlanId(long planId)
    {
        this.planId = planId;
    }
}
