/*
 * Builds an unsaved component type with a random UUID name and the application-agent agent type,
 * so each call yields a distinctly named type.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;

import java.util.UUID;

public class ComponentTypeFactory {

    public static ComponentTypeEntity createRandom() {
        ComponentTypeEntity entity = new ComponentTypeEntity();
        entity.setName(UUID.randomUUID().toString());
        entity.setAgentType(AgentType.APP_AGENT);
        return entity;
    }
}
