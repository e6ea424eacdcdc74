/*
 * Starts a Node.js error configuration builder from NodeJsErrorConfiguration's default value,
 * stored in the inherited errorConfiguration field.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;

public class NodeJsErrorConfigurationBuilder extends ErrorConfigurationBuilder {
    public NodeJsErrorConfigurationBuilder() {
        errorConfiguration = NodeJsErrorConfiguration.getDefaultValue();
    }
}
