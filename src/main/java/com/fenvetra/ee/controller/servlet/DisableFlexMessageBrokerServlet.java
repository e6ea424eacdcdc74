package com.fenvetra.ee.controller.servlet;

import javax.servlet.http.HttpServlet;

/**
 * Empty servlet that adds no request handling of its own.
 */
public class DisableFlexMessageBrokerServlet extends HttpServlet
{
    /**
     * HttpServlet is Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;
}
