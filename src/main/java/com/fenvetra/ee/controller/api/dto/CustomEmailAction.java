/*
 * Alert action that sends email through a custom email plan. It holds to, cc and bcc recipient
 * arrays, custom name and value properties, and the plan's id. Its deep copy builds a new
 * instance, lets Action copy the base fields against the given application, then copies this
 * class's five fields.
 */
package com.fenvetra.ee.controller.api.dto;

public class CustomEmailAction extends Action
{
    private static final long serialVersionUID = 1L;

    private EmailAddressNamePair[] bcc;
    private EmailAddressNamePair[] cc;
    private NameValuePair[] customProperties;
    /**
     * A primitive long, so 0 until set.
     */
    private long planId;
    private EmailAddressNamePair[] to;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        CustomEmailAction newItem = new CustomEmailAction();
        // Must run before copyFieldsTo so that the base fields are in place before the subclass
        // fields are added.
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    /**
     * The four arrays are passed as the same references, so the copy and the original share bcc,
     * cc, customProperties and to; only planId, a primitive, is truly duplicated.
     */
    private void copyFieldsTo(CustomEmailAction target)
    {
        target.setBcc(this.bcc);
        target.setCc(this.cc);
        target.setCustomProperties(this.customProperties);
        target.setPlanId(this.planId);
        target.setTo(this.to);
    }

    public EmailAddressNamePair[] getBcc()
    {
        return bcc;
    }

    public void setBcc(EmailAddressNamePair[] bcc)
    {
        this.bcc = bcc;
    }

    public EmailAddressNamePair[] getCc()
    {
        return cc;
    }

    public void setCc(EmailAddressNamePair[] cc)
    {
        this.cc = cc;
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

    public EmailAddressNamePair[] getTo()
    {
        return to;
    }

    public void setTo(EmailAddressNamePair[] to)
    {
        this.to = to;
    }
}
