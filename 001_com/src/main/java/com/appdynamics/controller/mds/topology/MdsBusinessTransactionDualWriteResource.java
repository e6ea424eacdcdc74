package com.appdynamics.controller.mds.topology;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

public interface MdsBusinessTransactionDualWriteResource {

    void createMdsEntity(BusinessTransaction businessTransaction);

    void updateMdsEntity(BusinessTransaction businessTransaction);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
