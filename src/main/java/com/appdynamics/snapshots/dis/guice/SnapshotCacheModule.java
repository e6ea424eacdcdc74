/*
 * Guice module that registers untargeted bindings for RequestDataRetriever and
 * IConfigurationManagerInternal, leaving Guice to resolve each type from its own declarations.
 */
package com.appdynamics.snapshots.dis.guice;

import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.agent.db.RequestDataRetriever;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

public class SnapshotCacheModule extends AbstractModule {

    @Override
    public void configure() {
        bind(RequestDataRetriever.class);
        bind(IConfigurationManagerInternal.class);
    }

}
