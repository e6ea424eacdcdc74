/*
 * Adds a stored VIEW grant on tier 9 to ApplicationPermissions, backed by an empty mocked metadata
 * cache that knows nothing about the tier. It then checks that VIEW is allowed for that same tier
 * definition.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertTrue;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import org.testng.annotations.Test;

/**
 * A stored permission on a tier that the metadata cache no longer knows (a deleted tier) still loads.
 */
public class ApplicationPermissionsTest {

    @Test
    public void aPermissionOnATierUnknownToTheMetadataCacheLoads() {
        ApplicationPermissions permissions = new ApplicationPermissions(mock(IMetadataCache.class));
        // The same definition object is used to store and to query the permission, so the lookup
        // does not depend on how definitions are compared.
        EntityDefinition tier = new EntityDefinition(EntityType.APPLICATION_COMPONENT, 9L);
        PermissionEntity view = new PermissionEntity();
        view.setAffectedEntity(tier);
        view.setActionNoChecks(PermissionAction.VIEW);
        view.setAllowed(true);

        permissions.addPermission(view);

        // Passing means addPermission neither failed nor dropped the permission when the cache
        // returned nothing for tier 9.
        assertTrue(permissions.isActionAllowed(tier, PermissionAction.VIEW));
    }
}
