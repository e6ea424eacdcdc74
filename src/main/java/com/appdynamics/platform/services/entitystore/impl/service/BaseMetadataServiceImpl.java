/*
 * Base for a service whose run and stop are delegated to a persistence lifecycle listener and
 * whose cache-clearing administration call goes to the entity helper. Subclasses choose the
 * listener type through L.
 */
package com.appdynamics.platform.services.entitystore.impl.service;

import com.appdynamics.platform.services.common.BaseServiceImpl;
import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.service.EntityStoreAdministrationResource;

public abstract class BaseMetadataServiceImpl<L extends LifecycleListener<EntityStorePersistenceConfiguration>> extends BaseServiceImpl<BaseServiceConfiguration> implements EntityStoreAdministrationResource {
    protected L persistenceLifecycleListener;
    protected EntityHelper entityHelper;

    public BaseMetadataServiceImpl(
            L persistenceLifecycleListener,
            EntityHelper entityHelper) {
        this.persistenceLifecycleListener = persistenceLifecycleListener;
        this.entityHelper = entityHelper;
    }

    @Override
    protected void runInternal(BaseServiceConfiguration config) {
        // The listener receives only the persistence section of the service configuration. Stop
        // passes the same section, so both calls see the settings taken from the config they are
        // given.
        persistenceLifecycleListener.run(config.getServicePersistenceConfiguration());
    }

    @Override
    protected void stopInternal(BaseServiceConfiguration config) {
        persistenceLifecycleListener.stop(config.getServicePersistenceConfiguration());
    }

    @Override
    public void clearEntityCache() {
        // Delegates entirely to the helper; nothing is cached in this class.
        entityHelper.clearEntityCache();
    }
}
