/*
 * Authenticates Flex login requests against a named realm and then stores the resulting principal
 * on the container's own session for the current HTTP request. Authentication first resolves the
 * principal, then walks from the servlet request facade to the container request, its context and
 * session manager to find that session. Logout clears the realm's login state, or the current
 * security context if no authentication has happened yet.
 */
package com.fenvetra.ee.controller.auth;

import com.sun.enterprise.security.SecurityContext;
import com.sun.web.security.RealmAdapter;

import flex.messaging.FlexContext;
import flex.messaging.security.AppServerLoginCommand;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.Manager;
import org.apache.catalina.Session;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.RequestFacade;

/**
 * LoginCommand for integrating with Glassfish Realm.
 */
public class GlassfishLoginCommand extends AppServerLoginCommand
{

    /**
     * Created lazily on the first authentication and reused after that; while it is still null,
     * logout takes the security-context branch instead.
     */
    private RealmAdapter realm;

    @Override
    public Principal doAuthentication(String userName, Object password) {

        if (this.realm == null) {
           this.realm = new RealmAdapter("controller_realm", null);
        }
        // The password arrives as an Object, is cast to String and passed as a char array.
        Principal principal = this.realm.authenticate(userName, ((String) password).toCharArray());

		RequestFacade request = (RequestFacade) FlexContext.getHttpRequest();
        HttpSession session = request.getSession(false);
		Request coyoteRequest = request.getUnwrappedCoyoteRequest();
        Context context = coyoteRequest.getContext();

		// we must now get the real session from catalina
        Manager manager = context.getManager();
        // The servlet session id is used to look up the container's internal session, which is the
        // object that can carry a principal.
        String sessionId = session.getId();
        try {
            Session realsession = manager.findSession(sessionId);
            // store the authenticated principal on the catalina session
            realsession.setPrincipal(principal);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return principal;
    }

    public boolean logout(Principal principal)
    {
        if (this.realm != null)
            this.realm.logout();
        else
            SecurityContext.setCurrent(null);
        // Reports success on both branches.
        return true;
    }

}
