/*
 * Contract for setting request thresholds for a whole application or for chosen business
 * transactions, and for linking data gatherer configurations to a transaction.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.BTThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BtConfigurationService {

    /**
     * Two flags control this: applyToExistingBts decides whether existing transactions take the
     * new thresholds, and the other flag is named background.
     */
    void setApplicationBtRequestThresholds(long applicationId, BTRequestThresholds requestThresholds, boolean applyToExistingBts, boolean background) throws ServerException;

    void setBtDataGathererConfigs(long businessTransactionId, long[] dataGathererConfigId) throws ServerException;

    void setBtRequestThresholds(long[] businessTransactionIds, BTRequestThresholds requestThresholds) throws ServerException;

    void updateBtRequestThresholds(long applicationId, BTThresholds[] btThresholdArray) throws ServerException;
}
