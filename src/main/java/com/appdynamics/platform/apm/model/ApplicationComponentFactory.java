/*
 * Builds an unsaved application component that is linked to the given application and component
 * type. Its name is a fresh random UUID string, so each call produces a distinct name.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;

import java.util.UUID;

public class ApplicationComponentFactory {

    public static ApplicationComponentEntity createRandom(ApplicationEntity app,
            ComponentTypeEntity componentType) throws ServerException {
        // The entity is only constructed and linked here. Nothing is persisted, so the caller must
        // save it.
        ApplicationComponentEntity entity = new ApplicationComponentEntity();

        entity.setApplication(app);
        entity.setName(UUID.randomUUID().toString());
        entity.setComponentType(componentType);

        return entity;
    }
}
