/*
 * Lets system-role users view and edit the flags held by an injected ConfigService through a plain
 * HTML form. GET lists each exported flag as a text input named by its key. POST passes every
 * request parameter to importFlags and then re-renders the form through doGet, so the response
 * shows the updated values under a confirmation line. Both entry points check the role; the
 * package-visible internal methods let tests bypass that check.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.services.config.ConfigService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Servlet class to handle Http requests from clients, providing an web interface that displays the flags
 * that are available to be modified via the {@link com.appdynamics.platform.services.config.ConfigService} with a simple user interface.
 */
@Singleton
public class MdsFlagsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Set once by constructor injection; as a singleton, the servlet shares this instance across
     * all requests.
     */
    private ConfigService configService;

    @Inject
    public MdsFlagsServlet(ConfigService configService){
        this.configService = configService;
    }

    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        if (!UserLoginContext.isSystemRole())
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        doGetInternal(httpServletRequest, httpServletResponse);
    }


    @VisibleForTesting
    void doGetInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        httpServletResponse.setContentType("text/html");
        PrintWriter writer = httpServletResponse.getWriter();

        // Posts back to the relative URL mdsflags, which is handled by doPost.
        writer.println("<form name=\"input\" action=\"mdsflags\" method=\"post\">");
        Map<String, String> flags = configService.exportFlags();
        for(Map.Entry<String, String> entry : flags.entrySet()){
            // The key is escaped once and used as both the visible label and the input name.
            // Browsers decode entities in the name attribute, so the posted parameter name matches
            // the original key.
            String key = StringEscapeUtils.escapeHtml(entry.getKey());
            writer.println(key + ": <input type=\"text\" name=\"" + key + "\" value=\"" + StringEscapeUtils.escapeHtml(entry.getValue()) + "\"><br>");
        }
        writer.println("<input type=\"submit\" value=\"Submit\">\n" +
                "</form>\n");


    }

    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        if (!UserLoginContext.isSystemRole())
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        doPostInternal(httpServletRequest, httpServletResponse);
    }

    @VisibleForTesting
    void doPostInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        Map<String, String> map = new HashMap<String, String>();
        // Every parameter is forwarded, including any from the query string; getParameter keeps
        // only the first value of a repeated name.
        for (String key : httpServletRequest.getParameterMap().keySet()) {
            map.put(key, httpServletRequest.getParameter(key));
        }

        configService.importFlags(map);

        // The confirmation line is written before the form, on the same writer.
        PrintWriter writer = httpServletResponse.getWriter();
        writer.println("Properties updated <br><br>");
        // Calls doGet rather than doGetInternal, so the role check runs a second time; the form
        // shows the flags as exported after the import.
        doGet(httpServletRequest, httpServletResponse);
    }

}
