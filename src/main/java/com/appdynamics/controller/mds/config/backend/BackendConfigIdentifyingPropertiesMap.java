/*
 * Exposes the backend config resource's map of string keys to string collections. get delegates on
 * each call with no caching of its own, and the method is marked with @MdsRequestContext.
 */
package com.appdynamics.controller.mds.config.backend;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.config.resource.BackendConfigPropertiesResource;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

public class BackendConfigIdentifyingPropertiesMap implements MdsIntercepted {

    private final BackendConfigPropertiesResource backendConfigPropertiesResource;

    @Inject
    public BackendConfigIdentifyingPropertiesMap(BackendConfigPropertiesResource backendConfigPropertiesResource) {
        this.backendConfigPropertiesResource = backendConfigPropertiesResource;
    }

    @MdsRequestContext
    public Map<String, Collection<String>> get() {
        return backendConfigPropertiesResource.get();
    }
}
