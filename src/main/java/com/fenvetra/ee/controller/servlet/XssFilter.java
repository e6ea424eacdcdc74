/*
 * Servlet filter that runs each request through XssInputValidator's parameter, cookie and
 * context-path checks before passing it down the chain. A failed check throws ServletException, so
 * the rest of the chain is not reached.
 */
package com.fenvetra.ee.controller.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XssFilter
    implements Filter
{
    /**
     * Created once per filter instance and shared by every request it filters.
     */
    private final XssInputValidator validator;

    public XssFilter()
    {
        validator = new XssInputValidator();
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest currRequest = ((HttpServletRequest)request);
        HttpServletResponse currResponse = ((HttpServletResponse)response);
        // The checks run in order: parameters, then cookies, then the context path; the first
        // failure stops the rest.
        validator.doParameterValidation(currRequest, currResponse);
        validator.doCookieValidation(currRequest, currResponse);
        validator.doContextPathValidation(currRequest, currResponse);
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
    }
}
