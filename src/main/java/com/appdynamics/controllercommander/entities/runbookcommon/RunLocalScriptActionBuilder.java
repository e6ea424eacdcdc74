/*
 * Assembles a RunLocalScriptAction through chained setters on one shared action object. The
 * constructor fills in a timestamped name, a description, a default script path, a one-minute
 * timeout and adjudication turned off. addApplication resolves the application name to an id
 * through ApplicationManager, and build returns the same object the setters changed.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.RunLocalScriptAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class RunLocalScriptActionBuilder {

    private RunLocalScriptAction runLocalScriptAction = new RunLocalScriptAction();
    private ApplicationManager appManager = new ApplicationManager();

    /**
     * The name ends in the current epoch milliseconds, so actions created in the same millisecond
     * get the same default name.
     */
    public RunLocalScriptActionBuilder() {
        this.runLocalScriptAction.setName("RunLocalScript Action - " + System.currentTimeMillis());
        this.runLocalScriptAction.setDescription("Test RunLocalScript Action");
        this.runLocalScriptAction.setScriptPath("/scripts");
        this.runLocalScriptAction.setAdjudicate(false);
        this.runLocalScriptAction.setTimeoutMinutes(1);
    }

    public RunLocalScriptActionBuilder addName(String actionName) {
        this.runLocalScriptAction.setName(actionName);
        return this;
    }

    public RunLocalScriptActionBuilder addDescription(String description) {
        this.runLocalScriptAction.setDescription(description);
        return this;
    }

    /**
     * Looks up the id at call time. The lookup can throw ServerException, and in that case the
     * action keeps whatever application id it had before.
     */
    public RunLocalScriptActionBuilder addApplication(String applicationName) throws ServerException {
        this.runLocalScriptAction.setApplicationId(appManager.getApplicationId(applicationName));
        return this;
    }

    public RunLocalScriptActionBuilder addTimeOutMinutes(int timeOutMinutes) {
        this.runLocalScriptAction.setTimeoutMinutes(timeOutMinutes);
        return this;
    }

    public RunLocalScriptActionBuilder addScriptPath(String scriptPath) {
        this.runLocalScriptAction.setScriptPath(scriptPath);
        return this;
    }

    public RunLocalScriptActionBuilder addAdjudication(boolean isAdjudicate) {
        this.runLocalScriptAction.setAdjudicate(isAdjudicate);
        return this;
    }

    /**
     * The email is stored whether or not adjudication is enabled. This method does not turn
     * adjudication on.
     */
    public RunLocalScriptActionBuilder addAdjudicatorEmail(String adjudicatorEmail) {
        this.runLocalScriptAction.setAdjudicatorEmail(adjudicatorEmail);
        return this;
    }

    /**
     * Returns the action object itself, so setters called afterwards change what was already
     * returned.
     */
    public RunLocalScriptAction build() {
        return this.runLocalScriptAction;
    }
}
