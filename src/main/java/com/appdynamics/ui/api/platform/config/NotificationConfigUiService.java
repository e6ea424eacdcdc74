/*
 * Declares the notification configuration endpoints under notificationConfig: read the stored
 * NotificationConfig, replace it, test a configuration against one recipient, and ask whether the
 * stored one is valid. The test endpoint takes the configuration as body, so it can be tried
 * without first calling update.
 */
package com.appdynamics.ui.api.platform.config;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude = true)
@Path("notificationConfig")
public interface NotificationConfigUiService {

    @GET
    @Path("get")
    @Produces(MediaType.APPLICATION_JSON)
    NotificationConfig getNotificationConfig() throws ServerException;

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    void setNotificationConfig(NotificationConfig notificationConfig) throws ServerException;

    @POST
    @Path("test/{recipient}")
    @Consumes(MediaType.APPLICATION_JSON)
    boolean testNotificationConfig(NotificationConfig notificationConfig, @PathParam("recipient") String recipient) throws ServerException;

    @GET
    @Path("isValid")
    @Produces(MediaType.APPLICATION_JSON)
    Boolean isNotificationConfigValid() throws ServerException;
}
