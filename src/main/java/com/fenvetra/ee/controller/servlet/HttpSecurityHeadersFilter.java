/*
 * Adds configured security headers to HTTP responses. init reads filter init parameters whose
 * names are the header names themselves and stores up to five values. For each request, doFilter
 * checks a global controller flag; when it is set, the filter copies every configured value onto
 * the response before passing the request down the chain. A header with no matching init parameter
 * is never set by this filter.
 */
package com.fenvetra.ee.controller.servlet;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class HttpSecurityHeadersFilter implements Filter {

    /**
     * Each of these fields holds the value of the init parameter with the same header name; null
     * means the header is left untouched.
     */
    private String xFrameOptions = null;
    private String xContentTypeOptions = null;
    private String xXssProtection = null;
    private String strictTransportSecurity = null;
    private String contentSecurityPolicy = null;

    public HttpSecurityHeadersFilter() {
    }

    public void init(FilterConfig config) throws ServletException {
        // Matching is exact and case-sensitive, so a parameter named x-frame-options (lower case)
        // is ignored.
        Enumeration<?> e = config.getInitParameterNames();
        while (e.hasMoreElements()) {
            String paramName = (String) e.nextElement();
            if (paramName != null) {
                // Independent if checks rather than else-if; a given name can match at most one of
                // them anyway.
                if (paramName.equals("X-Frame-Options")) {
                    String value = config.getInitParameter(paramName);
                    if (value != null) {
                        xFrameOptions = value;
                    }
                }
                if (paramName.equals("X-Content-Type-Options")) {
                    String value = config.getInitParameter(paramName);
                    if (value != null) {
                        xContentTypeOptions = value;
                    }
                }
                if (paramName.equals("X-XSS-Protection")) {
                    String value = config.getInitParameter(paramName);
                    if (value != null) {
                        xXssProtection = value;
                    }
                }
                if (paramName.equals("Strict-Transport-Security")) {
                    String value = config.getInitParameter(paramName);
                    if (value != null) {
                        strictTransportSecurity = value;
                    }
                }
                if (paramName.equals("Content-Security-Policy")) {
                    String value = config.getInitParameter(paramName);
                    if (value != null) {
                        contentSecurityPolicy = value;
                    }
                }
            }
        }
    }

    /**
     * Checks if an HTTP response header needs to be appended to the ServletResponse
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The flag is read on every request, so toggling it takes effect without reinitializing
        // the filter. Responses that are not HTTP pass through unchanged.
        if (shouldApplyFilter() && response instanceof HttpServletResponse) {
            addHeaders((HttpServletResponse) response);
        }

        // Headers are set before the chain runs, because once downstream code commits the
        // response, new headers are no longer sent.
        chain.doFilter(request, response);
    }


    public void destroy() {
    }

    @VisibleForTesting
    boolean shouldApplyFilter() {
        return ControllerFlags.getInstance().isHttpSecurityHeadersEnabled();
    }

    @VisibleForTesting
    void addHeaders(HttpServletResponse httpServletResponse) {
        if (xFrameOptions != null) {
            httpServletResponse.setHeader("X-Frame-Options", xFrameOptions);
        }
        if (xContentTypeOptions != null) {
            httpServletResponse.setHeader("X-Content-Type-Options", xContentTypeOptions);
        }
        if (xXssProtection != null) {
            httpServletResponse.setHeader("X-XSS-Protection", xXssProtection);
        }
        if (strictTransportSecurity != null) {
            httpServletResponse.setHeader("Strict-Transport-Security", strictTransportSecurity);
        }
        if (contentSecurityPolicy != null) {
            httpServletResponse.setHeader("Content-Security-Policy", contentSecurityPolicy);
        }
    }
}
