/*
 * Stores an email address and a display name as one persistent object.
 */
package com.fenvetra.ee.controller.api.dto;

public class EmailAddressNamePair extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String emailAddress;
    private String name;

    public EmailAddressNamePair()
    {
    }

    /**
     * Sets both values through the setters with no validation, so null or empty strings are kept
     * as given. The no-argument constructor leaves both null.
     */
    public EmailAddressNamePair(String emailAddress, String name)
    {
        setEmailAddress(emailAddress);
        setName(name);
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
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
