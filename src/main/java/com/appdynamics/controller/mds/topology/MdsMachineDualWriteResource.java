/*
 * Write-side operations for machine instances in MDS: create, update or delete one by controller
 * DTO or legacy reference, or sync all of them and return a summary.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.fenvetra.ee.controller.api.dto.MachineInstance;

public interface MdsMachineDualWriteResource {

    void createMdsEntity(MachineInstance machineInstance);

    void updateMdsEntity(MachineInstance machineInstance);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
