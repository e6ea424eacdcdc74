/*
 * Builds a CustomAction through chained setters on one instance, starting from a placeholder name,
 * description, tag and custom type, so a bare build still yields a filled-in object. Only
 * addApplication calls out, resolving a name to an id through the application manager.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.dto.CustomAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class CustomActionBuilder {

    private CustomAction customAction = new CustomAction();
    private ApplicationManager appManager = new ApplicationManager();

    public CustomActionBuilder() {
        // The millisecond suffix makes default names differ between builders created in different
        // milliseconds.
        customAction.setName("Custom Action - " + System.currentTimeMillis());
        customAction.setDescription("Test Custom Action");
        customAction.setTag("action1");
        customAction.setCustomType("CustomAction1");
    }

    public CustomActionBuilder addName(String actionName) {
        customAction.setName(actionName);
        return this;
    }

    public CustomActionBuilder addDescription(String description) {
        customAction.setDescription(description);
        return this;
    }

    /**
     * Sets the application id looked up by the given application name.
     *
     * @param applicationName name of the application
     * @return CustomActionBuilder
     * @throws ServerException
     */
    public CustomActionBuilder addApplication(String applicationName) throws ServerException {
        // The lookup happens now, so a ServerException surfaces from this call rather than at
        // build time.
        customAction.setApplicationId(appManager.getApplicationId(applicationName));
        return this;
    }

    public CustomActionBuilder addCustomType(String customType) {
        customAction.setCustomType(customType);
        return this;
    }

    public CustomActionBuilder addTag(String tag) {
        customAction.setTag(tag);
        return this;
    }

    /**
     * Returns the live instance, so setters called afterwards still change it.
     */
    public CustomAction build() {
        return customAction;
    }
}
