package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.controller.mds.rbac.MdsRoleResource;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Synchronisation of the controller's account roles into MDS. MDS keeps no role store in this
 * controller (the metadata services ask the controller for every permission decision), so a role
 * only gets its MDS GUID here, when it has none yet.
 */
@Singleton
public class MdsRoleResourceImpl extends BaseDualWriteResource implements MdsRoleResource {

    private final MdsRBACAdminService mdsRBACAdminService;
    private final RoleEntityLoader roleEntityLoader;

    @Inject
    public MdsRoleResourceImpl(RequestContextSessionService requestContextSessionService,
                               MdsMappingRowManager mdsMappingRowManager,
                               MdsRBACAdminService mdsRBACAdminService,
                               RoleEntityLoader roleEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.mdsRBACAdminService = mdsRBACAdminService;
        this.roleEntityLoader = roleEntityLoader;
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.ACCOUNT_ROLE, roleEntityLoader.getAllIds(), forceUpdate,
                id -> mdsRBACAdminService.createOrUpdateRole(roleEntityLoader.getById(id)),
                id -> mdsRBACAdminService.createOrUpdateRole(roleEntityLoader.getById(id)));
    }
}
