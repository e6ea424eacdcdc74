/*
 * Loads a controller business transaction by id, lists every business transaction id, and gives
 * the MDS account id under which a given transaction is written.
 */
package com.appdynamics.controller.mds.topology;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

public interface BusinessTransactionEntityLoader {

    BusinessTransaction getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
