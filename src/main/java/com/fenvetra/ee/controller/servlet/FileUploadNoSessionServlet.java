/*
 * Accepts a single-file multipart POST that is authorized by a token parameter instead of a login
 * session, and stores the file where FileManagerBean says that token's contents belong. doPost
 * validates the token, parses the request with Commons FileUpload, picks the file part with
 * getFileUploadFileItem, writes it to disk, and then asks FileManagerBean to validate the stored
 * contents, deleting the file if validation fails. Every failure after the token check is logged
 * and rethrown as a ServletException; success writes a plain-text confirmation.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.beans.model.FileManagerBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.owasp.esapi.ESAPI;

public class FileUploadNoSessionServlet extends HttpServlet implements Servlet
{
    /**
     * Name of the request parameter that carries the upload token.
     */
    public static final String TOKEN = "token";
    /**
     * Multipart field name searched for when the request holds more than one part.
     */
    public static final String FIELD_NAME_FILE_UPLOAD = "fileUpload";
    static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(FileUploadNoSessionServlet.class.getName());

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String token = req.getParameter(TOKEN);
        // An invalid token ends the request with 401 before the body is parsed; the token is
        // HTML-encoded before it is echoed in the error message.
        if (!FileManagerBean.isFileUploadTokenValid(token))
        {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid token " + ESAPI.encoder().encodeForHTML(token));
            return;
        }

        // Create a factory for disk-based file items
        FileItemFactory factory = new DiskFileItemFactory();

        ServletFileUpload upload = new ServletFileUpload(factory);
        // Caps each part at 200 MiB (200 * 1024 * 1024 = 209,715,200 bytes); a larger part makes
        // parseRequest throw, which ends in the ServletException below.
        upload.setFileSizeMax(200 * 1024 * 1024L);
        resp.setContentType("text/plain");

        try
        {

            FileItem item = getFileUploadFileItem(upload.parseRequest(req));
            if (item == null)
            {

                // got no file item

                throw new Exception("Could not parse file from request.");
            }
            File contentsFile = FileManagerBean.getFileUploadContents(token);
            // The file is written first and validated afterwards, so validation works on the
            // stored file, which is why a rejected upload has to be deleted.
            item.write(contentsFile);

            // validate the file content
            try
            {
                FileManagerBean.validateContents(contentsFile, item.getContentType());
            } catch (Exception e)
            {
                logger.log(Level.INFO, "File content rejected " + e.toString());
                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "Validation error", e);
                }

                // delete the invalid content
                contentsFile.delete();
                // Rethrown so the outer catch turns it into a ServletException and no success
                // message is printed.
                throw e;
            }

            resp.getWriter().println("File " + item.getName() + " uploaded successfully with token " + ESAPI.encoder().encodeForHTML(token));
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
            throw new ServletException(e);
        }
    }

    /**
     * Returns the only part when exactly one was parsed, even if it is a form field; otherwise the
     * first non-form part named "fileUpload". A null list, an empty list or no matching part gives
     * null, which doPost reports as a parse failure. Example: parts [form field "token", file
     * "fileUpload"] yield the second part.
     */
    protected FileItem getFileUploadFileItem(List<FileItem> items)
    {
        FileItem rtn = null;
        if (items != null)
        {
            if (items.size() == 1)
            {
                rtn = items.get(0);
            } else
            {
                // we are expecting only one element, but ignore this and check for the element named 'fileUpload' instead.
                for (FileItem aFileItem : items)
                {
                    if (aFileItem != null)
                    {
                        if (!aFileItem.isFormField())
                        {
                            if (FIELD_NAME_FILE_UPLOAD.equals(aFileItem.getFieldName()))
                            {
                                rtn = aFileItem;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return rtn;
    }
}
