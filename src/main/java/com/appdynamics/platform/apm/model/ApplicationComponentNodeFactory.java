/*
 * Builds an unsaved node under the given component, using a single random UUID string as both its
 * name and its unique local id.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.UUID;

public class ApplicationComponentNodeFactory {

    public static ApplicationComponentNodeEntity createRandom(ApplicationComponentEntity component) throws ServerException {
        ApplicationComponentNodeEntity entity = new ApplicationComponentNodeEntity();

        // Generating the string once makes the name and the unique local id equal on each node,
        // while still differing between calls.
        String randomString = UUID.randomUUID().toString();
        entity.setName(randomString);
        entity.setUniqueLocalId(randomString);
        entity.setComponent(component);

        return entity;
    }
}
