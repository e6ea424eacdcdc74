/*
 * Write-side operations for business transactions in MDS: create, update and delete one, or sync
 * all of them and get a summary back. Unlike the application and node interfaces, it offers no
 * lookup.
 */
package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

public interface MdsBusinessTransactionDualWriteResource {

    void createMdsEntity(BusinessTransaction businessTransaction);

    void updateMdsEntity(BusinessTransaction businessTransaction);

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
