/*
 * Answers small plain-text queries chosen by the action parameter: whether the controller is
 * multi-tenant, an account's security provider type, and two SAML configuration properties of an
 * account. Each handler checks account-name where it needs one, sets status 200 and the content
 * type before writing, switches the status to 500 and logs if a lookup throws, and closes the
 * writer in a finally block. A lookup that finds nothing leaves a 200 response with an empty body.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;

public class PublicInfoServlet extends HttpServlet implements Servlet 
{	
    private static final long serialVersionUID = 1L;
    
    private static final Logger logger = Logger.getLogger(PublicInfoServlet.class.getName());
    
    @EJB
    private IConfigurationManager configMngr;
    
    @EJB
    private IAccountManager accountManager;
    
    @EJB
    private IAccountConfigurationManager accountConfigurationManager;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String action = request.getParameter("action");
        // Blank covers null, empty and whitespace-only values.
        if(StringUtils.isBlank(action)) {
        	response.sendError(400, "'action' parameter must be specified");
        	return;
        }
          
        // Action names are matched exactly, including case.
        if ( action.equals("is-controller-multi-tenant") ) {
            queryControllerMultitenancyMode(request, response);
            return;
        }    
        if ( action.equals("query-security-provider") ) {
            querySecurityProviderType(request, response);
            return;    
        }   
        if ( action.equals("is-saml-payload-in-query") ) {
            querySamlPayloadQuery(request, response);
            return;
        }        	
        if ( action.equals("query-saml-http-method") ) {
            querySamlHttpMethod(request, response);
            return;
        }

        // The rejected action is HTML-encoded before it is echoed in the error message.
        response.sendError(400, "'action' parameter '" + ESAPI.encoder().encodeForHTML(action) + "' is not legal");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {    	
    	// POST requests go through the same dispatch as GET.
    	doGet(request, response);
    }
 
    /**
     * Prints the account's SAML_HTTP_METHOD configuration value, if any.
     */
    private void querySamlHttpMethod(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
    	String account = request.getParameter("account-name");
    	// isEmpty is true for null or empty text but, unlike the blank check on action, accepts a
    	// name made only of spaces.
    	if ( StringUtils.isEmpty(account) ) {
    		response.sendError(400, "'account-name' parameter '" + ESAPI.encoder().encodeForHTML(account) + "' is not legal");
    		return;
    	}
    	response.setStatus(200);
    	response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
        	long accountId = accountManager.getAccountIdByName(account);
    		// An id of -1 means the account was not found, and the response then stays 200 with an
    		// empty body.
    		if ( accountId != -1 ) {    			
    			NameValuePair samlMethod = accountConfigurationManager.getConfigurationPropertyForAccount(accountId, "SAML_HTTP_METHOD");
    			// A missing property also leaves the body empty rather than producing an error.
    			if ( samlMethod != null )
    				out.println(samlMethod.getValue());
    		}
    	}
    	catch(Exception e) {
    		// Replaces the 200 set above; the body stays empty because the value is printed only
    		// after both lookups succeed.
    		response.setStatus(500);   
    		logger.log(Level.SEVERE, "", e);
    	} finally {
    		out.close();
    	}

	}

	/**
	 * Follows the same steps as querySamlHttpMethod but reads the SAML_ALL_PARAMS_IN_QUERY
	 * property.
	 */
	private void querySamlPayloadQuery(HttpServletRequest request, HttpServletResponse response) throws IOException
	{    	     
    	String account = request.getParameter("account-name");
    	if ( StringUtils.isEmpty(account) ) {
    		response.sendError(400, "'account-name' parameter '" + ESAPI.encoder().encodeForHTML(account) + "' is not legal");
    		return;
    	}
    	response.setStatus(200);
    	response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
        	long accountId = accountManager.getAccountIdByName(account);
    		if ( accountId != -1 ) {    			
    			NameValuePair samlMethod = accountConfigurationManager.getConfigurationPropertyForAccount(accountId, "SAML_ALL_PARAMS_IN_QUERY");
    			if ( samlMethod != null )
    				out.println(samlMethod.getValue());
    		}
    	}
    	catch(Exception e) {
    		response.setStatus(500);   
    		logger.log(Level.SEVERE, "", e);
    	} finally {
    		out.close();
    	}
	}	

	/**
	 * Needs no account and prints the controller-wide multi-tenancy flag.
	 */
	private void queryControllerMultitenancyMode(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	
    	response.setStatus(200);
    	response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
        	out.println(configMngr.isControllerMultiTenant());
    	}
    	catch(Exception e) {
    		response.setStatus(500);   
    		logger.log(Level.SEVERE, "", e);
    	} finally {
    		out.close();
    	}
    }
    
    /**
     * Looks the provider up by account name directly, so there is no -1 check; a null type gives
     * an empty 200 body.
     */
    private void querySecurityProviderType(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	String account = request.getParameter("account-name");
    	if ( StringUtils.isEmpty(account) ) {
    		response.sendError(400, "'account-name' parameter '" + ESAPI.encoder().encodeForHTML(account) + "' is not legal");
    		return;
    	}
    	response.setStatus(200);
    	response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {        	
        	SecurityProviderType type = accountManager.getSecurityProviderForAccount(account);
    		if ( null != type ) {
    			out.println(type);
    		}
    	}
    	catch(Exception e) {
    		response.setStatus(500);   
    		logger.log(Level.SEVERE, "", e);
    	} finally {
    		out.close();
    	}
	}	
    
}
