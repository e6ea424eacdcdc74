package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.auth.AuthRealm;
import com.sun.enterprise.security.SecurityContext;
import com.sun.enterprise.security.web.integration.WebPrincipal;

import javax.security.auth.Subject;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.apache.catalina.connector.RequestFacade;

/**
 * Logs in the bearer of an OAuth access token (header "Authorization: Bearer &lt;token&gt;", as
 * /api/oauth/access_token issues them) before the container checks web.xml's security constraints: the
 * realm validates the token ({@link AuthRealm#authenticateAccessToken}) and the request carries the
 * token's user or API client as its principal, which the container takes as it takes a session's. A
 * token that does not validate leaves the request without one (401 on the paths that need a login).
 * The holder of an API key (header "X-Appd-Api-Key: &lt;key&gt;", as a friend controller of a federation
 * calls) is logged in the same way as that key ({@link AuthRealm#authenticateApiKey}).
 */
public class AccessTokenLoginListener implements ServletRequestListener
{
    private static final String BEARER = "Bearer ";
    private static final String API_KEY = "X-Appd-Api-Key";

    @Override
    public void requestInitialized(ServletRequestEvent event)
    {
        if (!(event.getServletRequest() instanceof RequestFacade)) {
            return;
        }
        RequestFacade request = (RequestFacade) event.getServletRequest();
        String authorization = request.getHeader("Authorization");
        String apiKey = request.getHeader(API_KEY);
        Subject subject;
        if (authorization != null && authorization.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
            subject = AuthRealm.authenticateAccessToken(authorization.substring(BEARER.length()).trim());
        } else if (apiKey != null) {
            subject = AuthRealm.authenticateApiKey(apiKey.trim());
        } else {
            return;
        }
        if (subject != null) {
            SecurityContext securityContext = new SecurityContext(subject);
            request.getUnwrappedCoyoteRequest().setUserPrincipal(
                    new WebPrincipal(securityContext.getCallerPrincipal(), securityContext));
        }
    }

    @Override
    public void requestDestroyed(ServletRequestEvent event)
    {
    }
}
