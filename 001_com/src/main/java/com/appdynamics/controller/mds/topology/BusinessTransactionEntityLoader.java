package com.appdynamics.controller.mds.topology;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

public interface BusinessTransactionEntityLoader {

    BusinessTransaction getById(long controllerId);
}
