/*
 * Reads and writes business transaction thresholds and snapshot settings for an application, with
 * no state kept between calls. Each read goes to the application manager and each write to the
 * business transaction manager. Reads load the whole application configuration and pick one part
 * of it. Writes pass the caller's values through unchanged, adding only the wrapping a single
 * transaction id needs.
 */
package com.appdynamics.ui.apm.impl.config.transactionThreshold;

import com.appdynamics.ui.api.apm.config.transactionThreshold.TransactionThresholdUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The request thresholds and snapshot collection policy of an application's default business
 * transaction configuration (of its background transactions when asked), and of single business
 * transactions.
 */
public class TransactionThresholdUiServiceImpl extends AUiService implements TransactionThresholdUiService {

    @Override
    public BusinessTransactionConfiguration getTransactionThresholdConfiguration(long applicationId, boolean background) throws ServerException {
        // Loads the full application configuration each time; the flag then chooses which of its
        // two default transaction configurations is returned, so background true gives the
        // background defaults and false the ordinary ones.
        ApplicationConfiguration configuration = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId);
        return background ? configuration.getDefaultBackgroundTransactionConfiguration()
                : configuration.getDefaultTransactionConfiguration();
    }

    @Override
    public int getSnapshotQuietTimePostSLAFailure(long applicationId) throws ServerException {
        // Read from the application configuration rather than from the business transaction
        // manager that the matching setter writes to.
        return getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId)
                .getSnapshotQuietTimePostSLAFailureInMinutes();
    }

    @Override
    public void setRequestThresholdConfiguration(long applicationId, BTRequestThresholds btRequestThresholds,
                                                 boolean applyToAllTransactions, boolean background) throws ServerException {
        // applyToAllTransactions and background are forwarded unchanged, so the business
        // transaction manager decides whether existing business transactions are overwritten and
        // which default set is changed.
        getUIServiceLocator().getBusinessTransactionManager().setApplicationBTRequestThresholds(applicationId,
                btRequestThresholds, applyToAllTransactions, background);
    }

    @Override
    public void setSnapshotPolicyConfiguration(long applicationId, SnapshotCollectionPolicy snapshotCollectionPolicy,
                                               boolean applyToAllTransactions, boolean background) throws ServerException {
        getUIServiceLocator().getBusinessTransactionManager().setApplicationSnapshotCollectionPolicy(applicationId,
                snapshotCollectionPolicy, applyToAllTransactions, background);
    }

    @Override
    public void setSnapshotQuietTimePostSLAFailure(long applicationId, int timeInMinutes) throws ServerException {
        getUIServiceLocator().getBusinessTransactionManager().setSnapshotQuietTimePostSLAFailure(applicationId, timeInMinutes);
    }

    @Override
    public void setBusinessTransactionObjectsRequestThresholds(long transactionId, BTRequestThresholds btRequestThresholds) throws ServerException {
        // The manager takes an array of transaction ids, so the one id is wrapped in a one-element
        // array; the thresholds go first in this call, unlike the application-level setter.
        getUIServiceLocator().getBusinessTransactionManager().setBusinessTransactionObjectsRequestThresholds(btRequestThresholds,
                new long[]{transactionId});
    }

    @Override
    public void setSnapshotCollectionPolicyForTransactions(long transactionId, SnapshotCollectionPolicy snapshotCollectionPolicy) throws ServerException {
        getUIServiceLocator().getBusinessTransactionManager().setSnapshotCollectionPolicyForTransactions(snapshotCollectionPolicy,
                transactionId);
    }
}
