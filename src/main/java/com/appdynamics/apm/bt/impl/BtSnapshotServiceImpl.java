/*
 * Edits snapshot settings inside a required container transaction. Application-wide values go on
 * the application configuration that the config editor hands out for edit. Collection policies go
 * on default or existing business transaction configurations, and on-demand collection goes on
 * single business transactions. The class saves nothing itself; it only changes objects the editor
 * returns.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtSnapshotService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshot settings of an application (quiet time after an SLA failure, evaluation interval and the
 * default collection policies in application_configuration) and of its business transactions (the
 * policy and on-demand collection kept in business_transaction_configuration).
 */
@Singleton
public class BtSnapshotServiceImpl implements BtSnapshotService {

    private static final Logger log = LoggerFactory.getLogger(BtSnapshotServiceImpl.class);

    /**
     * Every object this service changes comes from here: the application configuration, default
     * business transaction configurations, lists of business transactions, and single ones by id.
     */
    private final BtConfigEditor configEditor;

    @Inject
    public BtSnapshotServiceImpl(BtConfigEditor configEditor) {
        this.configEditor = configEditor;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setSnapshotEvaluationInterval(long applicationId, int evaluationIntervalInMinutes) throws ServerException {
        // The interval is written as given, with no range check here, so zero or negative values
        // reach the configuration unchanged.
        configEditor.getConfigForEdit(applicationId).setSnapshotEvaluationIntervalInMinutes(evaluationIntervalInMinutes);
    }

    /**
     * Sets the default policy for new regular (or, with background, new background) business
     * transactions of the application and, if asked, on its existing ones of the same kind.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationSnapshotCollectionPolicy(long applicationId, SnapshotCollectionPolicy snapsCollectionPolicy,
                                                       boolean applyToAllTransactions, boolean background) throws ServerException {
        // The default is set before any existing transaction is touched. The same background flag
        // picks both the default configuration and which existing transactions are listed, so
        // regular and background policies never mix.
        configEditor.getDefaultBtConfigForEdit(applicationId, background).setSnapshotCollectionPolicy(snapsCollectionPolicy);
        if (applyToAllTransactions) {
            // This runs only when asked; with applyToAllTransactions false, only the default
            // changes.
            for (BusinessTransactionEntity bt : configEditor.getBtsOfKind(applicationId, background)) {
                bt.getConfiguration().setSnapshotCollectionPolicy(snapsCollectionPolicy);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setSnapshotQuietTimePostSlaFailure(long applicationId, int quietTimeInMinutes) throws ServerException {
        configEditor.getConfigForEdit(applicationId).setSnapshotQuietTimePostSLAFailureInMinutes(quietTimeInMinutes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setSnapshotCollectionPolicyForTransactions(SnapshotCollectionPolicy snapsCollectionPolicy,
                                                           long[] businessTransactionIds) throws ServerException {
        // A null id array is a no-op, and an empty one changes nothing because the loop does not
        // run.
        if (businessTransactionIds == null) {
            return;
        }
        for (long btId : businessTransactionIds) {
            // Each id is fetched for edit separately, so a repeated id just sets the same policy
            // twice.
            configEditor.getBtForEdit(btId).getConfiguration().setSnapshotCollectionPolicy(snapsCollectionPolicy);
        }
    }

    /**
     * Starts an on-demand collection on each business transaction; the transactions of one call share
     * one diagnostic session.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void collectOnDemandSnapshotsForTransactions(int durationInMinutes, int snapshotsPerMinute,
                                                        long[] businessTransactionIds) throws ServerException {
        // Returning before the GUID is made means a null or empty request opens no session and
        // logs nothing.
        if (businessTransactionIds == null || businessTransactionIds.length == 0) {
            return;
        }
        // One random GUID per call ties all listed transactions to the same diagnostic session,
        // and a second call starts a new session even for the same ids.
        String diagnosticSessionGuid = UUID.randomUUID().toString();
        for (long btId : businessTransactionIds) {
            configEditor.getBtForEdit(btId).setOnDemandSnapshotCollection(diagnosticSessionGuid, durationInMinutes, snapshotsPerMinute);
        }
        // The count logged is the array length, so repeated ids are counted more than once.
        log.info("On-demand snapshot collection for {} minutes, {} per minute, started on {} business transactions (session {})",
                durationInMinutes, snapshotsPerMinute, businessTransactionIds.length, diagnosticSessionGuid);
    }
}
