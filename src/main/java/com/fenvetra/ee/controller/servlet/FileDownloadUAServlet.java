/*
 * Serves agent file downloads over POST to agent users only, the inverse of the permission check
 * in FileDownloadServlet. doPost rejects every other user, then doPostInternal maps action
 * "downloadAgent" to "zip" and "downloadWinInstall" to "msi" and passes the type to the inherited
 * downloadAgentFile, which this class does not override. No install-script action is offered here.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadUAServlet extends AFileDownloadServlet
{
    static final long serialVersionUID = 1L;
    private final Logger logger = Logger.getLogger(FileDownloadUAServlet.class.getName());
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Throws before any request parameter is read when the current user is not an agent user.
    	if (!UserLoginContext.isAgentUser()) {
    		throw new ServletPermissionException("The current user is not authorized to perform this action");
    	}
    	doPostInternal(request, response);
    }

    protected void doPostInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter("action");
        if (action != null) {
            if (action.equals("downloadAgent")) {
                downloadAgentFile(request, response, "zip");
            } else if (action.equals("downloadWinInstall")) {
                downloadAgentFile(request, response, "msi");
            } else {
                throw new ServletException(String.format("Invalid action argument: \"%s\"", action));
            }
        } else {
            throw new ServletException("Missing action argument");
        }
    }
}
