/*
 * Declares the mirroring of controller LDAP configurations to the metadata service: create and
 * update from the legacy DTO, delete by legacy reference, and a bulk sync returning a summary.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;

public interface MdsLdapConfigDualWriteResource {

    void createMdsEntity(LDAPConfiguration legacyDTO);

    void updateMdsEntity(LDAPConfiguration legacyDTO);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
