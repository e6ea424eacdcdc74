package com.fenvetra.ee.controller.beans;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public interface UserLoginContextWrapper
{

    /**
     * Login against the controller realm
     * @param authenticateSubject If true, authenticate and fill in the subject
     *        with the logged in credentials, otherwise fill in only the user@account
     * @return The logged in subject
     * @throws LoginException
     */
    public Subject login(final boolean authenticateSubject) throws LoginException;

    /**
     * Logout
     * @throws LoginException
     */
    public void logout() throws LoginException;
}
