/*
 * Answers permission checks by passing the entity and action to the injected permissions manager
 * with false as the third argument. Any exception from that call is logged as a warning and turned
 * into a false result, so callers always get a plain yes or no.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.rbac.ControllerIdentityAccessClient;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class ControllerIdentityAccessClientImpl implements ControllerIdentityAccessClient {

    private static final Logger logger = Logger.getLogger(ControllerIdentityAccessClient.class.getName());

    private IPermissionsManagerInternal permissionsManager;

    @Inject
    public ControllerIdentityAccessClientImpl(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean checkPermission(EntityDefinition entityDefinition, PermissionAction action) {
        try {
            return permissionsManager.checkPermission(entityDefinition, action, false);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in check permission for " + entityDefinition, e);
            // A failed check counts as denied, so an error in the manager never grants access.
            return false;
        }
    }
}
