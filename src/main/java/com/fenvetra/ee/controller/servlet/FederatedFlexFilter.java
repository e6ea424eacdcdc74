package com.fenvetra.ee.controller.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Wraps requests whose Referer names an account under "/u/", giving them a principal built from
 * the session's per-account logins.
 */
public class FederatedFlexFilter implements Filter {
    
    private static String SESSION_PREFIX = "/u/";

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse response,
            FilterChain chain) throws ServletException, IOException {

        // Get the current request
        HttpServletRequest request = (HttpServletRequest) req;
        // Requests without a Referer containing "/u/" pass through unwrapped.
        if (request != null && request.getHeader("Referer") != null && 
            request.getHeader("Referer").contains(SESSION_PREFIX)){
            
            // Take the session title, for the given controller its
            // [protocol][:/][/][instance][:port]/u/title/#!<key value pairs>
            // and get the account URL
            String[] splitRefererHeader = request.getHeader("Referer").split("/");

            // If the split URL isn't valid, short circuit
            if (splitRefererHeader.length < 4){
                // Fewer than four segments pass through unwrapped.
                chain.doFilter(req, response);
                return;
            }
            String accountName = splitRefererHeader[splitRefererHeader.length - 2];

            // Get the logins map from the session, creating it if missing
            Map<String, String> currentLogins;
            // getSession() creates a session if none exists; the "logins" map is created on first
            // use.
            if (request.getSession().getAttribute("logins") != null){
                currentLogins = (Map<String, String>) request.getSession().getAttribute("logins");
            }else{
                request.getSession().setAttribute("logins", new HashMap<String, String>());
                currentLogins = (Map<String, String>) request.getSession().getAttribute("logins");
            }

            // Look up the user logged in for this account
            String userName = currentLogins.get(accountName);
            String principalString;
            // With no login recorded for the account, the wrapper receives a null principal.
            if (userName == null){
                principalString = null;
            }else{
                // Format the principal as username@account
                principalString = userName + "@" + accountName;
            }
            chain.doFilter(new SessionRequestWrapper(principalString, request), response);

        }else{
            chain.doFilter(req, response);
        }

    }

}
