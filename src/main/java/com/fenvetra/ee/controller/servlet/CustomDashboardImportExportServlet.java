/*
 * Exports one custom dashboard as a downloadable JSON file on GET, and imports an uploaded
 * dashboard file on POST, either as JSON through the import/export service or as older XML through
 * a reader. Both verbs reject agent users, hand off to an overridable internal method, and send a
 * timing telemetry event from a finally block. Export writes the converted dashboard to a
 * temporary file, streams that file back, and always deletes it afterwards; any failure becomes a
 * JSON result carrying one error message. Import runs inside the container's UserTransaction,
 * which is committed after the response text is written and rolled back on failure.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardImportExportService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.CustomDashboardReader;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.commons.lang.StringUtils;

/**
 * Needed for req.getParts() in doPostInternal; the servlet API throws IllegalStateException from
 * getParts when no multipart config is declared.
 */
@MultipartConfig
public class CustomDashboardImportExportServlet extends HttpServlet
{

    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Injected by the container and used only by the import path, which begins it before the
     * upload is read and commits it after the response is written.
     */
    @Resource
    private UserTransaction txn;

    private Logger logger = Logger.getLogger(CustomDashboardImportExportServlet.class.getName());
    /**
     * Adapts this class's logger to the ILoggerWrapper the reader and service expect; both
     * overloads log at INFO, even when an exception is passed.
     */
    private ILoggerWrapper logWraper = new ILoggerWrapper(){
        public void log(String message)
        {
            logger.info(message);
        }
        public void log(String message, Exception e)
        {
            logger.log(Level.INFO, message, e);
        }
    };

    /**
     * Looked up from the Guice injector on each call rather than cached; protected, so a subclass
     * can return a different instance.
     */
    protected CustomDashboardServiceInternal getCustomDashboardServiceInternal()
    {
        return  GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardServiceInternal.class);
    }

    protected CustomDashboardImportExportService getCustomDashboardImportExportManager()
    {
        return GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardImportExportService.class);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Taken before the agent-user check so the telemetry in finally also times rejected
        // requests; finally runs even when ServletPermissionException is thrown.
        long startTime = System.currentTimeMillis();
        try {
            if (UserLoginContext.isAgentUser()) {
                throw new ServletPermissionException("The current user is not authorized to perform this action");
            }
            doGetInternal(req, resp);
        }finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.EXPORT_CUSTOM_DASHBOARDS_AND_TEMPLATES,
                    (System.currentTimeMillis()-startTime));
        }
    }


    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        File file = null;
        try
        {
            CustomDashboardImportExportResult result = null;
            // Long.parseLong throws NumberFormatException for a missing (null) or non-numeric
            // parameter, which the catch below reports as "Dashboard id is not specified".
            long dashboardId = Long.parseLong(req.getParameter("dashboardId"));
            CustomDashboardServiceInternal customDashboardService = getCustomDashboardServiceInternal();
            CustomDashboardEntity customDashboard = customDashboardService.getDashboardEntityById(dashboardId, false);
            String dashBoardName = customDashboard.getName();
            // Keeps ':' and '/' out of the file name; for example "Ops: EU/West" becomes "Ops_
            // EU_West".
            String fileName = dashBoardName.replace(':', '_').replace('/', '_');
            String extension = ".json";

            // The millisecond suffix keeps two exports of the same dashboard from sharing a file;
            // the relative path resolves against the process working directory.
            file = new File("CustomDashboard_" + fileName + "_" + System.currentTimeMillis() + extension);
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            // The converter writes the export through fileWriter, and the returned result carries
            // the success flag and any errors.
            result = getCustomDashboardImportExportManager().convertCustomDashboardToExportFormat(customDashboard.getId(),
                fileWriter, logWraper);

            resp.setContentType("application/json");
            if(result.isSuccess()){
                // URLEncoder turns spaces into '+', so "Ops_ EU_West" is sent as "Ops_+EU_West";
                // the file is then copied to the response in 4096-byte chunks.
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(file.getName(), ENCODING_UTF8) + "\"");
                FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
            }else{
                // On a failed conversion the result JSON is sent instead of the file, and the HTTP
                // status is left unchanged.
                resp.getOutputStream().write((result.toJSON()+"\n").getBytes(ENCODING_UTF8));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "ID000549 Could not export the custom dashboard.", e);
            CustomDashboardImportExportResult result = new CustomDashboardImportExportResult();
            String errMsg = null;
            // Maps the exception to a client message: a bad id, the not-found message passed
            // through, or a generic text for everything else.
            if(e instanceof NumberFormatException){
                errMsg = "Dashboard id is not specified";
            }
            else if(e instanceof ObjectNotFoundException){
                errMsg = e.getMessage();
            }
            else{
                errMsg = "Error exporting dashboard";
            }

            result.setSuccess(false);
            result.appendError(errMsg);
            resp.setContentType("application/json");
            resp.getOutputStream().write((result.toJSON()+"\n").getBytes(ENCODING_UTF8));
        }
        finally
        {
            // file is set only once the name has been built, so a failure before that point leaves
            // nothing to delete.
            if(file != null){
                file.delete();
            }
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Same pattern as doGet: the timing starts before the agent-user check, and the import
        // telemetry event is sent even when the request fails.
        long startTime = System.currentTimeMillis();
        try {
            if (UserLoginContext.isAgentUser()) {
                throw new ServletPermissionException("The current user is not authorized to perform this action");
            }
            doPostInternal(req, resp);
        }finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.IMPORT_CUSTOM_DASHBOARDS_AND_TEMPLATES,
                    (System.currentTimeMillis()-startTime));
        }
    }

    protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Set before getParts so that form text is decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");
        String result;
        CustomDashboardImportExportResult importResult = null;

        resp.setContentType("text/plain");
        try
        {
            Part fileItem = null;

            // Skips parts with no submitted file name, such as plain form fields; if several files
            // are sent, the last one wins.
            for (Part part : req.getParts()) {
                if (part != null && !Strings.isNullOrEmpty(part.getSubmittedFileName())) {
                    fileItem = part;
                }
            }

            if (fileItem == null) {
                // Thrown before txn.begin, so the catch finds no transaction to roll back and,
                // with no import errors recorded, rethrows this as a ServletException.
                throw new ServletException("Missing custom dashboard file.");
            }

            InputStream fileContentInputStream = fileItem.getInputStream();
            String fileContentTypeHeader = fileItem.getContentType();

            // Begun before either import branch, so the XML reader and the JSON service both
            // persist inside this one transaction.
            txn.begin();
            logger.log(Level.INFO, String.format("ContentType header for dashboard file upload was [%s]", fileContentTypeHeader));
            // XML is chosen only when the part's name does not end in ".json" (in any case), a
            // content type is present, and that type is none of those listed. For example,
            // "text/xml" leads to the reader, while a null type or "text/plain; charset=UTF-8"
            // leads to the JSON service.
            if (!fileItem.getName().toLowerCase().endsWith(".json") &&
                    fileContentTypeHeader != null &&
                    !fileContentTypeHeader.equals("application/json") &&
                    !fileContentTypeHeader.equals("application/octet-stream") &&
                    !fileContentTypeHeader.equals("text/application/json") &&
                    !fileContentTypeHeader.startsWith("text/plain")) {
                // Assume old style xml
                CustomDashboardReader customDashboardReader = new CustomDashboardReader(getServletContext(),
                        null, new HashMap<>(), logWraper);
                // The XML reader returns the response text directly, so importResult stays null on
                // this branch.
                result = customDashboardReader.importFromXMLStream(fileContentInputStream);
            } else {
                importResult = getCustomDashboardImportExportManager().convertAndPersistFromInputStream(fileContentInputStream, logWraper);
                result = importResult.toJSON();
            }
            resp.setCharacterEncoding("UTF-8");
            resp.getWriter().println(result);
            // Commit comes after the response text has been written to the client.
            txn.commit();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Could not import the Custom dashboard.", e);
            // Status 500 is set before the rollback, so it applies both to errors that are logged
            // and to errors that are rethrown.
            resp.setStatus(500);
            if(importResult == null){
                importResult = new CustomDashboardImportExportResult();
            }

            importResult.setSuccess(false);
            try{
                // Rolls back only when a transaction exists; a rollback failure is wrapped and
                // thrown, which skips the error handling below.
                if(txn.getStatus() != Status.STATUS_NO_TRANSACTION){
                    txn.rollback();
                }
            }catch (Exception ex){
                logger.log(Level.WARNING, "Could not rollback the transaction.", ex);
                throw new ServletException(ex);
            }

            // Errors recorded by the service, for example ["bad widget", "bad name"], are joined
            // as "bad widget,bad name" and logged, and the request ends normally with status 500;
            // with no recorded errors the original exception is rethrown.
            if(importResult.getErrors() != null
                    && importResult.getErrors().size() > 0){
                String error = StringUtils.join(importResult.getErrors(), ',');
                logger.log(Level.WARNING, error, e);
            }else{
                throw new ServletException(e);
            }
        }

    }
}
