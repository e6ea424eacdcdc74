/*
 * Receives JPA post-persist, post-update and post-remove callbacks and forwards each entity to
 * MetadataChangeListener with the matching change type. The persistence provider creates listener
 * instances itself, so collaborators are looked up lazily from the Guice injector holder. Until
 * that injector is initialized, isEnabled is false and nothing is published.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.cps.metadata.ChangeType;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

public class MetadataChangeListenerProxy {
    private MetadataChangeListener metadataChangeListener;
    private IConfigurationManagerInternal globalConfiguration;


    @PostPersist
    public void create(Object object) {
        if (this.isEnabled()) {
            this.getMetadataChangeListener().publish(object, ChangeType.CREATE);
        }
    }

    @PostUpdate
    public void update(Object object) {
        if (this.isEnabled()) {
            this.getMetadataChangeListener().publish(object, ChangeType.UPDATE);
        }
    }

    @PostRemove
    public void remove(Object object) {
        if (this.isEnabled()) {
            this.getMetadataChangeListener().publish(object, ChangeType.DELETE);
        }
    }

    private boolean isEnabled() {
        IConfigurationManagerInternal configManager = this.getConfigManager();
        // Publishing also needs the metadata-push setting to be on. It is checked on every
        // callback, so a change to the setting takes effect without a new listener.
        return configManager != null && configManager.isMetadataPushEnabled();
    }

    private synchronized IConfigurationManagerInternal getConfigManager() {
        // Caches the manager after the first successful lookup. While the injector is
        // uninitialized it returns null and retries on the next callback.
        if ((this.globalConfiguration == null) && GuiceEJBInjectorHolder.isInitialized()) {
            this.globalConfiguration = GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
        }
        return this.globalConfiguration;
    }

    /**
     * Synchronized like getConfigManager, so concurrent callbacks on one proxy do the lookup and
     * assignment under the instance lock.
     */
    private synchronized MetadataChangeListener getMetadataChangeListener() {
        if (this.metadataChangeListener == null && GuiceEJBInjectorHolder.isInitialized()) {
            this.metadataChangeListener = GuiceEJBInjectorHolder.getInjector().getInstance(MetadataChangeListener.class);
        }

        return this.metadataChangeListener;
    }
}
