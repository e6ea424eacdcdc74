/*
 * Exposes backend configuration properties as a resource by handing each get call straight to an
 * injected BackendConfigProperties, which is set once at construction.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import com.appdynamics.platform.services.config.resource.BackendConfigPropertiesResource;
import com.appdynamics.platform.services.configuration.impl.business.BackendConfigProperties;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

public class BackendConfigPropertiesResourceImpl implements BackendConfigPropertiesResource {

    private final BackendConfigProperties backendConfigProperties;

    @Inject
    public BackendConfigPropertiesResourceImpl(BackendConfigProperties backendConfigProperties) {
        this.backendConfigProperties = backendConfigProperties;
    }

    @Override
    public Map<String, Collection<String>> get() {
        // Returns the business object's map as it is, without copying or filtering it; each key
        // maps to a collection of string values.
        return backendConfigProperties.get();
    }
}
