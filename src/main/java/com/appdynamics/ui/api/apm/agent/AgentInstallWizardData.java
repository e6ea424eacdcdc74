/*
 * Carries the data that getAgentInstallWizardData returns for one application: a tier name, a node
 * name and an array of application components. These sit in private fields behind plain getters
 * and setters.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AgentInstallWizardData {

    private String availableTierName;

    private String availableNodeName;

    private ApplicationComponent[] components;

    public AgentInstallWizardData() {
    }

    public String getAvailableTierName() {
        return availableTierName;
    }

    public void setAvailableTierName(String availableTierName) {
        this.availableTierName = availableTierName;
    }

    public String getAvailableNodeName() {
        return availableNodeName;
    }

    public void setAvailableNodeName(String availableNodeName) {
        this.availableNodeName = availableNodeName;
    }

    public ApplicationComponent[] getComponents() {
        return components;
    }

    /**
     * Stores the array reference as given, so later changes to that array show through
     * getComponents.
     */
    public void setComponents(ApplicationComponent[] components) {
        this.components = components;
    }
}
