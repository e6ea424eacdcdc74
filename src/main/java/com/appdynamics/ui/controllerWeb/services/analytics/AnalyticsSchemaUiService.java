/*
 * Forwards event-schema create, read, list, update and delete requests to the analytics schema
 * management client, passing the account name and access key from the base class with each call.
 * Every call catches any exception and sends it to handleError with true. The read, list and
 * update endpoints wrap the returned JSON text in an AnalyticsUI.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsUI;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The list endpoint has no sub-path of its own, so it answers GET on analytics/schema itself.
 */
@Path("analytics/schema")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@UiCodeGen
public class AnalyticsSchemaUiService extends AAnalyticsUiService {

   /**
    * Creates an event schema
    */
   @POST
   @Path("create/{schemaName}")
   public void createEventSchema(String eventSchemaJson, @PathParam("schemaName") @DefaultValue("") String schemaName) throws ServerException {
      try {
         // The raw request body is passed through as the schema JSON without being parsed here.
         getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().createEventSchema(getAccountName(), getAccessKey(), schemaName, eventSchemaJson);
      } catch (Exception e) {
         handleError(e, true);
      }
   }

   /**
    * Gets an event schema
    */
   @GET
   @Path("get/{schemaName}")
   public AnalyticsUI getEventSchema(@PathParam("schemaName") @DefaultValue("") String schemaName) throws ServerException {
      // Starting at null lets the variable be read after the try; if handleError returns instead
      // of throwing, the AnalyticsUI is built around null.
      String schemaJson = null;
      try {
         schemaJson = getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().getEventSchema(getAccountName(), getAccessKey(), schemaName);
      } catch (Exception e) {
         handleError(e, true);
      }
      return new AnalyticsUI(schemaJson);
   }


   /**
    * get all event schema names
    */
   @GET
   public AnalyticsUI getAllEventSchemaNames() throws ServerException {
      String schemaJson = null;
      try {
         schemaJson = getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().getEventSchemaNames(getAccountName(), getAccessKey());
      } catch (Exception e) {
         handleError(e, true);
      }
      return new AnalyticsUI(schemaJson);
   }

   /**
    * update a event schema
    */
   @POST
   @Path("update/{schemaName}")
   public AnalyticsUI updateEventSchema(String eventSchema, @PathParam("schemaName") @DefaultValue("") String schemaName) throws ServerException {
      String schemaJson = null;
      try {
         schemaJson = getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().updateEventSchema(getAccountName(), getAccessKey(), schemaName, eventSchema);
      } catch (Exception e) {
         handleError(e, true);
      }
      return new AnalyticsUI(schemaJson);
   }

   /*
    * delete a event schema
    */
   @POST
   @Path("delete/{schemaName}")
   public void deleteEventSchema(@PathParam("schemaName") @DefaultValue("") String schemaName) throws ServerException {
      // Deletion sends only the schema name, and nothing is returned to the caller.
      try {
         getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().deleteEventSchema(getAccountName(), getAccessKey(), schemaName);
      } catch (Exception e) {
         handleError(e, true);
      }
   }
}
