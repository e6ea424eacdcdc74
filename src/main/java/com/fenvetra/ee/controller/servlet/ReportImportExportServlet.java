/*
 * Exports one scheduled report as a downloadable JSON file and imports scheduled reports from an
 * uploaded file. GET and POST both refuse agent users, then hand off to an internal method that
 * gets the report manager from the global bean context. Export writes into a temporary file in the
 * working directory, streams it back and deletes it. Import runs inside the injected user
 * transaction: it commits after the JSON result is written and rolls back when anything fails.
 */
package com.fenvetra.ee.controller.servlet;

import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.ScheduledReportImportExportResult;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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
 * Lets req.getParts() in doPostInternal parse multipart uploads; without a multipart configuration
 * the container refuses getParts with IllegalStateException.
 */
@MultipartConfig
@SuppressWarnings("serial")
public class ReportImportExportServlet extends HttpServlet
{
    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Container-injected transaction that brackets the import; it is begun and then committed or
     * rolled back within one doPostInternal call.
     */
    @Resource
    private UserTransaction txn;

    /**
     * Logger  for report import operation.
     */
    private Logger logger = Logger.getLogger(ReportImportExportServlet.class.getName());

    /**
     * Wrapper to the local logger, for passing to subroutines.
     */
    private ILoggerWrapper logWraper;

    /**
     * Builds the logger adapter handed to the import routine, so its messages land in this
     * servlet's logger; both overloads log at INFO, including the one carrying an exception.
     */
    public ReportImportExportServlet()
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

    /**
     * Looked up on every call rather than kept in a field, and protected so a subclass can supply
     * a different manager.
     */
    protected IScheduledReportsManagerInternal getScheduledReportsManagerInternal()
    {
        return ContextImpl.getInstance().getGlobalBeanInstance(IScheduledReportsManagerInternal.class);
    }

    /**
     * Agent users are refused before any parameter is read; every other user reaches
     * doGetInternal.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        //authz
        if (UserLoginContext.isAgentUser())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(req, resp);
    }

    /**
     * In every handled case the response has JSON content type: either the exported file as an
     * attachment, or a result with success false and one error message. Errors go in the body;
     * this method sets no status code.
     */
    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        File file = null;
        ScheduledReportImportExportResult result = null;
        try
        {
            // A missing or non-numeric reportId makes parseLong throw NumberFormatException, which
            // the catch block reports as "Report id is not specified".
            long reportId = Long.parseLong(req.getParameter("reportId"));
            IScheduledReportsManagerInternal reportsManager = getScheduledReportsManagerInternal();

            ScheduledReport report = reportsManager.getScheduledReportById(reportId);
            // An unknown id is raised as ObjectNotFoundException so that its message, which names
            // the id, is echoed to the client.
            if (null == report)
            {
                String errorMessage = "Report with id: "+reportId+" does not exist !!";
                throw new ObjectNotFoundException(errorMessage);
            }
            String reportName = report.getName();
            // Colons and slashes become underscores so the name cannot add directory levels; a
            // report named "Daily: CPU/Mem" gives "Daily_ CPU_Mem".
            String fileName = reportName.replace(':', '_').replace('/', '_');

            String extension = ".json";

            // Relative path, so the file lands in the process working directory; the millisecond
            // timestamp separates exports of the same report made at different moments, e.g.
            // ScheduledReport_Daily_ CPU_Mem_<millis>.json.
            file = new File("ScheduledReport_" + fileName + "_" + System.currentTimeMillis() + ".json");
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);

            // The manager writes the export through this writer into the temporary file and
            // reports success or its errors in the returned result.
            result = reportsManager.exportReport(reportId, fileWriter);

            resp.setContentType("application/json");
            if (result.isSuccess())
            {
                // URL-encoding keeps characters such as spaces or quotes out of the raw header
                // value; a space becomes '+'.
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(file.getName(), ENCODING_UTF8) + "\"");
                FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
            }
            else
            {
                // On a failed export the file is not sent; the body is the result's JSON followed
                // by a newline.
                resp.getOutputStream().write((result.toJSON() + "\n").getBytes(ENCODING_UTF8));
            }
        }
        catch (Exception e)
        {
            result = new ScheduledReportImportExportResult();
            String errMsg = null;
            // Maps the exception type to the message the client sees; anything other than a bad id
            // or a missing report gets the generic export message.
            if (e instanceof NumberFormatException)
            {
                errMsg = "Report id is not specified";
            }
            else if (e instanceof ObjectNotFoundException)
            {
                errMsg = e.getMessage();
            }
            else
            {
                errMsg = "Error exporting Report";
            }
            result.setSuccess(false);
            result.appendError(errMsg);
            resp.setContentType("application/json");
            resp.getOutputStream().write((result.toJSON() + "\n").getBytes(ENCODING_UTF8));
        }
        finally
        {
            // Removes the temporary file on success and failure alike, once the File object has
            // been created.
            if (file != null)
            {
                file.delete();
            }

        }
    }

    /**
     * Same agent-user check as doGet, applied before the upload is parsed.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        //authz
        if (UserLoginContext.isAgentUser())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doPostInternal(req, resp);
    }

    protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Must come before getParts reads the body, because the request encoding only affects
        // parameters read after it is set.
        req.setCharacterEncoding(ENCODING_UTF8);
        ScheduledReportImportExportResult importResult = null;
        resp.setContentType("text/plain");
        try
        {
            Part fileItem = null;
            // Keeps the last part that carries a non-empty submitted file name; plain form fields
            // have none and are passed over.
            for (Part part : req.getParts())
            {
                if (part != null && !Strings.isNullOrEmpty(part.getSubmittedFileName()))
                {
                    fileItem = part;
                }
            }
            if (fileItem == null)
            {
                throw new ServletException("Missing custom dashboard file.");
            }
            IScheduledReportsManagerInternal scheduledReportsManager = getScheduledReportsManagerInternal();

            InputStream fileContentInputStream = fileItem.getInputStream();
            String fileContentTypeHeader = fileItem.getContentType();
            String result = null;

            // Begun only after the upload stream is opened, so an earlier failure, such as no file
            // part, leaves no transaction and the catch block skips rollback.
            txn.begin();

            logger.log(Level.INFO, String.format("ContentType header for dashboard file upload was [%s]", fileContentTypeHeader));
            // Part.getName is the form field name, not the uploaded file name, so the .json test
            // applies to the field. The upload is also accepted when the content type is missing,
            // JSON, octet-stream, text/application/json, or any text/plain variant such as
            // "text/plain; charset=UTF-8". Otherwise nothing is imported and result stays null.
            if (fileItem.getName().toLowerCase().endsWith(".json") || fileContentTypeHeader == null || fileContentTypeHeader.equals("application/json") || fileContentTypeHeader.equals("application/octet-stream") || fileContentTypeHeader.equals("text/application/json") || fileContentTypeHeader.startsWith("text/plain"))
            {
                // The manager reads and persists reports from the stream, logging through
                // logWraper; the JSON of its result becomes the response body.
                importResult = scheduledReportsManager.convertAndPersistScheduledReportFromInputStream(fileContentInputStream,
                        logWraper);
                result = importResult.toJSON();
            }
            resp.setCharacterEncoding(ENCODING_UTF8);
            resp.getWriter().println(result);
            // Commit comes last; if it throws, the catch block handles it like any other import
            // failure.
            txn.commit();
        }
        catch (Exception e)
        {
            // Every failure, including a missing file part, ends here with status 500 before the
            // cases below are told apart.
            logger.log(Level.WARNING, "Could not import the Custom dashboard.", e);
            // set status code to internal error for general exceptions
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            // we may encounter errors of various kinds that importResult hasn't captured
            if (importResult == null)
            {
                importResult = new ScheduledReportImportExportResult();
            }
            importResult.setSuccess(false);
            try
            {
                // STATUS_NO_TRANSACTION means begin was never reached, so rollback is skipped; a
                // rollback failure replaces the original exception.
                if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
                {
                    txn.rollback();
                }
            }
            catch (Exception e1)
            {
                logger.log(Level.WARNING, "Could not rollback the transaction.", e1);
                throw new ServletException(e1);
            }
            // e will have the exceptions which importResult may not have
            if (importResult.getErrors() != null && importResult.getErrors().size() > 0)
            {
                // When the import recorded errors, they are joined with commas and logged with the
                // exception, and the request ends with status 500. With no recorded errors, the
                // exception is rethrown wrapped so the container handles it.
                String error = StringUtils.join(importResult.getErrors(), ',');
                logger.log(Level.WARNING, error, e);
            }
            else
            {
                throw new ServletException(e);
            }
        }
    }

}
