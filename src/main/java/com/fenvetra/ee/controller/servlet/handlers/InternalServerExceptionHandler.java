/*
 * Renders the error page for failed requests dispatched to this servlet, for GET, POST, PUT and
 * DELETE alike. Each call makes a fresh exception id and logs it with the exception from the
 * standard error attribute, under a rate limit shared by all requests. It then writes an HTML page
 * showing that id. The heading depends on whether the exception's direct cause is an EJB access
 * denial, and an escaped stack trace is added only for requests under the private URL prefix.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.google.common.util.concurrent.RateLimiter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBAccessException;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

@WebServlet(value = {"/InternalServerExceptionHandler"})
public class InternalServerExceptionHandler extends HttpServlet {

    private final static Logger logger = Logger.getLogger(InternalServerExceptionHandler.class.getName());
    /**
     * URL prefix of requests whose error page includes the stack trace.
     */
    private static final String privateURLString = "/controller/private";
    // 10 / 60.0 is about 0.167 permits per second, or one log entry every six seconds on average.
    private static final double TEN_PERMITS_PER_MINUTE = 10 / 60.0;
    private static final RateLimiter logRateLimiter = RateLimiter.create(TEN_PERMITS_PER_MINUTE);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(request, response);
    }

    // An error is dispatched here with the method of the failed request (a REST PUT or DELETE too).
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(request, response);
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(request, response);
    }

    private void processError(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final String exceptionId = UUID.randomUUID().toString();
        Throwable throwable = (Throwable) request.getAttribute("javax.servlet.error.exception");
        // tryAcquire does not wait: when no permit is free the log entry is skipped but the id
        // still appears on the page, so that id may have no matching log line.
        if (logRateLimiter.tryAcquire()) {
            if (throwable != null) {
                final String errorMessage = String.format("500 Error with Exception Id: %s and Class Name: %s", exceptionId, throwable.getClass().getName());
                logger.log(Level.SEVERE, errorMessage, throwable);
            } else {
                logger.log(Level.SEVERE, "500 Error with Exception Id:" + exceptionId);
            }
        }

        response.setContentType("text/html");
        final PrintWriter out = response.getWriter();

        out.write("<html><body>");
        // Only the immediate cause is tested, so an EJBAccessException thrown directly or nested
        // deeper gets the generic 500 heading.
        if (isPermissionException(throwable)) {
            out.write("<h1>You do not have sufficient permission(s) to perform this action</h1>");
        } else {
            out.write("<h1>500 Internal Server Error</h1>");
        }
        out.write("<br/>");
        out.write("Exception Id:" + exceptionId);
        out.write("<br/>");

        // An original URI such as "/controller/private/x" shows the trace, while
        // "/controller/rest/x" or a missing URI attribute does not; escaping keeps the trace text
        // from being read as markup.
        if (isPrivateURL(request) && throwable != null) {
            out.write("<pre>");
            out.write(StringEscapeUtils.escapeHtml(ExceptionUtils.getStackTrace(throwable)));
            out.write("</pre>");
        }
        out.write("</body></html>");
    }

    private boolean isPrivateURL(HttpServletRequest request) throws IOException {
        String originalUri = (String) request.getAttribute("javax.servlet.error.request_uri");
        return (originalUri != null) && originalUri.startsWith(privateURLString);
    }

    private boolean isPermissionException(Throwable t) {
        return t != null && t.getCause() instanceof EJBAccessException;
    }
}
