/*
 * Guice bindings for machine instance services: the remote implementation is bound only behind a
 * controller flag, while the dual write journal is always bound as a singleton.
 */
package com.appdynamics.topology.service;

import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;

public class MachineModule extends AbstractModule {
    @Override
    protected void configure() {
        // Bind the machine instance manager to a REST service
        if (ControllerFlags.getInstance().isTopologyMachineRemoteServiceEnabled()) {
            // The flag is read once, when configure runs; these two bindings are unscoped, so each
            // injection gets a new instance.
            bind(IMachineInstanceManager.class).to(MachineInstanceRemoteService.class);
            bind(IMachineInstanceManagerInternal.class).to(MachineInstanceRemoteService.class);
        }

        bind(MachineInstanceMdsDualWriteJournal.class).to(MachineInstanceMdsDualWriteJournalImpl.class).in(Scopes.SINGLETON);
    }
}
