/*
 * Maps a persistent DTO to a BackendCallIdentifier by its runtime class, pairing an entity type
 * with the object's id.
 */
package com.appdynamics.apm.backend;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.BackendCallIdentifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;

/**
 * Turns the DTO that a metric path component names (an application, a tier or an unresolved
 * backend call) into the identifier of that call target.
 */
public final class DtoToBackendCallIdentifierConverter {

    private DtoToBackendCallIdentifierConverter() {
    }

    /**
     * Checks run in the order Application, ApplicationComponent, UnresolvedBackendCallInfo, and
     * the first match wins; for example, an ApplicationComponent with id 7 gives
     * (APPLICATION_COMPONENT, 7).
     */
    public static BackendCallIdentifier convertPersistentObjectToIdentifier(APersistentObject persistentObject) {
        if (persistentObject instanceof Application) {
            return new BackendCallIdentifier(EntityType.APPLICATION, persistentObject.getId());
        }
        if (persistentObject instanceof ApplicationComponent) {
            return new BackendCallIdentifier(EntityType.APPLICATION_COMPONENT, persistentObject.getId());
        }
        if (persistentObject instanceof UnresolvedBackendCallInfo) {
            return new BackendCallIdentifier(EntityType.BACKEND, persistentObject.getId());
        }
        // Any other class throws IllegalArgumentException naming that class; a null argument fails
        // every instanceof and then throws NullPointerException at getClass().
        throw new IllegalArgumentException("Not a call target: " + persistentObject.getClass().getName());
    }
}
