package com.fenvetra.ee.controller.auth;

import com.sun.appserv.security.AppservPasswordLoginModule;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * JAAS login module of {@link AuthRealm}. The user name is the URL-encoded "user@account" form;
 * it is decoded and split here, and the realm checks the password. On success the user's groups
 * are committed with the principal.
 */
public class AuthLoginModule extends AppservPasswordLoginModule
{
    @Override
    protected void authenticateUser() throws LoginException
    {
        if (!(_currentRealm instanceof AuthRealm)) {
            throw new LoginException("Realm is not a " + AuthRealm.class.getName() + ": " + _currentRealm);
        }
        AuthRealm realm = (AuthRealm) _currentRealm;

        ParsedPrincipal parsed = new ParsedPrincipal(AuthRealm.decode(_username));
        if (parsed.getUsername() == null || parsed.getAccount() == null) {
            throw new FailedLoginException("Invalid principal name: " + _username);
        }

        String[] groups;
        try {
            groups = realm.authenticate(parsed.getUsername(), parsed.getAccount(), getPasswordChar());
        } catch (RuntimeException e) {
            LoginException loginException = new LoginException("Authentication of " + parsed + " failed");
            loginException.initCause(e);
            throw loginException;
        }
        if (groups == null) {
            throw new FailedLoginException("Authentication of " + parsed + " failed");
        }
        commitUserAuthentication(groups);
    }
}
