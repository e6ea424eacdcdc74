/*
 * Embedded-mode binding for the business-transaction view in which neither lookup is served: both
 * methods throw UnsupportedOperationException for every input.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.BusinessTransaction;
import com.appdynamics.dis.metrics.metadata.BusinessTransactionsView;
import com.google.inject.Inject;

import java.util.Set;

public class BusinessTransactionsViewImpl implements BusinessTransactionsView {

    @Inject
    BusinessTransactionsViewImpl() {

    }

    @Override
    public Set<Integer> findBtIdsByTierId(String backendId, int tierId) {
        throw new UnsupportedOperationException("We don't expect this method to be called.");
    }

    @Override
    public Set<BusinessTransaction> findBtsByAccountId(String backendId, int accountId) {
        throw new UnsupportedOperationException("We don't expect this method to be called.");
    }
}
