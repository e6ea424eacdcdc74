/*
 * Creates an EventGroupsManager for one application. It first checks that the caller has EDIT
 * permission on the application, then looks up its EUM registration. An unregistered application
 * causes an InternalServerException. Otherwise the manager is built from the registration info,
 * the manager's shared EUM client and the current account's credentials.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.api.EumAccountManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

public class  EventGroupsFactory {

    private final EumAccountManager eumAccountManager;
    private final IPermissionsManagerInternal permissionManager;
    private final IEUMCloudManagerInternal eumCloudMgr;
    
    @Inject
    public EventGroupsFactory(EumAccountManager eumAccountManager,
                IPermissionsManagerInternal permissionManager,
                IEUMCloudManagerInternal eumCloudMgr) {
        this.eumAccountManager = eumAccountManager;
        this.permissionManager = permissionManager;
        this.eumCloudMgr = eumCloudMgr;
    }

    public EventGroupsManager createEventGroupsManager(long applicationId) throws Exception {

        // The permission check runs before the registration lookup and before any client or
        // credentials are obtained.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId),
                PermissionAction.EDIT, true);

        RegisteredApplicationInfo regAppInfo = eumCloudMgr.lookupRegisteredApplicationById(applicationId);
        // A null lookup result means the application is not registered with EUM.
        if (regAppInfo == null) {
            throw new InternalServerException("Application not registered: " + applicationId);
        }
        return new EventGroupsManager(regAppInfo, eumCloudMgr.getEumClient(),
                eumAccountManager.getCurrentAccountCredentials());
    }

}
