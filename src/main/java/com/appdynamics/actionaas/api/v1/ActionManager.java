/*
 * Declares one execute overload per kind of action context. The custom and notification actions
 * return nothing, the HTTP action returns its response, and the custom email action returns a list
 * of headers. Each overload reports failure as ServerException.
 */
package com.appdynamics.actionaas.api.v1;

import com.appdynamics.actionaas.exceptions.ServerException;
import com.appdynamics.actionaas.model.CustomActionExecutionContext;
import com.appdynamics.actionaas.model.CustomEmailActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionHeader;
import com.appdynamics.actionaas.model.NotificationActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionResponse;

import java.util.List;

/**
 * Runs actions, on this controller or on the remote action service.
 */
public interface ActionManager {

    void execute(CustomActionExecutionContext context) throws ServerException;

    void execute(NotificationActionExecutionContext context) throws ServerException;

    HttpActionResponse execute(HttpActionExecutionContext context) throws ServerException;

    List<HttpActionHeader> execute(CustomEmailActionExecutionContext context) throws ServerException;
}
