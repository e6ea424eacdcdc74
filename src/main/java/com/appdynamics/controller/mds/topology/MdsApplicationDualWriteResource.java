/*
 * Keeps a controller application and its MDS counterpart in step. It can look one up by controller
 * id or by legacy reference, create it and get the MDS application back, update it, delete it, or
 * sync all applications and report the counts in a summary.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.fenvetra.ee.controller.api.dto.Application;

public interface MdsApplicationDualWriteResource {

    Model.Application getByLegacyId(long appId);

    Model.Application createMdsEntity(Application application);

    void updateMdsEntity(Application application);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    Model.Application getByLegacyEntityRef(LegacyEntityReference legacyEntityReference);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
