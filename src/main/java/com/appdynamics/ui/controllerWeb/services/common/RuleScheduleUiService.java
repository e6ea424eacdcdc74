/*
 * Exposes create, read, update and delete endpoints for rule schedules, each delegating straight
 * to the rule schedule manager from the service locator with no checks or transformation of its
 * own.
 */
package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@AS3CodeGen(exclude = true)
@Path("ruleSchedule")
@UiCodeGen
public class RuleScheduleUiService extends AUiService {

  private static Logger logger = Logger.getLogger(RuleScheduleUiService.class.getName());

  /**
   * Lists schedules per application; create, update and delete below work on single schedules and
   * take no application id.
   */
  @GET
  @Path("getAllSchedulesForApplication/{applicationId}")
  @Produces(MediaType.APPLICATION_JSON)
  public RuleSchedule[] getAllSchedulesForApplication(@PathParam("applicationId") long applicationId)
      throws ServerException {
    return getUIServiceLocator().getRuleScheduleManager().getAllSchedulesForApplication(applicationId);
  }


  @POST
  @Path("createSchedule")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public RuleSchedule createSchedule(RuleSchedule ruleSchedule)
      throws ServerException {
      return getUIServiceLocator().getRuleScheduleManager().createSchedule(ruleSchedule);
  }

  @POST
  @Path("updateSchedule")
  @Consumes(MediaType.APPLICATION_JSON)
  public RuleSchedule updateSchedule(RuleSchedule ruleSchedule)
      throws ServerException {
    return getUIServiceLocator().getRuleScheduleManager().updateSchedule(ruleSchedule);
  }

  @POST
  @Path("deleteSchedule")
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteSchedule(long ruleScheduleId)
      throws ServerException {
      getUIServiceLocator().getRuleScheduleManager().deleteSchedule(ruleScheduleId);
  }
}
