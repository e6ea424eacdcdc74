/*
 * Exports an application's health rules as a downloadable XML file on GET and imports them from an
 * uploaded XML file on POST, using HealthRuleXMLTranslator in both directions. The application is
 * found from the URL-decoded request path through the inherited getApplicationFromURI. Both public
 * handlers refuse agent users and, in a finally block, report the elapsed time as a telemetry
 * event whether the request succeeds or fails. Export goes through a temporary file that is
 * deleted afterwards; import runs inside an injected user transaction that is rolled back on
 * error. Errors inside the internal methods come back as text in the response body, not as an HTTP
 * error status.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.config.xml.HealthRuleXMLTranslator;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

public class HealthRulesImportExportServlet extends AConfigImportExportServlet
{

    /**
     * Injected transaction that brackets each import, so a failed import is rolled back instead of
     * committed.
     */
    @Resource
    private UserTransaction txn;

    private Logger logger = Logger.getLogger(HealthRulesImportExportServlet.class.getName());
    /**
     * Adapter that sends the translator's messages to this servlet's logger at INFO, including the
     * exception when one is given.
     */
    private ILoggerWrapper logWrapper = new ILoggerWrapper() {
        public void log(String message) {
            logger.info(message);
        }

        public void log(String message, Exception e) {
            logger.log(Level.INFO, message, e);
        }
    };

    /**
     * Timing covers the permission check too, so a refused request still sends a telemetry event.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException
    {
        long startTime = System.currentTimeMillis();
        try {
            if (UserLoginContext.isAgentUser()) {
                throw new ServletPermissionException("The current user is not authorized to perform this action");
            }
            doGetInternal(request, resp);
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.EXPORT_HEALTH_RULES_FROM_AN_APPLICATION, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Query parameter "filename" sets the download name and "name" is passed to the translator;
     * without "filename" the download is named after the temporary file, e.g.
     * "HealthRules_<identifier>.xml".
     */
    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException
    {
        File file = null;

        try
        {
            // The URI is URL-decoded before being split on "/", so percent-encoded characters in
            // path segments reach getApplicationFromURI decoded.
            String requestURI = URLDecoder.decode(request.getRequestURI(), "UTF-8");
            String[] uriSplit = requestURI.split("/");
            Application application = getApplicationFromURI(uriSplit);
            String requestedFileName = request.getParameter("filename");
            String ruleName = request.getParameter("name");

            // write out the contents of the XML file
            XMLWriter xmlWriter = new XMLWriter();
            xmlWriter.setCleanStrings(true);

            HashMap<Class<? extends APersistentObject>, Map> registry= new HashMap<Class<? extends APersistentObject>, Map>();
            HealthRuleXMLTranslator translator = new HealthRuleXMLTranslator(getServletContext(),xmlWriter, registry, logWrapper, false, ruleName);

            // Create a file object.
            file = new File("HealthRules_" + FileUtil.getUniqueFileIdentifier() + ".xml");
            // Create the output file
            file.createNewFile();
            // if the filename param is not specified by the caller create file name specifying healthrules
            if (requestedFileName == null)
            {
                requestedFileName = file.getName();
            }

            // write the export to a file
            translator.exportAsXml(file.getAbsolutePath(), application.getId());

            // Set the headers to indicate the file as an attachment
            resp.setContentType("application/x-download");
            resp.setHeader("Content-Disposition", "attachment; filename=\"" + toHeaderFileName(requestedFileName) + "\"");
            // map file to outputstream response
            FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            // The response status is left unchanged, so the caller sees the failure only as the
            // message text in the body.
            resp.getOutputStream().write((e.getMessage() + "\n").getBytes("UTF-8"));
            return;
        } finally
        {
            // Runs on success and failure alike; file is still null when the failure happened
            // before the temporary file was named.
            if (file != null)
            {
                file.delete();
            }
        }
    }

    /**
     * Drops control characters (below 0x20 and 0x7f), double quotes, backslashes and slashes so
     * the name fits inside the quoted filename value of the header; e.g. a/b"c.xml becomes
     * abc.xml.
     */
    private static String toHeaderFileName(String name)
    {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '"' || c == '\\' || c == '/')
            {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Same permission check and timing as doGet, reported under the import telemetry event.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        long startTime = System.currentTimeMillis();
        try {
            if (UserLoginContext.isAgentUser()) {
                throw new ServletPermissionException("The current user is not authorized to perform this action");
            }
            doPostInternal(req, resp);
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.IMPORT_HEALTH_RULES_INTO_AN_APPLICATION, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Reads the uploaded XML from the multipart body and imports it into the application from the
     * path; the import report that the translator builds in sb becomes the response body after
     * commit.
     */
    @VisibleForTesting
    protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {

        // Create a factory for disk-based file items
        FileItemFactory factory = new DiskFileItemFactory();

        ServletFileUpload upload = new ServletFileUpload(factory);
        // Caps each part at 100 MiB (100 * 1024 * 1024 = 104,857,600 bytes).
        upload.setFileSizeMax(100 * 1024 * 1024);

        try
        {

            List<FileItem> items = upload.parseRequest(req);

            FileItem item;

            // Example: parts [form field, file] pick index 1; parts after the second are not read.
            if (items.size() == 1)
                item = items.get(0);
            else
                // If there is more than one item, the second one is the file to process
                item = items.get(1);

            String requestURI = URLDecoder.decode(req.getRequestURI(), "UTF-8");
            String[] uriSplit = requestURI.split("/");
            Application application = getApplicationFromURI(uriSplit);

            String overwrite = req.getParameter("overwrite");
            // Accepts an absent value or "true"/"false" in any case, e.g. "TRUE" passes while
            // "yes" throws, and only "true" turns on overwriting.
            if(null != overwrite && !overwrite.equalsIgnoreCase("true") && !overwrite.equalsIgnoreCase("false")) {
                String eMsg = "Illegal value " + overwrite + " for parameter 'overwrite', permissible value is either true or false";
                throw new Exception(eMsg);
            }

            boolean shouldOverwrite = "true".equalsIgnoreCase(overwrite);

            HashMap<Class<? extends APersistentObject>, Map> registry= new HashMap<Class<? extends APersistentObject>, Map>();
            HealthRuleXMLTranslator translator = new HealthRuleXMLTranslator(getServletContext(),null, registry, logWrapper, shouldOverwrite, null);

            // The transaction starts only after every parameter has been checked, so earlier
            // errors find no transaction to roll back.
            txn.begin();

            StringBuilder sb = new StringBuilder(500);
            translator.importFromStream(item.getInputStream(), application.getId(), sb);

            // The report is printed only after commit, so a failed import returns just the error
            // message.
            txn.commit();
            resp.getWriter().print(sb);
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            // Starts as a single space so a rollback error message appended below is separated
            // from the import error message.
            String errorMsg =  " ";

            try {

                // Rolls back only when a transaction is associated with the thread, which covers
                // failures before txn.begin; a rollback failure is logged and its message added to
                // the reply.
                if(txn.getStatus() != Status.STATUS_NO_TRANSACTION){
                    txn.rollback();
                }
            } catch (Exception loggerException) {
                logger.log(Level.WARNING, "Problem importing the health rules.", loggerException);
                errorMsg+= loggerException.getMessage();
            }
            resp.setContentType("text/plain; charset=UTF-8");
            resp.getWriter().println(e.getMessage() + errorMsg);
        }
    }
}
