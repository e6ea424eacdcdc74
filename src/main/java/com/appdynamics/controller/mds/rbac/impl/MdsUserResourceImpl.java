/*
 * Pushes every controller user to MDS through the RBAC admin service. The shared dual-write base
 * runs the sync loop and holds the mapping rows, while the loader supplies the ids and reloads
 * each user when a callback runs.
 */
package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.controller.mds.rbac.MdsUserResource;
import com.appdynamics.controller.mds.rbac.UserEntityLoader;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Writes all the controller's users to the auth service.
 */
@Singleton
public class MdsUserResourceImpl extends BaseDualWriteResource implements MdsUserResource {

    private final MdsRBACAdminService mdsRBACAdminService;
    private final UserEntityLoader userEntityLoader;

    @Inject
    public MdsUserResourceImpl(RequestContextSessionService requestContextSessionService,
                               MdsMappingRowManager mdsMappingRowManager,
                               MdsRBACAdminService mdsRBACAdminService,
                               UserEntityLoader userEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.mdsRBACAdminService = mdsRBACAdminService;
        this.userEntityLoader = userEntityLoader;
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        // The first callback goes through createOrUpdateMdsUser and the second through
        // updateMdsUser. Each one reloads the user by id when it is invoked, so the data written
        // is what the loader returns at that moment, not a snapshot taken before the loop.
        return syncEntities(EntityType.USER, userEntityLoader.getAllIds(), forceUpdate,
                id -> mdsRBACAdminService.createOrUpdateMdsUser(userEntityLoader.getById(id)),
                id -> mdsRBACAdminService.updateMdsUser(userEntityLoader.getById(id)));
    }
}
