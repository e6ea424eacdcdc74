/*
 * Returns the ids of a tier's business transactions, or all transactions of an account, within one
 * backend.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.BusinessTransaction;
import java.util.Set;

public interface BusinessTransactionsView {

    Set<Integer> findBtIdsByTierId(String backendId, int tierId);

    Set<BusinessTransaction> findBtsByAccountId(String backendId, int accountId);
}
