/*
 * Serves an HTML form for viewing and editing the controller flags to callers in the system role.
 * A GET copies every flag from the ControllerFlags singleton into a sorted map and renders one
 * text field per entry. A footer follows, listing properties managed on another page, with a link
 * to that page. The form posts back to this servlet. A POST copies every request parameter into a
 * map, hands it to the singleton, then renders the same form again so the user sees the values now
 * in effect.
 */
package com.fenvetra.ee.controller.servlet;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class ControllerFlagsServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * Pre-formatted HTML fragment in which each property name ends with its own <br> tag, and
     * entries with "(as ...)" give the name the property now goes by; the footer prints it as is
     * inside a <pre> block.
     */
    private static final String MQS_MOVED_PROPERTIES = "" +
            "appdynamics.controller.dynamic.metric.data.metadata.cache.enabled (as appdynamics.metric.query.dynamic.metric.data.metadata.cache.enabled)<br>" +
            "appdynamics.metric.query.datapoints.size" + "<br>" +
            "appdynamics.metric.query.cache.metadata.async" + "<br>" +
            "appdynamics.metric.query.sql.max.items.for.in.statement" + "<br>" +
            "appdynamics.metric.query.sql.max.selects.per.union.select" + "<br>" +
            "appdynamics.metric.query.sql.batch.size" + "<br>" +
            "appdynamics.metric.query.sql.query.timeout.in.seconds" + "<br>" +
            "appdynamics.metric.query.metric.config.map.cache.loader.query.timeout.in.seconds" + "<br>" +
            "appdynamics.metric.query.metric.metadata.cache.loader.query.timeout.in.seconds" + "<br>" +
    	    "appdynamics.metric.query.batch.size" + "<br>" +
            "appdynamics.metric.query.wildcard.matching.cache.enabled" + "<br>" +
            "appdynamics.metric.query.wildcard.matching.cache.size" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.enabled" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.default.selector" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.rate.minutes" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.determination.rate.minutes" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.removal.rate.minutes" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.determination.batch.size" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.removal.batch.size" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.sql.delete.limit" + "<br>" +
            "appdynamics.metric.query.config.map.duplicates.cleanup.service.queue.max.size" + "<br>" +
            "com.appdynamics.metric.query.hierarchy.duplicates.cleanup.batch.size (as appdynamics.metric.query.hierarchy.duplicates.cleanup.batch.size)" + "<br>" +
            "com.appdynamics.metric.query.hierarchy.duplicates.cleanup.rate.seconds (as appdynamics.metric.query.hierarchy.duplicates.cleanup.rate.seconds)" + "<br>" +
            "com.appdynamics.metric.query.hierarchy.duplicates.queue.enabled (as appdynamics.metric.query.hierarchy.duplicates.queue.enabled)" + "<br>" +
            "com.appdynamics.metric.query.hierarchy.duplicates.cleanup.enabled (as appdynamics.metric.query.hierarchy.duplicates.cleanup.enabled)" + "<br>" +
            "appdynamics.metric.query.data.cache.bypass.when.reading" + "<br>" +
            "appdynamics.metric.query.data.cache.purger.last.read.expiration.min" + "<br>" +
            "appdynamics.metric.query.data.cache.purger.type" + "<br>";

    public ControllerFlagsServlet()
    {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
    {
        // The role check lives here and not in doGetInternal, so doGetInternal (marked
        // VisibleForTesting) runs with no role check and any new caller of it must do its own
        // guarding; doPost repeats the same guard.
        if (!UserLoginContext.isSystemRole())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }

        doGetInternal(httpServletRequest, httpServletResponse);
    }

    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException
    {
        httpServletResponse.setContentType("text/html");
        PrintWriter writer = httpServletResponse.getWriter();

        writer.println("<form name=\"input\" action=\"ControllerFlagsServlet\" method=\"post\">");

        // A TreeMap orders the flags by key, so the fields render alphabetically and in the same
        // order on every request.
        Map<String, String> map = new TreeMap<String, String>();
        ControllerFlags.getInstance().toProperties(map);

        for (Map.Entry<String, String> entry : map.entrySet())
        {
            // The escaped key serves as both the visible label and the input's name attribute, and
            // the value is escaped too, so quotes or angle brackets in a flag cannot break the
            // markup; the browser unescapes the attribute, so the posted parameter name equals the
            // original key.
            String key = StringEscapeUtils.escapeHtml(entry.getKey());
            writer.println(key + ": <input type=\"text\" name=\"" + key + "\" value=\"" + StringEscapeUtils.escapeHtml(entry.getValue()) + "\"><br>");

        }
        // The footer is written after the closing form tag, so its text is not part of the
        // submitted data.
        writer.println("<input type=\"submit\" value=\"Submit\">\n</form>\n");
        writer.println(getFooter(httpServletRequest));
    }

    String getFooter(HttpServletRequest req) {
        String operatorServletUri = String.format(
                "%s://%s:%d%s/%s",
                req.getScheme(), req.getServerName(), req.getServerPort(), req.getContextPath(), "private/operator/mqs/configuration");
        String link = "<br><br>Properties bellow has been moved to <a href="+operatorServletUri+">Operator Servlet | MQS Configuration</a>";

        // String.join receives a single element here, so it returns the constant unchanged and the
        // delimiter never appears; the line breaks come from the <br> tags already inside the
        // constant.
        return link + "<pre>" + String.join("<br>\\n", MQS_MOVED_PROPERTIES) + "</pre>";
    }

    @Override
    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
    {
        if (!UserLoginContext.isSystemRole())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }

        doPostInternal(httpServletRequest, httpServletResponse);
    }

    @VisibleForTesting
    protected void doPostInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        // Every request parameter becomes an entry, query-string ones included; the submit input
        // has no name, so it adds no entry, and getParameter keeps only the first value of a
        // repeated name.
        for (String key : httpServletRequest.getParameterMap().keySet())
        {
            map.put(key, httpServletRequest.getParameter(key));
        }
        // Whatever fromProperties does with the map, the response below reads the flags again, so
        // the page shows the resulting state rather than echoing the submitted values.
        ControllerFlags.getInstance().fromProperties(map);
        PrintWriter writer = httpServletResponse.getWriter();
        // Written first because doGetInternal appends the refreshed form to the same writer.
        writer.println("Properties updated <br><br>");
        doGetInternal(httpServletRequest, httpServletResponse);
    }
}
