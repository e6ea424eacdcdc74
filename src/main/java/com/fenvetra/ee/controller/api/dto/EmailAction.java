package com.fenvetra.ee.controller.api.dto;

public class EmailAction extends ANotificationAction
{
    private static final long serialVersionUID = 1L;

    private String subject;
    private String toAddress;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        EmailAction newItem = new EmailAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    private void copyFieldsTo(EmailAction target)
    {
        target.setSubject(this.subject);
        target.setToAddress(this.toAddress);
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getToAddress()
    {
        return toAddress;
    }

    public void setToAddress(String toAddress)
    {
        this.toAddress = toAddress;
    }

    /**
     * As the entity's: the recipient address is the action tag policies name the action by.
     */
    @Override
    public String getActionTag()
    {
        return toAddress;
    }
}
