package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.rbac.MdsRoleResource;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronisation of the controller's account roles into MDS. MDS keeps no role store in this
 * controller (the metadata services ask the controller for every permission decision), so no role
 * is written and none fails.
 */
@Singleton
public class MdsRoleResourceImpl implements MdsRoleResource {

    private static final Logger log = LoggerFactory.getLogger(MdsRoleResourceImpl.class);

    private final RoleEntityLoader roleEntityLoader;

    @Inject
    public MdsRoleResourceImpl(RoleEntityLoader roleEntityLoader) {
        this.roleEntityLoader = roleEntityLoader;
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        int roles = roleEntityLoader.getAllIds().size();
        log.info("ID000387 {} account roles stay with the controller: MDS keeps no role store", roles);
        return new EntityDataSyncSummary(EntityType.ACCOUNT_ROLE.name(), 0, 0);
    }
}
