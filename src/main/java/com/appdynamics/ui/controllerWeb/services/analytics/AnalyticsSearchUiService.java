package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.controller.dto.mapping.SignificantTermGroup;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsUI;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.client.AnalyticsDataTransferClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("analytics")
@Produces({MediaType.APPLICATION_JSON})
@UiCodeGen
public class AnalyticsSearchUiService extends AAnalyticsUiService {

   /** Default query string **/
   public static final String PROP_DEFAULT_QUERY_STRING = "*";

   /**
    * Given a event type and query does a search for events in analytics server matching the specified query.
    *
    * @param eventType   Analytics event type
    * @param queryString Query to be executed.
    * @return AnalyticsUI
    */
   @GET
   @Path("search/{indexType}")
   public AnalyticsUI getQuery(@PathParam("indexType") @DefaultValue("log") String eventType,
                               @DefaultValue(PROP_DEFAULT_QUERY_STRING) @QueryParam("query") String queryString) throws ServerException {
      // Passing false sends failures to handleError instead of returning null.
      return getQueryResult(eventType, queryString, false);
   }

   /**
    * Given a event type and query does a search for events in analytics server matching the specified query,
    * returning null if the search fails.
    *
    * @param eventType   Analytics event type
    * @param queryString Query to be executed.
    * @return AnalyticsUI
    */
   @GET
   @Path("searchNoException/{indexType}")
   public AnalyticsUI getQueryNoException(@PathParam("indexType") @DefaultValue("log") String eventType,
                                          @DefaultValue(PROP_DEFAULT_QUERY_STRING) @QueryParam("query") String queryString) throws ServerException {
      return getQueryResult(eventType, queryString, true);
   }

   /**
    * Takes a json input and does a search for events in analytics server matching the specified query within the json request.
    *
    * @param jsonString Json string with query and other properties for search
    * @param eventType  Analytics event type
    */
   @POST
   @Path("searchJson/{indexType}")
   public AnalyticsUI postQuery(String jsonString, @PathParam("indexType") @DefaultValue("log") String eventType) throws ServerException {
      try {
         // The body is URL-decoded first, so a '+' in the JSON arrives as a space unless it is
         // sent as %2B. Malformed percent escapes throw IllegalArgumentException, which this catch
         // does not cover.
         return getQueryResult(eventType, URLDecoder.decode(jsonString, "UTF-8"), false);
      } catch (UnsupportedEncodingException e) {
         // Every Java platform supports UTF-8, so this branch is not expected to run.
         return handleQueryException(false, e);
      }
   }

   // indexType is a query parameter with no default here, unlike the search endpoints. Client
   // errors are not routed through handleQueryException. Boolean.parseBoolean treats anything
   // other than "true", in any case, as false.
   @GET
   @Path("getSignificantTermGroups")
   public SignificantTermGroup[] getSignificantTermGroups(@QueryParam("indexType") String eventType,
                                                          @DefaultValue(PROP_DEFAULT_QUERY_STRING) @QueryParam("query") String queryString,
                                                          @DefaultValue("false") @QueryParam("enableBackgroundFilter") String enableBgFilter) throws ServerException {
      List<SignificantTermGroup> significantTermGroups = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient()
             .getSignificantTermGroups(getAccountNameByEventType(eventType), getAccessKeyByEventType(eventType), getIndexType(eventType), queryString, Boolean.parseBoolean(enableBgFilter));
      return significantTermGroups.toArray(new SignificantTermGroup[significantTermGroups.size()]);
   }

   private AnalyticsUI getQueryResult(String eventType, String query, boolean isSearchWithNoException) throws ServerException {
      try {
         EventServiceClient eventServiceClient = getEventServiceClientByEventType(eventType);

         String rawResponse = eventServiceClient.searchEvents(getAccountNameByEventType(eventType), getAccessKeyByEventType(eventType), getIndexType(eventType), query);

         // Case-sensitive comparison with the enum name. Only that event type gets display names
         // added to the raw response.
         if (AnalyticsIndexType.BIZ_TXN.name().equals(eventType)) {
            AnalyticsDataTransferClient dataTransferClient = getUIServiceLocator().getAnalyticsClientProvider().getAnalyticsDataTransferClient();
            rawResponse = dataTransferClient.addDisplayNameToResults(rawResponse);
         }

         return new AnalyticsUI(rawResponse);
      } catch (Exception e) {
         return handleQueryException(isSearchWithNoException, e);
      }
   }

   private AnalyticsUI handleQueryException(boolean isSearchWithNoException, Exception e) throws UiServiceException {
      // search failure is swallowed for getQueryNoException, in all other cases it goes to handleError.
      if (isSearchWithNoException) {
         return null;
      } else {
         handleError(e, true);
         // Reached only if handleError returns instead of throwing.
         return null;
      }
   }
}
