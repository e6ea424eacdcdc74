/*
 * Serves controller flags as name/value pairs over GET, either every flag or only the one named by
 * the flag query parameter. getControllerFlags first requires the system user and then delegates
 * to getControllerFlagsInternal. That method fills a map from ControllerFlags and copies its
 * entries into a RestAPI.ControllerFlag message, which becomes the response body.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

@Path("/controllerflags")
public class ControllerFlagsResource extends Resource {
  
  private static Logger logger = Logger.getLogger(ControllerFlagsResource.class.getName());
  
  @GET
  @Produces({ "application/vnd.appd.cntrl+json;v=1"})
  public Response getControllerFlags( @Context UriInfo uri,
                                      @QueryParam("flag") String flagName,
                                      @Context IAccountManager accountManager,
                                      @Context SecurityContext ctx) throws ServerException {
    checkPermissionForSystemUser();
    return getControllerFlagsInternal(uri, flagName, accountManager);
  }
  
  /**
   * Public so tests can call it directly, which skips the system-user check made in
   * getControllerFlags.
   */
  @VisibleForTesting
  public Response getControllerFlagsInternal( UriInfo uri,
                                              String flagName,
                                              IAccountManager accountManager) throws ServerException {
    
    // looks up the current account; the result is not used
    accountManager.getAccountById(accountManager.getCurrentAccount().getId());
   
    Map<String, String> resultMap = new HashMap<String, String>();
    // toProperties fills a map created for this request, so the lookups below read from that map
    // rather than from ControllerFlags.
    ControllerFlags.getInstance().toProperties(resultMap);
    RestAPI.ControllerFlag.Builder flagsBuilder = RestAPI.ControllerFlag.newBuilder();
    // A null or empty flag parameter selects the list-everything branch.
    if (StringUtils.isEmpty(flagName)) {
      for (Map.Entry<String, String> flagsEntry : resultMap.entrySet()) {
        RestAPI.NameValuePair.Builder flag = RestAPI.NameValuePair.newBuilder();
        String flagValue = flagsEntry.getValue();
        // Only a null value is replaced, by the four-character string "null". An empty string
        // passes through unchanged, so flags with no value still appear in the listing.
        if (StringUtils.isEmpty(flagValue)) {
          flagValue = (flagValue == null) ? "null" : flagValue;
        }
        flagsBuilder.addFlags(flag.setName(flagsEntry.getKey()).setValue(flagValue).build());
      }
    } else {
      // A missing flag and a flag whose value is empty both end in 404. For example, flag=x with x
      // mapped to "" is reported as not found, even though the list-everything branch would show
      // it.
      String flagValue = resultMap.get(flagName);
      RestAPI.NameValuePair.Builder flag = RestAPI.NameValuePair.newBuilder();
      if (StringUtils.isNotEmpty(flagValue)) {
        flagsBuilder.addFlags(flag.setName(flagName).setValue(flagValue).build());
      } else {
        throw new WebApplicationException(Response.Status.NOT_FOUND);
      }
    }
    return Response.ok(flagsBuilder.build()).build();
  }

}
