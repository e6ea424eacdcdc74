/*
 * Exports an application's policies to a downloadable JSON file and imports them from an uploaded
 * file, with the application taken from the decoded request path. Export writes through the event
 * reactor manager into a temporary file, streams that file back and deletes it. Import parses a
 * multipart upload and runs the manager's import inside a user transaction, rolling back on
 * failure. Both paths report errors as text in the body and record the elapsed time with the
 * tracking service in a finally block.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.trackingservice.api.PublicAPI;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import javax.ws.rs.BadRequestException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class PolicyImportExportServlet extends AConfigImportExportServlet
{
	private static final String COULD_NOT_EXPORT = "Could not export policies: ";
	private static final String COULD_NOT_IMPORT = "Could not import policies: ";

	/**
	 * Container-supplied transaction that brackets the import in doPost.
	 */
	@Resource
	private UserTransaction txn;

	private Logger logger = Logger.getLogger(PolicyImportExportServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		long startTime = System.currentTimeMillis();
		
		File file = null;
		try
		{
			// Get application name from the request
			String requestURI = URLDecoder.decode(request.getRequestURI(), "UTF-8");
			final String[] uriSplit = requestURI.split("/");
			Application application = getApplicationFromURI(uriSplit);
			Long policyId = null;

			try {
				// A missing parameter makes parseLong(null) throw NumberFormatException as well,
				// so absent and non-numeric values both leave policyId null.
				policyId = Long.parseLong(request.getParameter("policyId"));
			} catch (NumberFormatException e) {
				logger.log(Level.FINE, "Policy id not specified. Exporting all policies for application " + application.getName());
			}

			// The name is relative, so the file is created in the process's working directory, and
			// the finally block deletes it whether or not the export succeeded.
			file = new File("Policy_" + FileUtil.getUniqueFileIdentifier() + ".json");
			file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);

			IEventReactorManager eventReactorManager = ContextImpl.getInstance().getGlobalBeanInstance(IEventReactorManager.class);
			eventReactorManager.exportPolicies(application.getId(), fileWriter, logger, policyId);

			response.setContentType("application/json");
			// The file name is URL-encoded before it goes into the Content-Disposition header.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"");

			FileUtil.transferContent(response.getOutputStream(), new FileInputStream(file), 4096);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, COULD_NOT_EXPORT, ex.getMessage());
			// Failures are reported as text in the body, with the default status rather than an
			// HTTP error code.
			response.getOutputStream().write((COULD_NOT_EXPORT + ex.getMessage() + "\n").getBytes("UTF-8"));
		}
		finally
		{
			if (file != null)
			{
				file.delete();
			}
			// Runs on both success and failure, so the elapsed milliseconds are recorded either
			// way.
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.EXPORT_POLICIES, System.currentTimeMillis() - startTime);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		long startTime = System.currentTimeMillis();
		// allow uploads of up to 100M
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		// The limit applies to each uploaded item: 100 * 1024 * 1024 = 104,857,600 bytes.
		upload.setFileSizeMax(100 * 1024 * 1024);

		resp.setContentType("text/plain");
		try
		{
			String requestURI = URLDecoder.decode(req.getRequestURI(), "UTF-8");
			final String[] uriSplit = requestURI.split("/");
			Application application = getApplicationFromURI(uriSplit);

			String overwrite = req.getParameter("overwrite");
			// An absent value means no overwrite. Any value other than true or false, in any case,
			// is rejected before the body is parsed, e.g. overwrite=yes fails while overwrite=TRUE
			// is accepted.
			if (overwrite != null && (!overwrite.equalsIgnoreCase("true") && !overwrite.equalsIgnoreCase("false")))
			{
				throw new BadRequestException("Overwrite parameter can be either true or false");
			}
			boolean shouldOverwrite = Boolean.parseBoolean(overwrite);

			List<FileItem> items = upload.parseRequest(req);
			FileItem fileItem = null;

			// Plain form fields have no file name, so only file parts qualify; if several do, the
			// last one wins.
			for (FileItem item : items)
			{
				if (item != null && item.getName() != null && !item.getName().isEmpty())
				{
					fileItem = item;
				}
			}

			if (fileItem == null)
			{
				throw new ServletException("Missing Policy file.");
			}
			// The transaction starts only after validation, so earlier failures have nothing to
			// roll back.
			txn.begin();

			IEventReactorManager eventReactorManager = ContextImpl.getInstance().getGlobalBeanInstance(IEventReactorManager.class);
			String result = eventReactorManager.importPolicies(application, fileItem.getInputStream(), shouldOverwrite, logger);
			resp.getWriter().println(result);
			txn.commit();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, COULD_NOT_IMPORT, e);
			try
			{
				// Rolls back only when a transaction exists, so a missing-file error, for example,
				// skips the rollback.
				if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
				{
					txn.rollback();
				}
			}
			catch (Exception e1)
			{
				logger.log(Level.WARNING, "Could not rollback the transaction.", e1);
				// A failed rollback ends the request with a ServletException, and the import error
				// text below is not written.
				throw new ServletException(e1);
			}

			resp.getWriter().println(COULD_NOT_IMPORT + e);
		}
		finally
		{
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.IMPORT_POLICIES, System.currentTimeMillis() - startTime);
		}
	}
}
