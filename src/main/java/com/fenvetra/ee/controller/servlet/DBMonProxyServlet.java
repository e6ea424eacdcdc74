/*
 * Forwards requests through the base proxy servlet, built with the name "dbmon", and replaces the
 * outgoing Authorization header with HTTP Basic credentials for the current caller. The
 * credentials join the caller's user name with the account's global name and access key, which are
 * loaded through the account manager EJB. If the principal provider is absent or the account
 * lookup throws ServerException, the header is left as it was.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.PrincipalContext;
import com.appdynamics.platform.PrincipalContextProvider;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.client.api.Request;

public class DBMonProxyServlet extends CappsProxyServlet
{
    private final static Logger logger = Logger.getLogger(DBMonProxyServlet.class.getName());

    /**
     * Injected by the EJB container and used to load the caller's account entity.
     */
    @EJB
    private IAccountManagerInternal actMgr;

    public DBMonProxyServlet()
    {
        super("dbmon");
    }

    protected void sendProxyRequest(HttpServletRequest clientRequest, HttpServletResponse proxyResponse, Request proxyRequest)
    {
        setBasicAuthorizationHeader(proxyRequest);
    }

    /*
     * Replaces the Authorization header of the proxied request with basic auth built from
     * the current principal and the account's access key.
     */
    private void setBasicAuthorizationHeader(Request proxyRequest)
    {
        PrincipalContextProvider principalContextProvider = GuiceEJBInjectorHolder.getInjector().getInstance(PrincipalContextProvider.class);
        // With no principal provider available, the proxied request keeps its original
        // Authorization header.
        if (principalContextProvider == null){
            return;
        }
        try{
            PrincipalContext principal = principalContextProvider.get();
            AccountEntity entity = actMgr.internalGetAccountByName(principal.getAccountName(), true);
            // Produces "user@globalAccount:accessKey", for example "user1@acct1:k1".
            String auth = principal.getUserName() + "@" + entity.getGlobalAccountName() + ":" + entity.getAccessKey();
            // ISO-8859-1 is the charset HTTP Basic authentication traditionally uses; characters
            // outside it are encoded as '?'.
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("ISO-8859-1")));
            // The Base64 output is pure ASCII, so decoding it with the platform default charset
            // gives the same text.
            String authHeader = "Basic " + new String(encodedAuth);
            // In Jetty's Request API, a null value removes the header, so the client's own
            // Authorization value is not sent along as a second value.
            proxyRequest.header("Authorization", null);
            proxyRequest.header("Authorization", authHeader);
        } catch(ServerException e){
            logger.log(Level.WARNING, "Could not build basic authorization header.", e);
        }
    }
}
