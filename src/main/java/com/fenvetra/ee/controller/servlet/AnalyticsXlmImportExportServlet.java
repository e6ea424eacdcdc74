package com.fenvetra.ee.controller.servlet;

import com.appdynamics.common.util.configuration.Reader;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPaginatedPerformanceConfigurations;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsPerformanceConfiguration;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsSlmPerfExportConfiguration;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSlmPerfConfigsUiService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.io.IOException;
import java.util.LinkedList;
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
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The AnalyticsXlmImportExportServlet contains methods to handle requests for exporting and importing XLM as JSON
 * files.
 */
public class AnalyticsXlmImportExportServlet extends AConfigImportExportServlet
{
   /* Handles all JSON serialisation and de-serialisation */
   private static final ObjectMapper OBJECT_MAPPER = Reader.DEFAULT_JSON_MAPPER;

   /* Query String parameters. */
   private static final String ID = "id";

   /* Response headers. */
   private static final String CONTENT_TYPE_DOWNLOAD = "application/x-download";
   private static final String CONTENT_DISPOSITION = "Content-Disposition";

   /* Used to indicate an invalid request */
   private static final String HTTP_400_BAD_REQUEST = "HTTP 400 Bad Request";

   /**
    * Logs under AnalyticsDynamicServiceImportExportServlet's logger name, so entries from both
    * servlets share one logger.
    */
   private static final Logger logger = Logger.getLogger(AnalyticsDynamicServiceImportExportServlet.class.getName());

   /**
    * An export without ids reads only page 1 with this page size. At most 10,000 configurations
    * are exported.
    */
   @VisibleForTesting
   static final int MAX_RESULTS = 10_000;

   @Resource
   private UserTransaction txn;

   @Override
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   {
      String message;
      try
      {
         try
         {
            // A PermissionException becomes a 403. Any other ServerException from the role lookup
            // reaches the outer catch and is rethrown as a ServletException.
            checkPermission();
         } catch (PermissionException pe)
         {
            logger.log(Level.WARNING, "The RBAC failed during the XLM Export operation.", pe);
            createRequestResponse(resp, pe.getMessage(), HttpServletResponse.SC_FORBIDDEN);
            return;
         }

         AnalyticsSlmPerfExportConfiguration exportConfig = new AnalyticsSlmPerfExportConfiguration();

         // All whitespace is removed before splitting on commas, so " a, b ,c" gives "a", "b",
         // "c". An id the service returns null for is skipped.
         if (!StringUtils.isEmpty(req.getParameter(ID)))
         {
            String[] ids = req.getParameter(ID).replaceAll("\\s+", "").split(",");
            for (String id : ids)
            {
               AnalyticsPerformanceConfiguration config =
                   getAnalyticsSlmPerfConfigUiService().getSlmPerfConfig(id);
               if (config != null)
               {
                  // Each exported configuration is a copy with the cleared fields, never the
                  // stored object.
                  AnalyticsPerformanceConfiguration sanitizedConfig = sanitizeConfiguration(config);
                  exportConfig.addConfiguration(sanitizedConfig);
               }
            }
         } else
         {
            AnalyticsPaginatedPerformanceConfigurations configs =
                getAnalyticsSlmPerfConfigUiService().getSlmPerfConfigs(true, null, 1L, MAX_RESULTS);
            if (configs != null)
            {
               for (AnalyticsPerformanceConfiguration perfConfig : configs.getItems())
               {
                  AnalyticsPerformanceConfiguration sanitizedConfig = sanitizeConfiguration(perfConfig);
                  exportConfig.addConfiguration(sanitizedConfig);
               }
            }
         }

         resp.setContentType(CONTENT_TYPE_DOWNLOAD);
         // Unquoted name of the form xlm_export_<millis>.json, unique per millisecond.
         resp.setHeader(CONTENT_DISPOSITION, "attachment; filename=xlm_export_" + System.currentTimeMillis() + ".json");
         // Pretty-printed JSON is written as UTF-8 bytes straight to the output stream.
         resp.getOutputStream().write(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(exportConfig).getBytes("UTF-8"));

      }
      catch (Exception exc)
      {
         // A 400 is chosen only when the exception message is exactly this text; any other message
         // gives a ServletException. The body is the exception's message, not the logged text.
         if(HTTP_400_BAD_REQUEST.equals(exc.getMessage()))
         {
            message = "The SLM Performance Configuration Id path parameter is incorrect";
            logger.log(Level.WARNING, message, exc);
            createRequestResponse(resp, exc.getMessage(), HttpServletResponse.SC_BAD_REQUEST);
            return;
         }
         else
         {
            message = "An unexpected error occurred while attempting to export Analytics XLM configurations";
            logger.log(Level.WARNING, message, exc);
            throw new ServletException(exc);
         }
      }
   }

   /**
    * This method will handle all POST requests and is used to import XLM configurations into the controller from the
    * uploaded JSON file.
    *
    * @param req  Object containing all request parameters.
    * @param resp Object that contains response statuses.
    * @throws ServletException Thrown when any unhandled exception is caught.
    * @throws IOException      Thrown when error occur writing the response.
    */
   @Override
   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   {
      String message;
      try
      {
         try
         {
            checkPermission();
         } catch (PermissionException pe)
         {
            logger.log(Level.WARNING, "The RBAC failed during the XLM Import operation.", pe);
            createRequestResponse(resp, pe.getMessage(), HttpServletResponse.SC_FORBIDDEN);
            return;
         }

         List<String> successfulImports = new LinkedList<>();
         List<String> failedImports = new LinkedList<>();
         FileItemFactory factory = new DiskFileItemFactory();
         ServletFileUpload upload = new ServletFileUpload(factory);
         upload.setFileSizeMax(100 * 1024 * 1024);
         List<FileItem> items;
         // Set before parseRequest so form fields are decoded as UTF-8.
         req.setCharacterEncoding("UTF-8");

         try
         {
            // A request that is not multipart throws InvalidContentTypeException and gets a 400.
            items = upload.parseRequest(req);
         } catch (FileUploadBase.InvalidContentTypeException ictex)
         {
            message = "Missing XLM configuration file.";
            createRequestResponse(resp, message, HttpServletResponse.SC_BAD_REQUEST);
            return;
         }

         // The first part is taken as the file. An empty part list makes remove(0) throw, which
         // ends in a ServletException.
         FileItem fileItem = items.remove(0);
         String fileContent = fileItem.getString("UTF-8");
         StringBuilder errorMessageBuilder = new StringBuilder();
         AnalyticsSlmPerfExportConfiguration analyticsSlmPerfExportConfiguration;
         try
         {
            // The 422 and 400 returns below happen before txn.begin, so there is nothing to roll
            // back.
            analyticsSlmPerfExportConfiguration = convertJsonToAnalyticsSlmConfiguration(fileContent);
         } catch (ValidationException ve)
         {
            logger.log(Level.WARNING, ve.getMessage());
            createRequestResponse(resp, ve.getMessage(), 422);
            return;
         } catch (IOException ioex)
         {
            message = "There was an error while attempting to deserialize the JSON configuration.";
            logger.log(Level.WARNING, message, ioex);
            createRequestResponse(resp, message, HttpServletResponse.SC_BAD_REQUEST);
            return;
         }

         // One transaction covers every configuration. A ServerException for one configuration is
         // recorded and the loop goes on, and the commit happens even when some fail.
         txn.begin();

         for (AnalyticsPerformanceConfiguration config : analyticsSlmPerfExportConfiguration.getConfigurations())
         {
            try
            {
               getAnalyticsSlmPerfConfigUiService().createSlmPerfConfig(config);
               successfulImports.add(config.getConfigurationName());
            } catch (ServerException e)
            {
               // The root cause's message is reported, not the wrapper's.
               message = Throwables.getRootCause(e).getMessage();
               logger.log(Level.WARNING, message);
               failedImports.add(config.getConfigurationName() + ": [" + message + "]\n");
            }
         }

         txn.commit();

         // Lists print in List.toString form, e.g. "Successful Imports: [a, b]". Each failed entry
         // ends in its own newline inside the brackets.
         errorMessageBuilder.append("Successful Imports: ")
                            .append(successfulImports)
                            .append("\n");
         errorMessageBuilder.append("Failed Imports: ")
                            .append(failedImports)
                            .append("\n");

         resp.setContentType("text/plain");
         resp.getOutputStream().write(errorMessageBuilder.toString().getBytes("UTF-8"));

      }
      catch (Exception exc)
      {
         message = "An unexpected error occurred while attempting to import Analytics XLM configurations";
         logger.log(Level.WARNING, message, exc);
         try
         {
            // Skipped when the failure came before txn.begin. A rollback failure replaces the
            // original exception, which was logged above.
            if (txn.getStatus() != Status.STATUS_NO_TRANSACTION)
            {
               txn.rollback();
            }
         } catch (Exception rollbackEx)
         {
            message = "An error occurred attempting to rollback the Analytics XLM Configuration import transaction";
            logger.log(Level.WARNING, message, rollbackEx);
            throw new ServletException(rollbackEx);
         }
         throw new ServletException(exc);
      }
   }


   /**
    * Takes a JSON string and attempts to deserialise it into a AnalyticsSlmPerfExportConfiguration object. Currently
    * there is only one version of this configuration format.
    *
    * @param jsonConfig The JSON object in string form.
    * @return AnalyticsSlmPerfExportConfiguration object which holds list of configurations.
    * @throws IOException         Thrown if the JSON object cannot be deserialised.
    * @throws ValidationException Thrown if the version of this configurtion is not supported.
    */
   private AnalyticsSlmPerfExportConfiguration convertJsonToAnalyticsSlmConfiguration(String jsonConfig) throws IOException, ValidationException
   {
      JsonNode node = OBJECT_MAPPER.readTree(jsonConfig);
      final int MAX_VERSION = 1;
      // A missing field makes get return null and throws a NullPointerException, which the outer
      // catch turns into a ServletException. A non-numeric value reads as 0 and falls to the
      // default branch.
      int version = node.get("xlmConfigurationVersion").asInt();
      switch (version)
      {
         case MAX_VERSION:
            AnalyticsSlmPerfExportConfiguration configurations;
            // The string is parsed a second time, now into the typed object.
            configurations = OBJECT_MAPPER.readValue(jsonConfig, AnalyticsSlmPerfExportConfiguration.class);
            return configurations;
         default:
            throw new ValidationException(new StringBuilder().append("The version of this imported ")
               .append("configuration [").append(version).append("] is higher")
               .append(" than the current controller can support [").append(MAX_VERSION)
               .append("]").toString());
      }
   }

   /**
    * Creates a copy of the configuration without the fields that must not be exported.
    *
    * @param perfConfig Original configuration not to be exported.
    * @return A sanitised AnalyticsPerformanceConfiguration object for submission to the controller.
    */
   private AnalyticsPerformanceConfiguration sanitizeConfiguration(
       AnalyticsPerformanceConfiguration perfConfig)
   {
      // The first, second and sixteenth arguments are replaced with null, 0 and null. Every other
      // field is copied from the source.
      return new AnalyticsPerformanceConfiguration(
          null,
          0,
          perfConfig.getConfigurationName(),
          perfConfig.getEventType(),
          perfConfig.getEventField(),
          perfConfig.getCriteria(),
          perfConfig.getThresholdValue(),
          perfConfig.getThresholdOperator(),
          perfConfig.getNormalThresholdPercent(),
          perfConfig.getWarningThresholdPercent(),
          perfConfig.getStartDate(),
          perfConfig.getTimeZone(),
          perfConfig.getCompliancePeriod(),
          perfConfig.isIncludeErrors(),
          perfConfig.isActive(),
          null,
          perfConfig.getExclusionPeriodList());
   }


   public AnalyticsSlmPerfConfigsUiService getAnalyticsSlmPerfConfigUiService()
   {
      return UiServiceLocator.instance().getAnalyticsSlmPerfConfigsUiService();
   }

   /**
    * This method checks to see if the user is part of the "Analytics Administrator" role.
    *
    * @return Returns true if the user is part of the "Analytics Administrator" role.
    * @throws ServerException thrown if there is an error retrieving the user roles, or a PermissionException if the
    *                         user is not part of the role.
    */
   public boolean checkPermission() throws ServerException
   {
      // Exact, case-sensitive match on the name of a role the user holds directly or through a
      // group. It returns true or throws, never false.
      User user = UiServiceLocator.instance().getUserManager().getCurrentUser();
      long[] roleIds = user.getAccountRoleIds();
      for (Group group : UiServiceLocator.instance().getUserManager().getGroupsForUser(user.getId()))
      {
         roleIds = ArrayUtils.addAll(roleIds, group.getAccountRoleIds());
      }
      for (long roleId : roleIds)
      {
         if (UiServiceLocator.instance().getAccountRoleManager().getAccountRoleById(roleId).getName().equals("Analytics Administrator"))
         {
            return true;
         }
      }
      throw new PermissionException("The current user is not authorized to perform this action.");
   }

   /**
    * Creates a new HTTP Request Response.
    *
    * @param resp       Response object containing all requests header.
    * @param message    Response message body.
    * @param statusCode Response status code.
    * @throws IOException Throws if there is an error writing the response to the servlet output stream.
    */
   private void createRequestResponse(HttpServletResponse resp, String message, int statusCode) throws IOException
   {
      // The status is set before the body is written, while the response is still uncommitted.
      resp.setStatus(statusCode);
      resp.setContentType("text/plain");
      resp.getWriter().print(message);
   }
}
