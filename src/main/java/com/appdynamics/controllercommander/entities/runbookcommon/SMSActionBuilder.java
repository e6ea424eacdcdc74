/*
 * Assembles an SMSAction with a default subject and a timestamped name, then lets callers replace
 * them, resolve the application id by name and set the destination number. build returns the
 * object the setters changed.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.SMSAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class SMSActionBuilder {

    private SMSAction smsAction = new SMSAction();
    private ApplicationManager applicationManager = new ApplicationManager();

    /**
     * No destination number is set by default, so addToNumber must be called for the action to
     * have one.
     */
    public SMSActionBuilder() {
        this.smsAction.setSubject("Test SMS Action");
        this.smsAction.setName("SMS action - " + System.currentTimeMillis());
    }

    public SMSActionBuilder addSubject(String subject) {
        this.smsAction.setSubject(subject);
        return this;
    }

    public SMSActionBuilder addName(String name) {
        this.smsAction.setName(name);
        return this;
    }

    /**
     * Resolves the application name to an id through ApplicationManager, which can throw
     * ServerException.
     */
    public SMSActionBuilder addApplication(String applicationName) throws ServerException {
        this.smsAction.setApplicationId(applicationManager.getApplicationId(applicationName));
        return this;
    }

    public SMSActionBuilder addToNumber(String toNumber) {
        this.smsAction.setToNumber(toNumber);
        return this;
    }

    public SMSAction build() {
        return this.smsAction;
    }
}
