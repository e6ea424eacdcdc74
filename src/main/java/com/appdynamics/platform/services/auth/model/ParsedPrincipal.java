/*
 * Splits a principal name at its last '@' into a user name and an account name; either part stays
 * null when absent, and both stay null for a null input.
 */
package com.appdynamics.platform.services.auth.model;

/**
 * Parses a fully-qualified principal name into its constituent name
 * and account name.
 */
public class ParsedPrincipal {

    private String parsedUsername = null;
    private String parsedAccountName = null;

    public ParsedPrincipal(String principalName) {

        if (principalName == null) {
            return;
        }
        // Splitting at the last '@' keeps earlier '@' characters in the user name: "a@b@acme"
        // gives user "a@b" and account "acme".
        int atIndex = principalName.lastIndexOf('@');
        if (atIndex == -1) {
            parsedUsername = principalName;
        } else {
            // "@acme" gives a null user and account "acme"; "bob@" gives user "bob" and a null
            // account.
            if (atIndex > 0) {
                parsedUsername = principalName.substring(0, atIndex);
            }
            if (atIndex != (principalName.length() - 1)) {
                parsedAccountName = principalName.substring(atIndex + 1, principalName.length());
            }
        }
    }

    public String getUsername() {
        return parsedUsername;
    }

    public String getAccountName() {
        return parsedAccountName;
    }
}
