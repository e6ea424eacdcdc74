/*
 * Exports and imports Analytics Dynamic Service configuration for one application, which is
 * resolved from the decoded request path. A GET refuses agent users, has the config reader write
 * XML into a newly created file, streams that file back as a download and then deletes it. A POST
 * refuses agent users, parses a multipart upload and gives the chosen part to the same reader type
 * inside the injected UserTransaction, committing on success and rolling back on failure. Each
 * internal handler sends an elapsed-time telemetry event from its finally block, and a path that
 * yields no application gets a plain-text 400 response.
 */
package com.fenvetra.ee.controller.servlet;

import org.xml.sax.SAXParseException;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.config.xml.AnalyticsDynamicServiceConfigReader;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Servlet to handle import and export of Analytics Dynamic Service configuration.
 */
public class AnalyticsDynamicServiceImportExportServlet extends AConfigImportExportServlet
{
    /** Size of bytes transferred in a single operation */
    private static final int FILE_CHUNK_SIZE = 4 * 1024;
    private static final Logger logger = Logger.getLogger(AnalyticsDynamicServiceImportExportServlet.class.getName());
    /**
     * Adapter given to the config reader so that its messages, with or without an exception, go to
     * this class's logger at INFO level.
     */
    private static final ILoggerWrapper logWrapper  = new ILoggerWrapper()
    {
        /**
         * Passes logging through to the java.util.logging.Logger.
         * @param message value to be logged
         */
        @Override
        public void log(String message)
        {
            logger.info(message);
        }

        /**
         * Passes logging through to the java.util.logging.Logger.
         * @param message value to be logged.
         * @param exception exception to be logged.
         */
        @Override
        public void log(String message, Exception exception)
        {
            logger.log(Level.INFO, message, exception);
        }
    };

    /**
     * Injected by the container and used only by the import path, which begins, commits and rolls
     * back the transaction itself.
     */
    @Resource
    private UserTransaction txn;


    /**
     * Performs a permission check on current user, and then exports Analytics Dynamic Service configurations for the given application and writes it as an attachment.
     *
     * @param req - the http request
     * @param resp - the http response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Agent users are refused before any work is done; the ServletPermissionException leaves
        // doGet as it is and is not turned into a 400.
        if (UserLoginContext.isAgentUser())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(req, resp);
    }


    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException
    {
        // Taken first so that the telemetry in the finally block covers the whole request,
        // including early 400 returns.
        long startTime = System.currentTimeMillis();

        File file = null;

        try
        {
            Application application;
            try
            {
                // A ServletException here means no application could be resolved from the path.
                // The return still runs the finally block, but file is still null, so only
                // telemetry is sent.
                application = getApplication(req);
            }
            catch (ServletException servletException)
            {
                String message = String.format("Export failed due to the following reason: [%s]", servletException.getMessage());
                logger.log(Level.WARNING, message, servletException);
                createBadRequestResponse(resp, message);
                return;
            }
            // Optional name; when it is absent, the file's own generated name is used, such as
            // AnalyticsDynamicServiceConfigs_<millis>.xml.
            String requestedFileName = req.getParameter("filename");

            XMLWriter xmlWriter = new XMLWriter();
            xmlWriter.setCleanStrings(true);

            Map<Class<? extends APersistentObject>, Map> registry = new HashMap<>();
            // The exporter gets the XML writer; the importer below receives null in this position.
            AnalyticsDynamicServiceConfigReader exporter = new AnalyticsDynamicServiceConfigReader(getServletContext(), xmlWriter, registry, logWrapper, null);

            // Create the file that will hold the export xml
            file = createFile();
            if (requestedFileName == null)
            {
                requestedFileName = file.getName();
            }
            // Write exported xml to file
            exporter.exportAsXml(file.getAbsolutePath(), application.getId());

            // Send response with configurations as xml
            resp.setContentType("application/x-download");
            // The name is passed through toHeaderFileName so that a quote or control character
            // cannot end the quoted value. For example, a"b/c becomes a_b_c.
            resp.setHeader("Content-Disposition", "attachment; filename=\"" + toHeaderFileName(requestedFileName) + "\"");
            // Copies the exported file to the response body in chunks of FILE_CHUNK_SIZE (4,096)
            // bytes.
            FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), FILE_CHUNK_SIZE);
        }
        catch (Exception exception)
        {
            // Any failure, including one while writing the response, is logged and rethrown
            // wrapped; the finally block still runs.
            logger.log(Level.WARNING, "An unexpected error occurred while attempting to export Analytics Dynamic Service configurations", exception);
            throw new ServletException(exception);
        }
        finally
        {
            // Runs on every outcome once the file exists. A failed delete is only logged, so the
            // file stays in the working directory.
            if (file != null && !file.delete())
            {
                logger.log(Level.WARNING, String.format("The file [%s] failed to be deleted", file.getName()));
            }

            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.EXPORT_APPLICATION_ANALYTICS_DYNAMIC_SERVICE_CONFIGURATION, (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Performs a permission check on current user, and then imports Analytics Dynamic Service configurations for the application.
     * @param req
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
   @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // The same agent-user refusal as in doGet.
        if (UserLoginContext.isAgentUser())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }

        doPostInternal(req, resp);
    }

    protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException
    {
        long startTime = System.currentTimeMillis();

        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        // The per-file limit is 100 * 1024 * 1024 = 104,857,600 bytes. A larger file makes
        // parseRequest throw, and the outer catch turns that into a ServletException.
        upload.setFileSizeMax(100 * 1024 * 1024);
        try
        {
            List<FileItem> items = upload.parseRequest(req);

            FileItem fileItem;

            // A single part is taken as the file; otherwise the second part is used. An empty list
            // makes get(1) throw, which ends in the outer catch.
            if (items.size() == 1)
            {
                fileItem = items.get(0);
            }
            else
            {
                fileItem = items.get(1);
            }

            Application application;
            try
            {
                // Resolved before the transaction begins, so the 400 return here has nothing to
                // roll back.
                application = getApplication(req);
            }
            catch (ServletException servletException)
            {
                String message = String.format("Import failed due to the following reason: [%s]", servletException.getMessage());
                logger.log(Level.WARNING, message, servletException);
                createBadRequestResponse(resp, message);
                return;
            }
            HashMap<Class<? extends APersistentObject>, Map> registry = new HashMap<>();
            AnalyticsDynamicServiceConfigReader importer = new AnalyticsDynamicServiceConfigReader(getServletContext(), null, registry, logWrapper, null);
            // Perform import
            txn.begin();
            // The transaction begun just above covers only the importer call. messageBuilder
            // collects the importer's report, which is returned as plain text after commit.
            StringBuilder messageBuilder = new StringBuilder(500);
            try
            {
                importer.importFromStream(fileItem.getInputStream(), application, messageBuilder);
            }
            catch (IllegalArgumentException | SAXParseException exception)
            {
                // Argument and XML parse errors roll back before the 400 is written, so none of
                // that import is kept. Other exceptions go to the outer catch instead.
                txn.rollback();
                String message = String.format("Import failed due to the following reason: [%s]", exception.getMessage());
                logger.log(Level.WARNING, message, exception);
                createBadRequestResponse(resp, message);
                return;
            }
            // Reached only when importFromStream returns normally.
            txn.commit();

            resp.setContentType("text/plain");
            resp.getWriter().print(messageBuilder);
        }
        catch (Exception exception)
        {
            logger.log(Level.WARNING, "An unexpected error occurred while attempting to import Analytics Dynamic Service configurations", exception);
            try
            {
                // The status check skips rollback when failure came before txn.begin(), for
                // example during upload parsing. If rollback itself fails, that exception is the
                // one wrapped and thrown, though both are logged.
                if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
                {
                    txn.rollback();
                }
            }
            catch (Exception rollbackEx)
            {
                logger.log(Level.WARNING, "An error occurred attempting to rollback the Analytics Dynamic Service import transaction", rollbackEx);
                throw new ServletException(rollbackEx);
            }
            throw new ServletException(exception);
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.IMPORT_APPLICATION_ANALYTICS_DYNAMIC_SERVICE_CONFIGURATION, (System.currentTimeMillis() - startTime));
        }
    }

    private Application getApplication(HttpServletRequest req) throws ServerException, ServletException, UnsupportedEncodingException
    {
        // The path is decoded as UTF-8 before splitting, so encoded segments arrive in plain form.
        // For example, "/a/b%20c" splits into "", "a" and "b c", with the leading slash giving an
        // empty first element.
        String requestURI = URLDecoder.decode(req.getRequestURI(), "UTF-8");
        String[] uriSplit = requestURI.split("/");

        return getApplicationFromURI(uriSplit);
    }

    private static String toHeaderFileName(String fileName)
    {
        // Each ISO control character, double quote, backslash or slash becomes an underscore, so
        // the result has the same length as the input.
        StringBuilder builder = new StringBuilder(fileName.length());
        for (char c : fileName.toCharArray())
        {
            if (Character.isISOControl(c) || c == '"' || c == '\\' || c == '/')
            {
                builder.append('_');
            }
            else
            {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private File createFile() throws IOException, ServletException, InterruptedException
    {
        // At most two attempts are made. Each attempt builds a relative name from the current
        // milliseconds, so the file lands in the process's working directory.
        int retryAttempts = 0;
        final int maxAttempts = 2;
        while(retryAttempts < maxAttempts)
        {
            File file = new File("AnalyticsDynamicServiceConfigs_" + System.currentTimeMillis() + ".xml");
            // createNewFile returns false when the name already exists. The loop then waits 1 ms
            // so that the next timestamp may differ, and after two misses it throws a
            // ServletException reporting 2 tries.
            if (file.createNewFile())
            {
                return file;
            }
            logger.log(Level.WARNING, String.format("Failed to create file [%s] because it already exists", file.getName()));
            retryAttempts++;
            Thread.sleep(1);    // sleeping to see if next iteration has a new timestamp
        }
        throw new ServletException(String.format("Failed to create new Analytics Dynamic Service configuration file for export after [%s] tries", retryAttempts));
    }

    /**
     * Creates a HTTP 400 Bad Request response with a text/plain Content Type
     * @param resp response to write to
     * @param message message to be written out
     * @throws IOException
     */
    private void createBadRequestResponse(HttpServletResponse resp, String message) throws IOException
    {
        // The status and content type are set before the writer is obtained and the message
        // printed.
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        resp.setContentType("text/plain");
        resp.getWriter().print(message);
    }

}
