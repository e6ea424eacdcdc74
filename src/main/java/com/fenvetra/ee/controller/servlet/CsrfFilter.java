/*
 * While the CSRF flag is on, this servlet filter blocks cookie-session requests to authenticated
 * URLs unless they carry a token derived from their session or pass an alternative check attached
 * to the request. A token is issued as a script-readable cookie whenever a request to one of the
 * configured authentication URLs ends with status 200. The token is a SHA-1 hex digest of the
 * session id plus a salt created once per class load, so each check can recompute it and nothing
 * has to be stored. Rejected requests get 403 and are logged through a frequency-and-interval
 * logger with a marker per URL.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.filter.RestSessionFilter;
import com.fenvetra.ee.controller.servlet.logging.FrequencyAndTimeIntervalLogManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Marker;

/**
 * Rejects requests without a valid CSRF token in order to discourage cross-domain requests to the Controller from third party servers
 */
public class CsrfFilter implements Filter {

    private static final Logger logger = Logger.getLogger(CsrfFilter.class.getName());

    /**
     * Handed to the frequency logger as its skip frequency, and the reset interval below as its
     * interval; that interval is converted to seconds, so 60 minutes becomes 3600.
     */
    private final static long CSRF_LOGGER_SKIP_FREQUENCY = 10_000;
    private final static long CSRF_LOGGER_RESET_INTERVAL_MINUTES = 60;

    static private final Set<org.slf4j.Marker> excludedMarkers = new HashSet<>(Arrays.asList(FrequencyAndTimeIntervalLogManager.getMarker("")));
    static private final org.slf4j.Logger freqLogger = FrequencyAndTimeIntervalLogManager.getLogger(logger, excludedMarkers, CSRF_LOGGER_SKIP_FREQUENCY, TimeUnit.MINUTES.toSeconds(CSRF_LOGGER_RESET_INTERVAL_MINUTES));

    private final static String PARAMETER_DELIMITER = ",";
    /**
     * Created once when the class loads, so every token changes on restart and a token issued by
     * one running instance does not validate on another.
     */
    private final static String SALT_VALUE = java.util.UUID.randomUUID().toString();
    /**
     * Static and assigned by init, so all instances of the filter share the list loaded last; the
     * flag is read only in init, so later changes to it apply only after the filter is initialised
     * again.
     */
    private static List<String> authUrls;

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        String authUrlsParam = ControllerFlags.getInstance().getCsrfFilterAuthUrls();
        if (authUrlsParam == null || authUrlsParam.isEmpty()) {
            authUrls = new ArrayList<>();
        } else {
            // Split without trimming, so each entry must equal a servlet path exactly:
            // "/auth,/login" gives /auth and /login, while "/auth, /login" gives " /login", which
            // never matches.
            authUrls = new ArrayList<>(Arrays.asList(authUrlsParam.split(PARAMETER_DELIMITER)));
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The enabled flag is read on every request; while it is off, all traffic passes without
        // checks and no tokens are issued.
        if (!ControllerFlags.getInstance().isCsrfFilterEnabled()) {
            chain.doFilter(request, response);
            return;
        }

        if ((!(request instanceof HttpServletRequest))) {
            throw new ServletException(
                    "Server misconfigured: only expect OutputType filter to handle HTTP requests.");
        }

        if ((!(response instanceof HttpServletResponse))) {
            throw new ServletException(
                    "Server misconfigured: only expect OutputType filter to handle HTTP responses.");
        }


        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Authentication URLs skip the check because tokens are issued there; the chain runs first
        // so the session and the response status are settled before a cookie is added.
        if (authUrls.contains(httpRequest.getServletPath())) {
            chain.doFilter(request, response);
            if (((HttpServletResponse) response).getStatus() == HttpServletResponse.SC_OK) {
                insertCsrfTokenInResponse(httpRequest, httpResponse);
            }
            return;
        }

        // Only check requests that require authentication and carry a session cookie
        if (RestSessionFilter.requestURLRequiresAuthentication(request)
                && httpRequest.isRequestedSessionIdFromCookie()) {

            try {
                // The token is checked first, so the alternative authentication, which may
                // evaluate a supplier, runs only when the token check fails.
                if (!hasValidCsrfToken(httpRequest) && !hasValidAuthentication(httpRequest)) {

                    String url = httpRequest.getRequestURL().toString();
                    String queryString = httpRequest.getQueryString();
                    String fullURL = url + "?" + queryString;
                    // The marker is built from the URL without its query string, while the message
                    // carries the full URL.
                    freqLogger.error(FrequencyAndTimeIntervalLogManager.getMarker(url), "Missing CSRF in URL: " + fullURL);
                    ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
            }catch(Exception x) {
                // Any exception during validation, such as one from hashing or from the supplier,
                // counts as a failure and is answered with 403.
                logger.severe("Failed CSRF validation - Error: " + x.getMessage());
                ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }

        // Reached when the check passed or did not apply, which covers URLs that need no
        // authentication and requests whose session id did not come from a cookie.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() { }

    private boolean hasValidAuthentication(HttpServletRequest request) {
        // A Boolean attribute is an explicit verdict and takes precedence over any supplier.
        Object validationPerformed = request.getAttribute("CSRF_AUTHENTICATION_PERFORMED");
        if (validationPerformed instanceof Boolean) {
            return (Boolean)validationPerformed;
        }

        // Because the attribute is removed before evaluation, a second call within the same
        // request falls through to false unless a Boolean verdict has been set.
        Object directAuthenticationFunction = request.getAttribute("CSRF_DIRECT_VALIDATION_FUNCTION");
        if (directAuthenticationFunction instanceof BooleanSupplier) {
            // The supplier is evaluated at most once per request
            request.removeAttribute("CSRF_DIRECT_VALIDATION_FUNCTION");
            return ((BooleanSupplier)directAuthenticationFunction).getAsBoolean();

        }
        return false;
    }

    private void insertCsrfTokenInResponse(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException {
        // getSession(false) never creates a session, so no token is issued when the authentication
        // request left none.
        final HttpSession session = httpRequest.getSession(false);
        try {
            if (session != null) {
                String csrfToken = generateCsrfToken(session);
                final Cookie csrfCookie = new Cookie("X-CSRF-TOKEN", csrfToken);
                csrfCookie.setPath(httpRequest.getContextPath());
                // HttpOnly is off so page scripts can read the token and send it back in the
                // X-CSRF-TOKEN header; Secure follows the request, so over plain HTTP the cookie
                // is not marked secure.
                csrfCookie.setHttpOnly(false);
                csrfCookie.setSecure(httpRequest.isSecure());
                httpResponse.addCookie(csrfCookie);
            } else {
                logger.info("Missing session information.");
            }
        } catch (Exception e) {
            logger.severe("Failed to generate CSRF token");
        }
    }

    private String generateCsrfToken(HttpSession session) {
        final String sessionId = session.getId();

        // Deterministic for a given session id and salt, so each check recomputes the same value;
        // a new session id yields a new token.
        return PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(sessionId + SALT_VALUE);
    }

    private boolean hasValidCsrfToken(HttpServletRequest httpRequest) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {

        final HttpSession session = httpRequest.getSession(false);

        if (session != null) {
            final String expectedCsrfTokenValue = generateCsrfToken(session);

            final String csrfTokenHeaderValue = httpRequest.getHeader("X-CSRF-TOKEN");
            // A non-empty header takes priority, and if it is wrong the request parameter is not
            // consulted; the hex digest is compared ignoring case, so an upper-case copy also
            // matches.
            if(csrfTokenHeaderValue != null && !csrfTokenHeaderValue.isEmpty()) {
                return expectedCsrfTokenValue.equalsIgnoreCase(csrfTokenHeaderValue);
            } else {
                //check the parameter value
                final String csrfTokenParameterValue = httpRequest.getParameter("X-CSRF-TOKEN");
                if(csrfTokenParameterValue != null && !csrfTokenParameterValue.isEmpty()) {
                    return expectedCsrfTokenValue.equalsIgnoreCase(csrfTokenParameterValue);
                } else{
                    return false;
                }
            }
        } else {
            // No session to validate the token against
            return true;
        }
    }
}
