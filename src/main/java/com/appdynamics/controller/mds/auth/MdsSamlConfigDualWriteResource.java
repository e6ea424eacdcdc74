/*
 * Contract for mirroring the controller's SAML authentication settings into MDS: create, update or
 * delete one entity, or sync them all with optional updates of mapped ones.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;

public interface MdsSamlConfigDualWriteResource {

    void createMdsEntity(SAMLAuthenticationConfig legacySAMLDTO);

    void updateMdsEntity(SAMLAuthenticationConfig legacySAMLDTO);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
