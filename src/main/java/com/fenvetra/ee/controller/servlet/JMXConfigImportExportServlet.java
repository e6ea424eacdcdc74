/*
 * Exports the JMX configuration collections of one application as a downloadable XML file. GET
 * reads applicationId and a comma-separated jmxcollections list. A JMXConfigReader then writes the
 * export to a temporary file in the JVM working directory, and the servlet streams that file to
 * the client. The file is deleted whether or not the export succeeds. Messages from the reader go
 * to java.util.logging at INFO level.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.JMXConfigReader;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.UserTransaction;

public class JMXConfigImportExportServlet extends HttpServlet {

    @Resource
    private UserTransaction txn;

    private Logger logger = Logger.getLogger(JMXConfigImportExportServlet.class.getName());
    /**
     * Adapts the reader's logging callback to the JUL logger; plain messages and messages with
     * exceptions are both logged at INFO.
     */
    private ILoggerWrapper logWraper = new ILoggerWrapper() {

        public void log(String message) {
            logger.info(message);

        }

        public void log(String message, Exception e) {
            logger.log(Level.INFO, message, e);

        }
    };

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        long appId;
        try {
            // An absent parameter makes parseLong(null) throw NumberFormatException, so a missing
            // id and a malformed id give the same error.
            appId = Long.parseLong(req.getParameter("applicationId"));
        } catch (NumberFormatException e) {
            throw new ServletException("Application id is not specified");
        }
        List<String> collectionList = new ArrayList<String>();

        File file = null;

        try {
            String collections = req.getParameter("jmxcollections");
            if (collections == null || collections.equals("")) {
                // Thrown inside the try, so the catch below wraps it again as the cause of a new
                // ServletException.
                throw new ServletException("Collections are not not specified");
            }

            // StringTokenizer drops empty tokens and does not trim, so a,,b yields a and b, and a,
            // b yields a and " b". A value with no comma is used as a single name.
            if (collections.contains(",")) {
                StringTokenizer st = new StringTokenizer(collections, ",");
                while (st.hasMoreTokens()) {
                    collectionList.add(st.nextToken());
                }
            } else {
                collectionList.add(collections);
            }

            JMXConfigReader reader = new JMXConfigReader(this.getServletContext(), new XMLWriter(), null, logWraper);

            // The millisecond timestamp makes names differ between exports started in different
            // milliseconds; the relative path resolves against the JVM working directory.
            file = new File("JMX" + "_" + System.currentTimeMillis() + ".xml");

            file.createNewFile();

            reader.exportAsXml(file.getAbsolutePath(), appId, collectionList.toArray(new String[collectionList.size()]));

            // The attachment disposition with the temporary file's name makes the browser save the
            // response as a file.
            resp.setContentType("application/x-download");
            resp.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
            // Copies the file to the response in 4096-byte chunks.
            FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);

        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            // Runs on success and on failure; file is still null only when the failure happened
            // before the file object was created.
            if (file != null)
                file.delete();
        }
    }

}
