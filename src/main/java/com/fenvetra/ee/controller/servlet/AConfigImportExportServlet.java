/*
 * Base servlet that resolves the target application for configuration import and export requests
 * from the request path, using the injected application manager; subclasses call
 * getApplicationFromURI with the URI already split on "/".
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;

public class AConfigImportExportServlet extends HttpServlet
{
    /** The string for the UTF-8 Character set encoding */
    protected static final String UTF_8 = "UTF-8";

    /**
     * Injected application manager.
     */
    @EJB
    protected IApplicationManagerInternal applicationManager;

    /**
     * Returns the application, based on the request URI.
     *
     * @param uriSplit the split request uri
     * @return the application
     * @throws ServerException
     * @throws ServletException
     */
    protected Application getApplicationFromURI(String[] uriSplit) throws ServerException, ServletException
    {
        // Index 3 needs at least four elements; splitting "/a/b/c" on "/" gives "", "a", "b", "c",
        // so the third path segment is the one used.
        if (uriSplit.length < 4)
        {
            throw new ServletException("URL does not contain the application name or id.");
        }

        Application application;
        String applicationName = uriSplit[3];
        if (StringUtils.isNumeric(applicationName))
        {
            // isNumeric also accepts an empty string and digit runs too long for a long, so
            // parseLong can still fail here and is mapped to a ServletException.
            try
            {
                long appId = Long.parseLong(applicationName);
                application = applicationManager.getApplicationById(appId);
            }
            catch (NumberFormatException ex)
            {
                throw new ServletException("Invalid application id: " + applicationName);
            }
        }
        else
        {
            application = applicationManager.getApplicationByName(applicationName);
        }

        // A null from either lookup is reported as a missing application under the name or id
        // exactly as given.
        if (application == null)
        {
            throw new ServletException(String.format("Application with name/id %s does not exist.", applicationName));
        }

        return application;
    }
}
