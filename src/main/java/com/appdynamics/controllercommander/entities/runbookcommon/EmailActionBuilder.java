/*
 * Builds an EmailAction through chained setters on one instance, with a default subject and a
 * timestamped default name set in the constructor. addApplication resolves an application name to
 * its id through the application manager and can throw ServerException.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Builder for creating the Email action in the runbook
 */
public class EmailActionBuilder {

    private EmailAction emailAction = new EmailAction();
    private ApplicationManager applicationManager = new ApplicationManager();

    public EmailActionBuilder() {
        emailAction.setSubject("Test Email Action");
        emailAction.setName("Email Action - " + System.currentTimeMillis());
    }

    public EmailAction build() {
       return emailAction;
    }

    public EmailActionBuilder addName(String name) {
        emailAction.setName(name);
        return this;
    }

    public EmailActionBuilder addApplication(String appName) throws ServerException {
        emailAction.setApplicationId(applicationManager.getApplicationId(appName));
        return this;
    }

    public EmailActionBuilder addSubject(String subject) {
        emailAction.setSubject(subject);
        return this;
    }

    /**
     * The address is stored as one string, as given; calling this again replaces it rather than
     * adding a recipient.
     */
    public EmailActionBuilder addToAddress(String toAddress) {
        emailAction.setToAddress(toAddress);
        return this;
    }
}
