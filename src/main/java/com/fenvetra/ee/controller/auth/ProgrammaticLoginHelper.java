package com.fenvetra.ee.controller.auth;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.sun.enterprise.security.ee.auth.login.ProgrammaticLogin;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs users in and out of the controller realm from servlets. The user name passed in is the
 * URL-encoded "user@account" form; the realm's login module decodes it.
 */
public final class ProgrammaticLoginHelper
{
    private static final Logger logger = Logger.getLogger(ProgrammaticLoginHelper.class.getName());

    private ProgrammaticLoginHelper()
    {
    }

    /**
     * Authenticates against the controller realm and, on success, binds the caller to the request
     * and its session.
     *
     * @return true when the realm accepted the credentials; a rejected login returns false
     *         instead of throwing
     */
    public static boolean login(String usernameAndAccountUrlEncoded, char[] password,
                                HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        request.getSession(); // the server binds the caller only to a session that already exists
        ProgrammaticLogin programmaticLogin = new ProgrammaticLogin();
        Boolean result = programmaticLogin.login(usernameAndAccountUrlEncoded, password,
                KAppServerConstants.CONTROLLER_REALM, request, response, false);
        return Boolean.TRUE.equals(result);
    }

    /**
     * Clears the security context of the current thread.
     */
    public static boolean logout()
    {
        Boolean result = new ProgrammaticLogin().logout();
        return Boolean.TRUE.equals(result);
    }

    /**
     * Invalidates the request's session if it has one; no new session is created.
     */
    public static void destroySessionIfExists(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session != null) {
            try {
                session.invalidate();
            } catch (IllegalStateException e) {
                // Already invalidated by another request.
                logger.log(Level.FINE, "Session was already invalidated", e);
            }
        }
    }
}
