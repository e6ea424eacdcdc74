/*
 * Carries XML content together with a validity flag and a reason, as a serializable bean of plain
 * getters and setters.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class TaskDefinitionXMLInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String content;
    private String reason;
    private boolean valid;

    public TaskDefinitionXMLInfo()
    {
    }

    /**
     * Sets only validity and reason; content stays null until setContent is called.
     */
    public TaskDefinitionXMLInfo(boolean valid, String reason)
    {
        setValid(valid);
        setReason(reason);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }
}
