package com.fenvetra.ee.controller.auth;

/**
 * A controller principal name of the form "user@account", split into the user name and the
 * account name. The split is at the last '@', so "a@b@acct" gives user "a@b" and account "acct".
 * A part that is missing or empty is null.
 */
public class ParsedPrincipal
{
    private static final char SEPARATOR = '@';

    private final String username;
    private final String account;

    public ParsedPrincipal(String principalName)
    {
        String parsedUsername = null;
        String parsedAccount = null;
        if (principalName != null) {
            int atIndex = principalName.lastIndexOf(SEPARATOR);
            if (atIndex == -1) {
                parsedUsername = principalName.isEmpty() ? null : principalName;
            } else {
                if (atIndex > 0) {
                    parsedUsername = principalName.substring(0, atIndex);
                }
                if (atIndex < principalName.length() - 1) {
                    parsedAccount = principalName.substring(atIndex + 1);
                }
            }
        }
        this.username = parsedUsername;
        this.account = parsedAccount;
    }

    public ParsedPrincipal(String username, String account)
    {
        this.username = username;
        this.account = account;
    }

    public String getUsername()
    {
        return username;
    }

    public String getAccount()
    {
        return account;
    }

    /**
     * The principal name, "user@account".
     */
    @Override
    public String toString()
    {
        return username + SEPARATOR + account;
    }
}
