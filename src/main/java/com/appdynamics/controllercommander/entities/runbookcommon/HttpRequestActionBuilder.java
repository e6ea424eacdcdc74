/*
 * Builds an HttpRequestAction that starts with a generated name and is then linked to a plan and
 * an application by their ids.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.HttpRequestAction;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class HttpRequestActionBuilder {
    private HttpRequestAction httpRequestAction;
    private ApplicationManager applicationManager;

    public HttpRequestActionBuilder(){
        httpRequestAction = new HttpRequestAction();
        // The current time in milliseconds gives builders created at different moments different
        // default names.
        httpRequestAction.setName("Test Http request Action - "+System.currentTimeMillis());
        applicationManager = new ApplicationManager();
    }

    public HttpRequestActionBuilder addName(String name){
        httpRequestAction.setName(name);
        return this;
    }

    public HttpRequestActionBuilder addHttprequestActionPlan(HttpRequestActionPlan plan)  {
        // Only the plan's id is stored on the action, not the plan itself.
        httpRequestAction.setPlanId(plan.getId());
        return this;
    }

    public HttpRequestActionBuilder addApplication(String applicationName) throws ServerException {
        // Looks the name up through the ApplicationManager made in the constructor. A
        // ServerException from that lookup reaches the caller before the setter runs, so the
        // action is left unchanged.
        httpRequestAction.setApplicationId(applicationManager.getApplicationId(applicationName));
        return this;
    }

    public HttpRequestAction build() {
        return httpRequestAction;
    }
}
