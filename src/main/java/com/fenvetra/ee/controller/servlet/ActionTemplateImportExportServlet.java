/*
 * Exports and imports email and HTTP-request action templates over HTTP, taking the template kind
 * from the third path segment of the decoded request URI. Both entry points reject agent users and
 * then pass the request to an internal method. Export has the action plan manager write plans to a
 * temporary JSON file, copies that file to the response and deletes it in finally. Import reads a
 * multipart upload and runs the manager's import inside the injected user transaction, rolling
 * back on failure. Errors go into the response body, and telemetry with elapsed milliseconds is
 * sent once the kind is recognized.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.ActionTemplateType;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.util.clock.ClockUtils;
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

/**
 * Servlet for import and export of action templates.
 */
public class ActionTemplateImportExportServlet extends AConfigImportExportServlet
{
	/**
	 * Used only by import: it begins after the upload has been checked and commits after the
	 * result is written.
	 */
	@Resource
	private UserTransaction txn;

    private Logger logger = Logger.getLogger(ActionImportExportServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Rejected before the URI is read or any file is created.
		if ( UserLoginContext.isAgentUser() )
		{
			throw new ServletPermissionException("The current user is not authorized to perform this action");
		}
		doGetInternal(req, resp);
	}

	/**
	 * Runs the export without the agent-user check, so it can be called directly.
	 */
	@VisibleForTesting
	protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		long start = System.currentTimeMillis();
        // Stays null until the template kind is recognized, so the finally block sends no
        // telemetry for a missing or unknown kind.
        PublicAPI apiEnum = null;
		File zipFile = null;
		ActionTemplateType actionTemplateType = null;
		try
		{
			// The leading slash makes the first element empty, so "/x/y/z" splits to ["", "x",
			// "y", "z"] and index 3 is "z". A shorter path gives null.
			String uri = URLDecoder.decode(req.getRequestURI(), "UTF-8");
			String[] uriInfo = uri.split("/");
			String actionTemplateTypeString = (uriInfo.length > 3 ? uriInfo[3] : null);

			// Long.parseLong throws NumberFormatException for a missing parameter as well as a
			// non-numeric one, so in both cases null is passed to the manager.
			long[] actionPlanIds = null;
			try
			{
				actionPlanIds = new long[]{Long.parseLong(req.getParameter("actionPlanId"))};
			}
			catch (NumberFormatException e)
			{
				logger.log(Level.FINE, "Action Plan ID not specified. Export all action plans for Account");
			}

			// A relative name, so the file is created in the process working directory. The
			// current time in the name keeps exports from different moments apart.
			zipFile = new File("ActionPlan__" + ClockUtils.getCurrentTime() + ".json");
			zipFile.createNewFile();
			FileWriter writer = new FileWriter(zipFile);

			IAlertActionPlanManager alertActionPlanManager = GuiceEJBInjectorHolder.getInjector().getInstance(IAlertActionPlanManager.class);
			// Calling equals on the constant's type tolerates a null segment, which falls through
			// to the unsupported branch.
			if (ActionTemplateType.EMAIL.getType().equals(actionTemplateTypeString))
			{
                apiEnum = PublicAPI.EXPORT_EMAIL_ACTION_TEMPLATES_FROM_AN_ACCOUNT;
				actionTemplateType = ActionTemplateType.EMAIL;
				alertActionPlanManager.exportCustomEmailActionPlans(writer, actionPlanIds);
			}
			else if (ActionTemplateType.HTTPREQUEST.getType().equals(actionTemplateTypeString))
			{
                apiEnum = PublicAPI.EXPORT_HTTP_REQUEST_ACTION_TEMPLATES_FROM_AN_ACCOUNT;
                actionTemplateType = ActionTemplateType.HTTPREQUEST;
                alertActionPlanManager.exportHttpRequestActionPlans(writer, actionPlanIds);
			}
			else
			{
				// Thrown inside the try, so it is caught below and reported in the response body
				// instead of reaching the container.
				throw new UnsupportedOperationException(getErrorMsgForInvalidTemplateType(actionTemplateTypeString));
			}

			// Copy the exported file to the servlet output stream.
			resp.setContentType("application/json");
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + zipFile.getName() + "\"");
			FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(zipFile), 4096);
		}
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in exporting Action Plan(s)", ex);
            // The kind is set before the manager call, so a failed email export reads "Could not
            // export Email Templates: <message>". An unknown kind reads "Could not export Action
            // Templates: ...".
            resp.getOutputStream().write((getUserFriendlyErrorMessage(actionTemplateType, Mode.EXPORT) + ": " + ex.getMessage() + "\n").getBytes("UTF-8"));
        }
		finally
		{
			// Remove the temporary export file, also when the export failed.
			if ( zipFile != null )
			{
				zipFile.delete();
			}

            if (apiEnum != null)
            {
                // Elapsed wall-clock milliseconds since the start of the method, including failed
                // exports.
                TrackingServiceHelper.sendTelemetryEvents(apiEnum, System.currentTimeMillis() - start);
            }
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		if ( UserLoginContext.isAgentUser() )
		{
			throw new ServletPermissionException("The current user is not authorized to perform this action");
		}
		doPostInternal(req, resp);
	}

	/**
	 * Runs the import once the agent check has passed. The kind is resolved from the URI twice:
	 * once for telemetry and once for the import call.
	 */
	protected void doPostInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{

        long start = System.currentTimeMillis();
        PublicAPI apiEnum = null;
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
		// 104857600 bytes is 100 * 1024 * 1024, the per-file limit the upload parser enforces.
		servletFileUpload.setFileSizeMax(104857600L);

		// Set before the try, so success output and error lines are both plain text.
		resp.setContentType("text/plain");

		ActionTemplateType actionTemplateType = null;
		try
		{
			String uri = URLDecoder.decode(req.getRequestURI(), "UTF-8");
			String[] uriInfo = uri.split("/");
			String actionTemplateTypeString = (uriInfo.length > 3 ? uriInfo[3] : null);
            if (ActionTemplateType.EMAIL.getType().equals(actionTemplateTypeString))
            {
                apiEnum = PublicAPI.IMPORT_EMAIL_ACTION_TEMPLATES;
            }
            else if (ActionTemplateType.HTTPREQUEST.getType().equals(actionTemplateTypeString))
            {
                apiEnum = PublicAPI.IMPORT_HTTP_ACTION_TEMPLATES_INTO_AN_ACCOUNT;
            }

			// Form fields and items without a file name are skipped. If several files are
			// uploaded, the last one wins.
			List<FileItem> fileItems = servletFileUpload.parseRequest(req);
			FileItem inputFileItem = null;
			for ( FileItem fileItem : fileItems )
			{
				if ( fileItem == null || fileItem.getName() == null || fileItem.getName().isEmpty() )
				{
					continue;
				}

				inputFileItem = fileItem;
			}

			// Caught by the handler below. No transaction has begun yet, so no rollback is
			// attempted.
			if ( inputFileItem == null )
			{
				throw new ServletException("Missing Action Template file.");
			}

			// Begun only after a file item has been found.
			txn.begin();

			IAlertActionPlanManager alertActionPlanManager = GuiceEJBInjectorHolder.getInjector().getInstance(IAlertActionPlanManager.class);
			String actionPlanInfo;
			if (ActionTemplateType.EMAIL.getType().equals(actionTemplateTypeString))
			{
				actionTemplateType = ActionTemplateType.EMAIL;
				actionPlanInfo = alertActionPlanManager.importCustomEmailActionPlans(inputFileItem.getInputStream());
			}
			else if (ActionTemplateType.HTTPREQUEST.getType().equals(actionTemplateTypeString))
			{
				actionTemplateType = ActionTemplateType.HTTPREQUEST;
				actionPlanInfo = alertActionPlanManager.importHttpRequestActionPlans(inputFileItem.getInputStream());
			}
			else
			{
				throw new UnsupportedOperationException(getErrorMsgForInvalidTemplateType(actionTemplateTypeString));
			}

			// The result is printed before commit, so if the commit fails the error line follows
			// it in the body.
			resp.getWriter().println(actionPlanInfo);
			txn.commit();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Could not import Action Templates", e);

			try
			{
				// A failure before begin leaves no transaction, and rollback is skipped. If
				// rollback itself fails, a ServletException propagates instead of the error line,
				// while finally still sends telemetry.
				if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
					txn.rollback();
			}
			catch (Exception e1)
			{
				logger.log(Level.WARNING, "Could not rollback the transaction.", e1);
				throw new ServletException(e1);
			}
			resp.getWriter().println(getUserFriendlyErrorMessage(actionTemplateType, Mode.IMPORT) + ": " + e.getMessage());
		}
        finally
        {
            if (apiEnum != null)
            {
                TrackingServiceHelper.sendTelemetryEvents(apiEnum, System.currentTimeMillis() - start);
            }
        }
    }

	/**
	 * Separates a missing URI segment (null) from an unrecognized one.
	 */
	private String getErrorMsgForInvalidTemplateType(String typeString)
	{
		if (typeString == null)
		{
			return "Action template type missing.";
		}
		else
		{
			return "Invalid action template type- " + typeString + ".";
		}
	}

	/**
	 * Its name, lower-cased, becomes the verb of the error message.
	 */
	private enum Mode
	{
		IMPORT, EXPORT
	};

	/**
	 * Builds the prefix of the error text. For example, (HTTPREQUEST, IMPORT) gives "Could not
	 * import HTTP Request Templates", and (null, EXPORT) gives "Could not export Action
	 * Templates".
	 */
	private static String getUserFriendlyErrorMessage(ActionTemplateType actionTemplateType, Mode mode)
	{
		StringBuilder message = new StringBuilder("Could not ").append(mode.name().toLowerCase()).append(" ");
		if (actionTemplateType == null)
		{
			message.append("Action Templates");
		}
		else
		{
			switch (actionTemplateType)
			{
				case EMAIL:
				{
					message.append("Email Templates");
					break;
				}
				case HTTPREQUEST:
				{
					message.append("HTTP Request Templates");
					break;
				}
				default:
					break;
			}
		}
		return message.toString();
	}
}
