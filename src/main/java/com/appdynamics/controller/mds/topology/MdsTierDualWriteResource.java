/*
 * Write-side operations for tiers in MDS: create, update and delete one, or sync all of them and
 * return a summary, with no lookup by id.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

public interface MdsTierDualWriteResource {

    void createMdsEntity(ApplicationComponent applicationComponent);

    void updateMdsEntity(ApplicationComponent applicationComponent);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
