/*
 * Serves agent file downloads over POST to users who are not agent users. doPost checks the
 * caller, doPostInternal turns the action parameter into a file type ("zip", "msi" or "sh"), and
 * the overriding downloadAgentFile picks an editor for that type before handing request, type and
 * editor to the parent class, which carries out the download. The only agent name accepted is
 * "universalagent".
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Supports downloading agents
 */
public class FileDownloadServlet extends AFileDownloadServlet
{
    static final long serialVersionUID = 1L;

    /**
     * Downloading the install script.
     */
    public static final String DOWNLOAD_AGENT_INSTALL_SCRIPT= "downloadScript";

    private static final Logger logger = Logger.getLogger(FileDownloadServlet.class.getName());
    /**
     * The only agentName value downloadAgentFile accepts; any other value, compared
     * case-sensitively, ends in a ServletException.
     */
    private static final String UNIVERSAL_AGENT = "universalagent";

    public FileDownloadServlet()
    {
        super();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// This is the inverse of the check in FileDownloadUAServlet, so agent users and all other
    	// users are each served by exactly one of the two servlets.
    	if (UserLoginContext.isAgentUser()) {
    		throw new ServletPermissionException("The current user is not authorized to perform this action");
    	}
    	doPostInternal(request, response);
    }
    
    /**
     * @param request : must pass parameters in the form like /fileName?action=ACTION
     */
    protected void doPostInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter("action");

        // A missing or unknown action throws a ServletException before any file type is chosen,
        // and action names are compared case-sensitively.
        if (action != null) {
            if (action.equals("downloadAgent")) {
                downloadAgentFile(request, response, "zip");
            } else if (action.equals("downloadWinInstall")) {
                downloadAgentFile(request, response, "msi");
            } else if (action.equals(DOWNLOAD_AGENT_INSTALL_SCRIPT)) {
            	downloadAgentFile(request, response, "sh");
            } else {
                throw new ServletException(String.format("Invalid action argument: \"%s\"", action));
            }
        } else {
            throw new ServletException("Missing action argument");
        }
    }

    /**
     * Adds a type-specific editor on top of the parent's three-argument form, then delegates to
     * the parent's four-argument form with that editor.
     */
    @Override
    protected void downloadAgentFile(HttpServletRequest request, HttpServletResponse response, String fileType) throws ServletException, IOException
    {
        AFileDownloadServlet.IFileEditor editor = null;

        String agentName = request.getParameter("agentName");

        if (agentName.equals(UNIVERSAL_AGENT)) {
            if (fileType.equals("zip")) {
                editor = new DownloadAgentZIPEditor(request, logger);
            } else if(fileType.equals("sh")) {
            	editor = new DownloadAgentScriptEditor(request, logger);
            }

            // the editor stays null for other file types such as msi
            super.downloadAgentFile(request, response, fileType, editor);
        } else {
            throw new ServletException(String.format("Invalid agentName argument: \"%s\"", agentName));
        }
    }
}
