/*
 * Describes one named entry matched by a StringMatch, with a disable flag. A fresh instance has
 * disable false.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ErrorRedirectPage extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private boolean disable;
    private StringMatch match;
    private String name;

    public ErrorRedirectPage()
    {
    }

    /**
     * Sets only name and match, so disable remains false until setDisable(true) is called.
     */
    public ErrorRedirectPage(String name, StringMatch match)
    {
        setName(name);
        setMatch(match);
    }

    public boolean isDisable()
    {
        return disable;
    }

    public void setDisable(boolean disable)
    {
        this.disable = disable;
    }

    public StringMatch getMatch()
    {
        return match;
    }

    public void setMatch(StringMatch match)
    {
        this.match = match;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
