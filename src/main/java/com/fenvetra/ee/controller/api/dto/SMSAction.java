package com.fenvetra.ee.controller.api.dto;

public class SMSAction extends ANotificationAction
{
    private static final long serialVersionUID = 1L;

    private String subject;
    private String toNumber;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        SMSAction newItem = new SMSAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    private void copyFieldsTo(SMSAction target)
    {
        target.setSubject(this.subject);
        target.setToNumber(this.toNumber);
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getToNumber()
    {
        return toNumber;
    }

    public void setToNumber(String toNumber)
    {
        this.toNumber = toNumber;
    }

    /**
     * As the entity's: the destination number is the action tag policies name the action by.
     */
    @Override
    public String getActionTag()
    {
        return toNumber;
    }
}
