/*
 * Runs the custom dashboard migration on a GET from a system-role caller and returns the resulting
 * status as indented JSON. doGet checks the role and throws ServletPermissionException for anyone
 * else. doGetInternal fetches the migration service from the injector, runs it, and serializes the
 * returned status object with Jackson. A ServerException from the migration, or an IOException
 * from serializing or writing, is wrapped in a ServletException and left for the container to
 * handle.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.dashboard.CustomDashboardMigrationService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardMigrationStatus;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A private servlet handling custom dashboard migration. Can only be invoked by system user.
 */
public class CustomDashboardMigrationServlet extends HttpServlet
{
    /**
     * Runs the migration and writes the migration status as JSON.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // The role check comes before any migration work, so a rejected caller changes nothing.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(req, resp);
    }

    /**
     * @param req - http servlet request
     * @param resp - http servlet response
     * @throws ServletException
     */
    @VisibleForTesting
    void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException
    {
        // The service comes from the Guice injector on each request.
        CustomDashboardMigrationService migrationService = AdInjector.getGuiceClass(CustomDashboardMigrationService.class);
        try
        {
            CustomDashboardMigrationStatus migrationStatus = migrationService.migrateDashboards();
            // A new mapper is built per request; INDENT_OUTPUT pretty-prints the status so it is
            // readable in a browser.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);

            // The content type is set before getWriter so the writer is created for this response
            // type.
            resp.setContentType("application/json");
            resp.getWriter().println(objectMapper.writeValueAsString(migrationStatus));
        }
        catch (ServerException | IOException e)
        {
            throw new ServletException(e);
        }
    }
}
