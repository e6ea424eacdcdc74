/*
 * Answers every GET and POST on its mapped path with a 403 status and a short HTML page saying the
 * user lacks permission.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/ServletPermissionExceptionHandler")
public class ServletPermissionExceptionHandler extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processError(response);
    }

    @VisibleForTesting
    protected void processError(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.write("<html><body>");
        out.write("<h1>You do not have sufficient permission(s) to perform this action</h1>");
        out.write("</body></html>");
    }
}
