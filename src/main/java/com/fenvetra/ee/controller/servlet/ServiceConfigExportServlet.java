/*
 * Exports a page of service configurations of one type for an application as a downloadable JSON
 * file. GET first asks the service config manager whether the current user may view
 * configurations. The internal method then parses the parameters, has the manager write into a
 * temporary file in the working directory, streams it back and deletes it; failures come back as a
 * JSON result with success false.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.constants.sps.ServiceType;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.sps.IServiceConfigManagerInternal;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.ServiceConfigExportResult;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.UserTransaction;

@MultipartConfig
@SuppressWarnings("serial")
public class ServiceConfigExportServlet extends HttpServlet
{
    private static final String ENCODING_UTF8 = "UTF-8";

    @Resource
    private UserTransaction txn;

    /**
     * Logger  for service config export operation.
     */
    private Logger logger = Logger.getLogger(ServiceConfigExportServlet.class.getName());

    /**
     * Wrapper to the local logger, for passing to subroutines.
     */
    private ILoggerWrapper logWraper;

    public ServiceConfigExportServlet()
    {
        super();
        this.logWraper = new ILoggerWrapper()
        {
            @Override

            public void log(String message)
            {
                logger.info(message);
            }

            @Override

            public void log(String message, Exception e)
            {
                logger.log(Level.INFO, message, e);
            }
        };
    }

    protected IServiceConfigManagerInternal getServiceConfigManagerInternal()
    {

        return ContextImpl.getInstance().getGlobalBeanInstance(IServiceConfigManagerInternal.class);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Any exception here becomes the same ServletPermissionException, whether it comes from
        // the manager lookup, the check itself or the denial thrown inside the try.
        try
        {
            IServiceConfigManagerInternal serviceConfigManager = getServiceConfigManagerInternal();
            if (!serviceConfigManager.isServiceConfigViewable())
            {
                throw new ServletPermissionException("The current user is not authorized to perform this action");
            }
        }
        catch (Exception e)
        {
            /*Any failure of the permission check is treated as not authorized*/
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(req, resp);
    }

    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String serviceTypeName = null;
        ServiceType serviceType = null;
        File file = null;
        ServiceConfigExportResult result = null;
        try
        {
            serviceTypeName = req.getParameter("serviceType");
            // valueOf needs the exact constant name. A missing parameter throws
            // NullPointerException and an unknown name throws IllegalArgumentException; both get
            // the generic export message, because only NumberFormatException maps to the parameter
            // message.
            serviceType = ServiceType.valueOf(serviceTypeName);
            // A missing or non-numeric applicationId, start or limit throws NumberFormatException,
            // reported as "Error processing parameters".
            long applicationId = Long.parseLong(req.getParameter("applicationId"));
            long start = Long.parseLong(req.getParameter("start"));
            long limit = Long.parseLong(req.getParameter("limit"));

            // Built from the enum name, e.g. ServiceConfig_<TYPE>_<millis>.json, relative to the
            // working directory.
            file = new File("ServiceConfig_" + serviceType.name() + "_" + System.currentTimeMillis() + ".json");
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);

            IServiceConfigManagerInternal serviceConfigManager = getServiceConfigManagerInternal();

            // start and limit are passed straight through to choose which configurations the
            // manager writes into the file.
            result = serviceConfigManager.exportServiceConfigs(serviceType, applicationId, start, limit, fileWriter);

            resp.setContentType("application/json");
            if (result.isSuccess())
            {
                // Header names are case-insensitive in HTTP, so this lower-case name sets the same
                // Content-Disposition header as in the report export.
                resp.setHeader("content-disposition", "attachment; filename=\"" + URLEncoder.encode(file.getName(), ENCODING_UTF8) + "\"");
                FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
            }
            else
            {
                resp.getOutputStream().write((result.toJSON() + "\n").getBytes(ENCODING_UTF8));
            }


        }
        catch (Exception e)
        {
            result = new ServiceConfigExportResult();
            String errMsg = null;
            if (e instanceof NumberFormatException)
            {
                errMsg = "Error processing parameters";
            }
            else if (e instanceof ObjectNotFoundException)
            {
                errMsg = e.getMessage();
            }
            else
            {
                errMsg = "Error exporting service configuration";
            }
            result.setSuccess(false);
            result.appendError(errMsg);
            resp.setContentType("application/json");
            resp.getOutputStream().write((result.toJSON() + "\n").getBytes(ENCODING_UTF8));

        }
        finally
        {
            // Deletes the temporary file whether or not the export succeeded.
            if (file != null)
            {
                file.delete();
            }
        }
    }
}
