/*
 * Tags each request with an origin before passing it down the filter chain. Requests whose URI
 * ends with one of the two message-broker AMF paths run as HTTP_FLEX and all others as HTTP; the
 * rest of the chain executes inside RequestOrigin.runAs.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.RequestOrigin;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class RequestOriginMarkingFilter implements Filter {

    private static final String AMF = "/messagebroker/amf";
    private static final String AMF_SECURE = "/messagebroker/amfsecure";

    @Override
    public void init(FilterConfig filterConfig) {

    }

    @Override
    public void doFilter(ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        final String uri = ((HttpServletRequest)request).getRequestURI();
        RequestOrigin requestOrigin;
        // This is a suffix match, so any context prefix is allowed:
        // "/controller/messagebroker/amfsecure" matches AMF_SECURE, while "/messagebroker/amf/x"
        // matches neither.
        if (uri.endsWith(AMF) || uri.endsWith(AMF_SECURE)) {
            requestOrigin = RequestOrigin.HTTP_FLEX;
        } else {
            requestOrigin = RequestOrigin.HTTP;
        }
        // The callable returns null because the chain produces no value.
        RequestOrigin.runAs(() -> {
            chain.doFilter(request, response);
            return null;
        }, requestOrigin);
    }

    @Override
    public void destroy() {

    }
}
