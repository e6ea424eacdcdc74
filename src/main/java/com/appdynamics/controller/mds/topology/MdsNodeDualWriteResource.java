/*
 * Keeps controller nodes and their MDS counterparts in step. It can look one up by controller id,
 * create it and get the MDS node back, update it, delete it by legacy reference, or sync all nodes
 * into a summary.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

public interface MdsNodeDualWriteResource {

    Model.Node getByLegacyId(long nodeId);

    Model.Node createMdsEntity(ApplicationComponentNode node);

    void updateMdsEntity(ApplicationComponentNode node);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
