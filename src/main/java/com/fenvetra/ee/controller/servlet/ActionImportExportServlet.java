/*
 * Exports and imports alerting actions of one application over HTTP. GET has the action service
 * write actions as JSON to a temporary file, streams that file back as an attachment and deletes
 * it. POST takes one uploaded file from a multipart request and imports it inside a
 * UserTransaction. Both resolve the application from the decoded URI through the inherited helper,
 * write failure text into the response body, and report elapsed time to telemetry in finally.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ActionImportExportServlet extends AConfigImportExportServlet
{
    /**
     * Transaction for Import/Export.
     */
    @Resource
    private UserTransaction txn;

    /**
     * Passed into the action service calls, so export and import log through this servlet's
     * logger.
     */
    private Logger logger = Logger.getLogger(ActionImportExportServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException
    {
        // Elapsed time from here is reported in the finally block, on success and failure alike.
        long startTime = System.currentTimeMillis();

        File file = null;
        try
        {
            // Decoded first so a percent-encoded application name, such as My%20App, is matched as
            // My App.
            String requestURI = URLDecoder.decode(request.getRequestURI(), UTF_8);
            String[] uriSplit = requestURI.split("/");

            final Application application  = getApplicationFromURI(uriSplit);

            long[] actionIds = null;
            try
            {
                // A missing parameter gives parseLong a null, which throws NumberFormatException
                // just as non-numeric text does; either way actionIds stays null and the log
                // records that all actions of the application are exported.
                actionIds = new long[]{Long.parseLong(request.getParameter("actionId"))};
            }
            catch (NumberFormatException e)
            {
                logger.log(Level.FINE,"Action ID not specified. Export all actions for Application");
            }

            // Relative path, so the file lands in the process working directory; its name is also
            // the download name in the header below.
            file = new File("Action__" + FileUtil.getUniqueFileIdentifier() + ".json");
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);

            ActionService actionService = GuiceEJBInjectorHolder
                    .getInjector()
                    .getInstance(ActionService.class);

            actionService.exportActions(application.getId(),fileWriter, logger,actionIds);

            response.setContentType("application/json");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");

            FileUtil.transferContent(response.getOutputStream(),
                                     new FileInputStream(file),
                                     4096);

        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in exporting Action(s)", ex);
            // Failures are reported as text in the body with the existing status, not through
            // sendError.
            response.getOutputStream().write(("Could not export Actions: " + ex.getMessage() + "\n").getBytes(UTF_8));
        }
        finally
        {
            // file is null only when the failure came before its creation; otherwise the temporary
            // file is removed whether or not the export succeeded.
            if(file != null)
            {
                file.delete();
            }
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.EXPORT_ACTIONS_FROM_AN_APPLICATION,System
                    .currentTimeMillis() - startTime);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        long startTime = System.currentTimeMillis();
        // Create a factory for disk-based file items
        FileItemFactory factory = new DiskFileItemFactory();

        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload(factory);

        // Limit upload file size to 100MB
        upload.setFileSizeMax(100 * 1048576);
        // Set before parsing so both the import result and any error message go out as plain text.
        resp.setContentType("text/plain");

        try
        {
            String requestURI = URLDecoder.decode(req.getRequestURI(), UTF_8);
            String[] uriSplit = requestURI.split("/");

            final Application application  = getApplicationFromURI(uriSplit);

            // Parse the request
            List<FileItem> items = upload.parseRequest(req);
            FileItem fileItem = null;
            // Form fields normally have no file name and are skipped; if several files are
            // uploaded, the last one with a non-empty name wins.
            for (FileItem item : items)
            {
                // We only import one with this usecase
                if (item != null && item.getName() != null && !item.getName().isEmpty())
                {
                    fileItem = item;
                }
            }

            if (fileItem == null)
            {
                throw new ServletException("Missing Action file.");
            }

            // Begun only after the application and file are validated, so earlier failures leave
            // no transaction and the catch skips rollback.
            txn.begin();

            ActionService actionService = GuiceEJBInjectorHolder
                    .getInjector()
                    .getInstance(ActionService.class);

            String result = actionService.importActions(application,fileItem.getInputStream(),logger);

            resp.getWriter().println(result);
            // Commit runs after the result is written; a commit failure still reaches the rollback
            // path below.
            txn.commit();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Could not import Actions", e);
            try
            {
                if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
                {
                    txn.rollback();
                }
            }
            catch (Exception e1)
            {
                logger.log(Level.WARNING, "Could not rollback the transaction.", e1);
                // A failed rollback escapes as a ServletException, skipping the error text, though
                // the finally block still sends telemetry.
                throw new ServletException(e1);
            }
            resp.getWriter().println("Could not import Actions: " + e.getMessage());
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.IMPORT_ACTIONS_INTO_AN_APPLICATION,System
                    .currentTimeMillis() - startTime);
        }
    }

}
