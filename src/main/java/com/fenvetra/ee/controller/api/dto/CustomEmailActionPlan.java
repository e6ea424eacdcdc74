package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;

/**
 * Scoped configuration for a custom email template. It covers the live recipients (to, cc, bcc),
 * whether custom recipients are allowed, header values, defaults for custom properties, a subject,
 * HTML and text bodies with an include flag for each, a one-email-per-event switch and an event
 * clamp limit. A second, separate set of fields drives a test send: test recipients, test events
 * with counts, test properties and a test log level. Every field is independent state, and no
 * method cross-checks them.
 */
public class CustomEmailActionPlan extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * False by default, so custom recipients are only allowed once this flag is set explicitly.
     */
    private boolean allowCustomRecipients;
    private EmailAddressNamePair[] bcc;
    private EmailAddressNamePair[] cc;
    private NameValuePair[] customPropertyDefaults;
    /**
     * An int with no bounds checked by the setter; an unset plan carries 0.
     */
    private int eventClampLimit;
    private NameValuePair[] headerValues;
    /**
     * Stored whether or not includeHtmlBody is set; the flag and the text are not tied together
     * here.
     */
    private String htmlBody;
    /**
     * Defaults to false, as includeTextBody does, so a new plan includes neither body until a flag
     * is turned on.
     */
    private boolean includeHtmlBody;
    private boolean includeTextBody;
    /**
     * False by default.
     */
    private boolean oneEmailPerEvent;
    private String subject;
    /**
     * The test recipient arrays are separate from to, cc and bcc, so setting one set never changes
     * the other.
     */
    private EmailAddressNamePair[] testBcc;
    private EmailAddressNamePair[] testCc;
    /**
     * Each entry pairs an event type with a count for the test run.
     */
    private EventTypeCountPair[] testEvents;
    /**
     * Null until set, like every other object field in this class.
     */
    private TemplateActionLogLevel testLogLevel;
    private NameValuePair[] testProperties;
    private EmailAddressNamePair[] testTo;
    /**
     * Stored whether or not includeTextBody is set.
     */
    private String textBody;
    private EmailAddressNamePair[] to;

    public boolean isAllowCustomRecipients()
    {
        return allowCustomRecipients;
    }

    public void setAllowCustomRecipients(boolean allowCustomRecipients)
    {
        this.allowCustomRecipients = allowCustomRecipients;
    }

    public EmailAddressNamePair[] getBcc()
    {
        return bcc;
    }

    public void setBcc(EmailAddressNamePair[] bcc)
    {
        // Like every array setter in this class, it stores the caller's array reference without
        // copying it.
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

    public NameValuePair[] getCustomPropertyDefaults()
    {
        return customPropertyDefaults;
    }

    public void setCustomPropertyDefaults(NameValuePair[] customPropertyDefaults)
    {
        this.customPropertyDefaults = customPropertyDefaults;
    }

    public int getEventClampLimit()
    {
        return eventClampLimit;
    }

    public void setEventClampLimit(int eventClampLimit)
    {
        this.eventClampLimit = eventClampLimit;
    }

    public NameValuePair[] getHeaderValues()
    {
        return headerValues;
    }

    public void setHeaderValues(NameValuePair[] headerValues)
    {
        this.headerValues = headerValues;
    }

    public String getHtmlBody()
    {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody)
    {
        this.htmlBody = htmlBody;
    }

    public boolean isIncludeHtmlBody()
    {
        return includeHtmlBody;
    }

    public void setIncludeHtmlBody(boolean includeHtmlBody)
    {
        this.includeHtmlBody = includeHtmlBody;
    }

    public boolean isIncludeTextBody()
    {
        return includeTextBody;
    }

    public void setIncludeTextBody(boolean includeTextBody)
    {
        this.includeTextBody = includeTextBody;
    }

    public boolean isOneEmailPerEvent()
    {
        return oneEmailPerEvent;
    }

    public void setOneEmailPerEvent(boolean oneEmailPerEvent)
    {
        this.oneEmailPerEvent = oneEmailPerEvent;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public EmailAddressNamePair[] getTestBcc()
    {
        return testBcc;
    }

    public void setTestBcc(EmailAddressNamePair[] testBcc)
    {
        this.testBcc = testBcc;
    }

    public EmailAddressNamePair[] getTestCc()
    {
        return testCc;
    }

    public void setTestCc(EmailAddressNamePair[] testCc)
    {
        this.testCc = testCc;
    }

    public EventTypeCountPair[] getTestEvents()
    {
        return testEvents;
    }

    public void setTestEvents(EventTypeCountPair[] testEvents)
    {
        this.testEvents = testEvents;
    }

    public TemplateActionLogLevel getTestLogLevel()
    {
        return testLogLevel;
    }

    public void setTestLogLevel(TemplateActionLogLevel testLogLevel)
    {
        this.testLogLevel = testLogLevel;
    }

    public NameValuePair[] getTestProperties()
    {
        return testProperties;
    }

    public void setTestProperties(NameValuePair[] testProperties)
    {
        this.testProperties = testProperties;
    }

    public EmailAddressNamePair[] getTestTo()
    {
        return testTo;
    }

    public void setTestTo(EmailAddressNamePair[] testTo)
    {
        this.testTo = testTo;
    }

    public String getTextBody()
    {
        return textBody;
    }

    public void setTextBody(String textBody)
    {
        this.textBody = textBody;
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
