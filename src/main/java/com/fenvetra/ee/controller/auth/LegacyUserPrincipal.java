/*
 * Immutable principal for a controller user that carries a numeric id plus separate user and
 * account names. getName rebuilds the "user@account" text through ParsedPrincipal and URL-encodes
 * it as UTF-8. Equality, hashing and toString use the three raw fields instead.
 */
package com.fenvetra.ee.controller.auth;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Objects;

/**
 * Principal of a controller user known by its controller user id. The name is the URL-encoded
 * "user@account" form that the realm gives its principals, so callers decode it the same way.
 */
public class LegacyUserPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String userName;
    private final String accountName;

    public LegacyUserPrincipal(long id, String userName, String accountName)
    {
        // The long argument is autoboxed into the Long field, so getId never returns null.
        this.id = id;
        this.userName = userName;
        this.accountName = accountName;
    }

    public Long getId()
    {
        return id;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getAccountName()
    {
        return accountName;
    }

    @Override
    public String getName()
    {
        // A null part shows up as the text "null": user null with account "acct" gives
        // "null@acct".
        String principalName = new ParsedPrincipal(userName, accountName).toString();
        try {
            // URLEncoder turns '@' into %40 and a space into '+': user "a b" with account "x"
            // gives "a+b%40x".
            return URLEncoder.encode(principalName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported by every JVM.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // The check compares getClass rather than using instanceof, so a subclass instance never
        // equals this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LegacyUserPrincipal other = (LegacyUserPrincipal) o;
        return Objects.equals(id, other.id) && Objects.equals(userName, other.userName)
                && Objects.equals(accountName, other.accountName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, userName, accountName);
    }

    @Override
    public String toString()
    {
        return "LegacyUserPrincipal[id=" + id + ", name=" + userName + "@" + accountName + "]";
    }
}
