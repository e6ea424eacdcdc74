/*
 * Declares business transaction registration, one at a time or in a batch. The single forms return
 * a BusinessTransaction, and the batch form returns a RegistrationObjects wrapper and takes a
 * machine id and a component node id. All three calls may throw ServerException.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RegistrationObjects;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;

public interface BtRegistrationService {

    BusinessTransaction registerDiscoveredBt(BusinessTransaction bt, boolean ignoreDiscoveryLimits) throws ServerException;

    BusinessTransaction registerUserDefinedBusinessTransaction(BusinessTransaction btDefinition) throws ServerException;

    RegistrationObjects<BusinessTransaction> registerDiscoveredBts(Collection<BusinessTransaction> transactionsToRegister, long machineId, long componentNodeId) throws ServerException;
}
