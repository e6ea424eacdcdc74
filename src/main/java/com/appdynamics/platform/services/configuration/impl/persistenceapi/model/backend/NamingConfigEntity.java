/*
 * Common view of the naming configurations a BackendConfigEntity holds. Its ids supply the sort
 * keys used when those configurations are compared.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;

import java.util.UUID;

public interface NamingConfigEntity extends Persistable {

    UUID getBackendConfigId();

    UUID getId();

    String getPropertyToExtract();

    boolean isEnabled();
}
