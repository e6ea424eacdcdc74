/*
 * Serves an HTML page, for system-role users only, that controls a launcher object found through
 * JNDI. Without an invoke parameter it writes three links pointing back to the same URI, for
 * status, start and kill. With an invoke parameter it echoes the escaped parameter and the role
 * flag, then calls the matching launcher method and prints the text it returns inside a span that
 * keeps line breaks. Each action performs a fresh JNDI lookup through getDBMonLauncher: a null
 * binding yields a fixed message, and a failed lookup throws a RuntimeException out of the
 * request.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.dbmon.api.launcher.ILauncher;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Launcher / Kill Control for DBMon Agent.
 */

@WebServlet(value = "/private/dbmonlauncher")
public class DBMonServiceLauncherServlet extends HttpServlet {

    private static String DBMON_LAUNCHER_GLOBAL_LOOKUP_NAME = "java:global/dbmon/launcher";
    private static Logger logger = Logger.getLogger(DBMonServiceLauncherServlet.class.getName());
    private static String LAUNCHER_NULL_MESSAGE = "DBMON_LAUNCHER_INSTANCE is NULL. ISSUE with JNDI Lookup";
    /**
     * white-space: pre-wrap keeps the newlines in the launcher's returned text when it is shown as
     * HTML.
     */
    private static String SPAN_START = "<br/> <span style=\"white-space: pre-wrap\">result = \n\n";
    private static String SPAN_END = " </span>";

    /**
     * Only GET is overridden; other HTTP methods get HttpServlet's default handling.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Checked before any content type is set or any output is written, so a rejected caller
        // gets no page.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }

        response.setContentType("text/html");
        String invokeParam = request.getParameter("invoke");
        // StringUtil.isEmpty decides when the menu is shown instead of an action.
        if (StringUtil.isEmpty(invokeParam)) {
            PrintWriter out = response.getWriter();
            out.write("<html><body><div id='LauncherAccessUI'>");
            out.write("<h2>DBMon Launcher API's</h2>");
            // Each link reuses the request URI, so the links keep the context path the page was
            // reached with.
            out.write(generateHyperLinkMarkup(request.getRequestURI(), "status", "Status"));
            out.write(generateHyperLinkMarkup(request.getRequestURI(), "start", "Start"));
            out.write(generateHyperLinkMarkup(request.getRequestURI(), "kill", "Kill"));
            out.write("</div></body></html>");
            out.close();
            return;
        }

        PrintWriter out = response.getWriter();
        out.write("<html><body><div id='LauncherAccessUI'>");
        // The parameter is escaped because it is echoed back into the HTML.
        out.write("<br/> invokeParam= " + StringEscapeUtils.escapeHtml(invokeParam));
        out.write("<br/> isSystemRole= " + UserLoginContext.isSystemRole());
        // A value other than the three cases matches nothing, so the page shows only the two echo
        // lines.
        switch (invokeParam) {
            case "status":
                logger.info("Accessing DBMonLauncher status");
                out.write(SPAN_START + status() + SPAN_END);
                break;
            case "start":
                logger.info("Starting DBMonLauncher");
                out.write(SPAN_START + start() + SPAN_END);
                break;
            case "kill":
                logger.info("Stopping DBMonLauncher");
                out.write(SPAN_START + kill() + SPAN_END);
                break;
        }

        out.close();
    }

    private String generateHyperLinkMarkup(String uri, String invokeParam, String text) {
        // Builds an unquoted href; for example uri "/ctx/private/dbmonlauncher" and "status" give
        // "<br/> <a href=/ctx/private/dbmonlauncher?invoke=status>Status</a>".
        return "<br/> <a href=" + uri + "?invoke=" + invokeParam + ">" + text + "</a>";
    }

    /**
     * status, start and kill share one shape: a fresh lookup, then the launcher's own text, or
     * LAUNCHER_NULL_MESSAGE when the lookup found nothing.
     */
    private String status() {
        Optional<ILauncher> dbmonLauncher = getDBMonLauncher();
        if(dbmonLauncher.isPresent())
        {
            return dbmonLauncher.get().status();
        }
        return LAUNCHER_NULL_MESSAGE;
    }

    private String start() {
        Optional<ILauncher> dbmonLauncher = getDBMonLauncher();
        if(dbmonLauncher.isPresent())
        {
            return dbmonLauncher.get().start();
        }
        return LAUNCHER_NULL_MESSAGE;
    }

    private String kill() {
        Optional<ILauncher> dbmonLauncher = getDBMonLauncher();
        if(dbmonLauncher.isPresent())
        {
            return dbmonLauncher.get().kill();
        }
        return LAUNCHER_NULL_MESSAGE;
    }

    /**
     * Public and static, so it can be called without a servlet instance.
     */
    public static Optional<ILauncher> getDBMonLauncher() throws RuntimeException {
        try {
            logger.info("Trying to access DBMon launcher JNDI. Lookup Name = "+DBMON_LAUNCHER_GLOBAL_LOOKUP_NAME);
            InitialContext ctx = new InitialContext();
            // Each call creates a new InitialContext and looks the name up again; nothing is
            // cached between requests.
            ILauncher dbmonLauncher = (ILauncher) ctx.lookup(DBMON_LAUNCHER_GLOBAL_LOOKUP_NAME);
            logger.info("DBMon Launcher JNDI accessed successfully. launcher object = " + dbmonLauncher);
            // ofNullable turns a null binding into an empty Optional, which callers answer with
            // LAUNCHER_NULL_MESSAGE.
            return Optional.ofNullable(dbmonLauncher);
        } catch (Exception e){
            logger.log(Level.SEVERE, "Problem accessing the DBMon Launcer JNDI", e);
            // Any lookup failure, including a ClassCastException when the bound object is not an
            // ILauncher, is rethrown unchecked with the same message and leaves the request.
            throw new RuntimeException(LAUNCHER_NULL_MESSAGE, e);
        }
    }

}
