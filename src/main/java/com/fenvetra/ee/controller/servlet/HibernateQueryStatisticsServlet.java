/*
 * Renders Hibernate query statistics as an HTML page for users in the system role. GET and POST
 * both check the role through UserLoginContext and then share doGetInternal. doGetInternal prints
 * either an aggregate summary, when the summary parameter is non-empty, or a table with one row
 * per query statistic. Both views read fresh data from the injected configuration manager on every
 * request. A ServerException from the manager is wrapped in a ServletException and left to the
 * container.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.HibernateQueryStatisticSummary;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatistics;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJB;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HibernateQueryStatisticsServlet extends HttpServlet implements Servlet {
    private static final long serialVersionUID = 1L;


    /**
     * Container-injected source of both the per-query statistics and the summary; nothing is
     * cached in the servlet.
     */
    @EJB
    private IConfigurationManager configManager;

    /**
     * @see HttpServlet#HttpServlet()
     */
    public HibernateQueryStatisticsServlet() {
        super();
    }

    /**
     * doGet()
     *
     * Invoked by the HTTP GET method. Delegates request processing to the doGetInternal method.
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // The role check runs before anything is written, so an unauthorized caller gets the
        // permission exception instead of a partial page.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(request, response);
    }

    /**
     * doGetInternal()
     *
     * Provides the implemenation for the GET and POST methods.
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // The content type is set before getWriter is called, so the writer encodes the page as
        // UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();

        try {

            String summary = request.getParameter("summary");
            // Any non-empty value selects the summary view, so both summary=1 and summary=false
            // print it; only an absent or empty parameter gives the table.
            if (!StringUtils.isEmpty(summary)) {
                printQueryStatisticsSummary(out);
                return;
            }

            out.println("<h1>Hibernate Query Statistics</h1>");
            out.println("All times are in milliseconds");
            out.println("<br><br>");


            // Each array element becomes one table row; an empty array leaves only the header row.
            HibernateQueryStatistics[] stats = configManager.getHibernateQueryStatistics();

            out.println("<table border='1'>");

            // The order of these headings must match the order of the cells printed for each row
            // below.
            out.println("<tr><th>Query</th><th>Exec Count</th><th>Avg Exec Time</th><th>Max Exec Time</th><th>Min Exec Time</th><th>Exec Row Count</th><th>Hit Count</th><th>Miss Count</th><th>Put Count</th></tr>");
            for (HibernateQueryStatistics stat : stats) {
                out.println("<tr>");

                // The query text is cut to its first 500 characters before escaping. A
                // 1200-character query shows characters 0 to 499, and a shorter one prints whole.
                // Escaping keeps quotes and angle brackets in the query from being read as markup.
                out.println("<td>" + StringEscapeUtils.escapeHtml(stat.getQuery().substring(0, Math.min(500, stat.getQuery().length()))) + "</td>");
                out.println("<td>" + stat.getExecutionCount() + "</td>");
                out.println("<td>" + stat.getExecutionAvgTime() + "</td>");
                out.println("<td>" + stat.getExecutionMaxTime() + "</td>");
                out.println("<td>" + stat.getExecutionMinTime() + "</td>");
                out.println("<td>" + stat.getExecutionRowCount() + "</td>");

                out.println("<td>" + stat.getHitCount() + "</td>");
                out.println("<td>" + stat.getMissCount() + "</td>");
                out.println("<td>" + stat.getPutCount() + "</td>");

                out.println("</tr>");

            }
            out.println("</table>");


        } catch (ServerException e) {
            // Manager failures surface as a ServletException carrying the original cause.
            throw new ServletException(e);
        }
    }

    /**
     * doPost()
     *
     * Invoked by the HTTP POST method. Delegates request processing to the doGetInternal method.
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // POST gets the same role check and the same rendering as GET, so the summary parameter
        // may come from the form body as well as the query string.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(request, response);
    }

    /**
     * Prints the aggregate counters as lines separated by <br>. Only the query string of the
     * slowest execution is HTML-escaped; the counters are printed as returned. The caller returns
     * right after this, so no table follows.
     */
    private void printQueryStatisticsSummary(PrintWriter out) throws ServerException {

        HibernateQueryStatisticSummary summary = configManager.getHibernateQueryStatisticsSummary();
        out.println("<h1>Hibernate Query Statistics Summary</h1>");

        out.println("<br> Number of query stats collected: " + summary.getNumberOfQueryStats());
        out.println("<br> Query cache hits: " + summary.getQueryCacheHitCount());
        out.println("<br> Query cache misses: " + summary.getQueryCacheMissCount());
        out.println("<br> Query cache puts: " + summary.getQueryCachePutCount());
        out.println("<br> Execution count: " + summary.getQueryExecutionCount());
        out.println("<br> Max execution time: " + summary.getQueryExecutionMaxTime());
        out.println("<br> Max execution time query: " + StringEscapeUtils.escapeHtml(summary.getQueryExecutionMaxTimeQueryString()));
        out.println("<br><br>");


    }
}
