/*
 * Maps a UiServiceException to a 500 JSON response. The ServerExceptionData copies the exception's
 * message, message key, localized bundle, notification-service flag and cause.
 */
package com.appdynamics.ui.controllerWeb.exceptionHandlers;

import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class UiServiceExceptionMapper implements ExceptionMapper<UiServiceException> {
    public Response toResponse(UiServiceException exception) {
        ServerExceptionData serverExceptionData = new ServerExceptionData(exception.getMessage(), exception.getMessageKey(), exception.getLocalizedBundle(), exception.isShowWithNotificationService(), exception.getCause());

        // Set by setter because the constructor call above does not take it; the status is still
        // 500 whatever this flag holds.
        serverExceptionData.setNotErrorMessage(exception.isNotErrorMessage());
        return Response.status(500).entity(serverExceptionData).type(MediaType.APPLICATION_JSON).build();
    }
}
