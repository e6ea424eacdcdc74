/*
 * Exports an analytics dashboard as a JSON download and imports one from an uploaded file. Both
 * paths use the dashboard manager taken from the global bean context. Export wraps the stored
 * dashboard data under "dashboard" next to its "name". Import expects that same shape in the
 * "fileUpload" part, asks the manager for an available name, creates the dashboard and answers
 * with a JSON result. On import, every failure becomes an error entry in that result; export
 * failures are rethrown as ServletException.
 */
package com.fenvetra.ee.controller.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenvetra.ee.controller.api.dto.dashboard.AnalyticsDashboard;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.analytics.dashboard.IAnalyticsDashboardManager;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.transaction.UserTransaction;

import org.apache.commons.io.IOUtils;

/**
 * The container rejects any part larger than 104857600 bytes (100 MiB).
 */
@MultipartConfig(maxFileSize = 100 * 1024 * 1024)
public class AnalyticsDashboardImportExportServlet extends HttpServlet
{
	private static final String FILE_UPLOAD_PART_NAME = "fileUpload";

	@Resource
	private UserTransaction txn;

	private Logger logger = Logger.getLogger(AnalyticsDashboardImportExportServlet.class.getName());

	/**
	 * Forwards both ILoggerWrapper forms to the servlet logger at INFO level.
	 */
	private ILoggerWrapper logWraper = new ILoggerWrapper()
	{

		@Override
		public void log(String msg)
		{
			logger.info(msg);
		}

		@Override
		public void log(String msg, Exception cause)
		{
			logger.log(Level.INFO, msg, cause);
		}
	};

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{

		// A missing parameter also makes parseLong throw NumberFormatException, so missing and
		// non-numeric ids both end in the same ServletException.
		long appId;
		try
		{
			String idStr = req.getParameter("dashboardId");
			appId = Long.parseLong(idStr);
		}
		catch (NumberFormatException e)
		{
			throw new ServletException("Dashboard id is not specified");
		}

		try
		{

			// Any failure from here on, including a bad stored JSON value, is wrapped in a
			// ServletException.
			IAnalyticsDashboardManager analyticsDashboardManager = ContextImpl.getInstance().getGlobalBeanInstance(
					IAnalyticsDashboardManager.class);

			AnalyticsDashboard dashboard = analyticsDashboardManager.getAnalyticsDashboardById(appId);

			String fileName = dashboard.getName();

			// Replace characters that are not allowed in file names
			fileName = fileName.replace(':', '_');
			// Only ':' and '/' are replaced, so "Ops: CPU/Mem" is downloaded as "Ops_
			// CPU_Mem.json". Other characters pass through unquoted.
			fileName = fileName.replace('/', '_');

			// sets response content type
			resp.setContentType("application/x-download");
			String headerKey = "Content-Disposition";
			String headerValue = "attachment; filename=" + fileName + ".json";
			resp.setHeader(headerKey, headerValue);

			JsonObject jsonDashboard = new JsonObject();

			// Written at the top level so that import can read the name back from the "name" key.
			jsonDashboard.addProperty("name", dashboard.getName());

			JsonParser parser = new JsonParser();
			// The stored data must be a JSON object, or the cast throws.
			JsonObject dashboardData = (JsonObject) parser.parse(dashboard.getDashboardJsonData());
			jsonDashboard.add("dashboard", dashboardData);
			
			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			resp.getWriter().write(gson.toJson(jsonDashboard));
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	/**
	 * Treats a null array as empty, so the response always carries an array. {"a"} becomes ["a"].
	 */
	private JsonArray convertArrayToJsonArray(String[] array)
	{
		if (array == null)
		{
			array = new String[0];
		}
		JsonArray jsonArray = new JsonArray();
		for (String arrayItem : array)
		{
			jsonArray.add(new JsonPrimitive(arrayItem));
		}
		return jsonArray;
	}

	/**
	 * For success true, id 42 and null errors and warnings, this gives
	 * {"success":true,"dashboardId":42,"errors":[],"warnings":[]}. On failure the id is left out.
	 */
	private String createResponseJson(boolean success, String[] errors, String[] warnings, long id)
	{
		JsonObject response = new JsonObject();
		response.addProperty("success", Boolean.valueOf(success));
		if (success)
		{
			response.addProperty("dashboardId", Long.valueOf(id));
		}

		response.add("errors", convertArrayToJsonArray(errors));
		response.add("warnings", convertArrayToJsonArray(warnings));

		return response.toString();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		resp.setContentType("text/plain");

		try
		{
			Part dashboardFilePart = null;
			// The first part named "fileUpload" is used; any others are ignored.
			for (Part part : req.getParts())
			{
				if (part != null && FILE_UPLOAD_PART_NAME.equals(part.getName()))
				{
					dashboardFilePart = part;
					break;
				}
			}

			if (dashboardFilePart == null)
			{
				// Thrown inside the try, so the client receives a failure JSON instead of a
				// servlet error.
				throw new ServletException("Missing analytics dashboard file.");
			}

			String dashboardJsonString = IOUtils.toString(dashboardFilePart.getInputStream(), StandardCharsets.UTF_8);

			IAnalyticsDashboardManager analyticsDashboardManager = ContextImpl.getInstance().getGlobalBeanInstance(
					IAnalyticsDashboardManager.class);

			JsonParser parser = new JsonParser();
			// A top-level value that is not an object fails the cast and is reported like any
			// other error.
			JsonObject dashboardJson = (JsonObject) parser.parse(dashboardJsonString);

			AnalyticsDashboard dashboard = new AnalyticsDashboard();

			JsonElement dashboardNameElement = dashboardJson.get("name");
			JsonElement dashboardDataElement = dashboardJson.get("dashboard");

		
			// Both keys are required. A non-string name or non-object data makes the getAs calls
			// below throw.
			if (dashboardNameElement == null || dashboardDataElement == null)
			{
				throw new Exception("Imported dashboard must contain name and dashboard blob.");
			}
			String dashboardName = dashboardNameElement.getAsString();
			JsonObject dashboardData = dashboardDataElement.getAsJsonObject();

			
			// The manager may return a different name than requested; the check below turns that
			// into a warning.
			dashboard.setName(analyticsDashboardManager.getAvailableDashboardName(dashboardName));
			dashboard.setDashboardJsonData(dashboardData.toString());

			AnalyticsDashboard createdDashboard = analyticsDashboardManager.createAnalyticsDashboard(dashboard);
			
			String[] warnings = null;
			if (!dashboardName.equals(createdDashboard.getName()))
			{
				String dashboardNameChangeWarning = "Dashboard name was not available. Imported dashboard was renamed to \"" + createdDashboard.getName() + "\".";
				warnings = new String[]{dashboardNameChangeWarning};
			}
			
			resp.getWriter().println(createResponseJson(true, null, warnings, createdDashboard.getId()));

		}
		catch (Exception e)
		{
			// Any exception becomes success false, with its message as the only error and no
			// dashboardId.
			String[] errors = { e.getMessage() };
			resp.getWriter().println(createResponseJson(false, errors, null, 0L));
		}
	}
}
