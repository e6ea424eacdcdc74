package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.rbac.GroupEntityLoader;
import com.appdynamics.controller.mds.rbac.MdsUserGroupResource;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronisation of the controller's user groups into MDS. MDS keeps no group store in this
 * controller (the metadata services ask the controller for every permission decision), so no group
 * is written and none fails.
 */
@Singleton
public class MdsUserGroupResourceImpl implements MdsUserGroupResource {

    private static final Logger log = LoggerFactory.getLogger(MdsUserGroupResourceImpl.class);

    private final GroupEntityLoader groupEntityLoader;

    @Inject
    public MdsUserGroupResourceImpl(GroupEntityLoader groupEntityLoader) {
        this.groupEntityLoader = groupEntityLoader;
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        int groups = groupEntityLoader.getAllIds().size();
        log.info("ID000387 {} user groups stay with the controller: MDS keeps no group store", groups);
        return new EntityDataSyncSummary(EntityType.GROUP.name(), 0, 0);
    }
}
