/*
 * Plain mutable data holder with a no-argument constructor and a getter and setter per field, so
 * it can be filled property by property. Nothing is validated or copied: the token array and
 * strings passed in are stored exactly as given.
 */
package com.appdynamics.ui.controllerWeb.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;

/**
 * Uploaded agent deployer configuration files (by upload token) with the agent type, name and matching expression.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DeployerConfigurationUpload {

    /**
     * Tokens naming previously uploaded files. The array is kept by reference, so later changes
     * made by the caller show through.
     */
    private String[] fileTokens;
    private AgentType agentType;
    private String name;
    private String regEx;

    public DeployerConfigurationUpload() {
    }

    public String[] getFileTokens() {
        return fileTokens;
    }

    public void setFileTokens(String[] fileTokens) {
        this.fileTokens = fileTokens;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegEx() {
        return regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }
}
