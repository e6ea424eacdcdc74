/*
 * Applies request threshold and data gatherer changes through BtConfigEditor, which finds each
 * entity and checks the configure permission before anything is changed. Every update method runs
 * REQUIRED and changes the entities the editor returned, with no explicit save.
 * updateBtRequestThresholds reuses setApplicationBtRequestThresholds for the application's default
 * entry.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtConfigurationService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.BTThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Request thresholds and data gatherer configs of business transactions, and the application's
 * default request thresholds for new regular and background business transactions.
 */
@Singleton
public class BtConfigurationServiceImpl implements BtConfigurationService {

    /** Name under which the REST threshold payload carries the application's default thresholds. */
    static final String DEFAULT_BT_CONFIG = "DEFAULT_BT_CONFIG";

    private final BtConfigEditor configEditor;

    @Inject
    public BtConfigurationServiceImpl(BtConfigEditor configEditor) {
        this.configEditor = configEditor;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationBtRequestThresholds(long applicationId, BTRequestThresholds requestThresholds,
                                                  boolean applyToExistingBts, boolean background) throws ServerException {
        // The default configuration is fetched first, so a missing application, a missing
        // permission or a missing default throws before any business transaction changes.
        configEditor.getDefaultBtConfigForEdit(applicationId, background).setRequestThresholds(requestThresholds);
        if (applyToExistingBts) {
            // Only existing business transactions of the same kind as the default get the
            // thresholds, and the same thresholds object goes to each configuration.
            for (BusinessTransactionEntity bt : configEditor.getBtsOfKind(applicationId, background)) {
                bt.getConfiguration().setRequestThresholds(requestThresholds);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBtDataGathererConfigs(long businessTransactionId, long[] dataGathererConfigId) throws ServerException {
        // The ids and the editor's EntityManager are handed to the entity, which does the linking.
        configEditor.getBtForEdit(businessTransactionId).setDataGathererConfigs(dataGathererConfigId, configEditor.getEntityManager());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBtRequestThresholds(long[] businessTransactionIds, BTRequestThresholds requestThresholds) throws ServerException {
        // Null ids change nothing. Each id is found and permission-checked on its own, so an
        // unknown one throws after earlier ones were set.
        if (businessTransactionIds == null) {
            return;
        }
        for (long btId : businessTransactionIds) {
            configEditor.getBtForEdit(btId).getConfiguration().setRequestThresholds(requestThresholds);
        }
    }

    /**
     * Each entry names a business transaction of the application by id, or the application's default
     * configuration by the name DEFAULT_BT_CONFIG.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateBtRequestThresholds(long applicationId, BTThresholds[] btThresholdArray) throws ServerException {
        if (btThresholdArray == null) {
            return;
        }
        for (BTThresholds thresholds : btThresholdArray) {
            // The default entry always sets the regular default only; background defaults and
            // existing business transactions are left alone.
            if (DEFAULT_BT_CONFIG.equals(thresholds.getBusinessTransactionName())) {
                setApplicationBtRequestThresholds(applicationId, thresholds.getBtRequestThresholds(), false, false);
                continue;
            }
            BusinessTransactionEntity bt = configEditor.getBtForEdit(thresholds.getBusinessTransactionId());
            // Keeps a payload for one application from changing a business transaction of another;
            // it runs after the editor checked permission on that business transaction's own
            // application.
            if (bt.getApplication().getId() != applicationId) {
                throw new IllegalOperationException("Business transaction id: " + thresholds.getBusinessTransactionId()
                        + " does not belong to application " + applicationId);
            }
            bt.getConfiguration().setRequestThresholds(thresholds.getBtRequestThresholds());
        }
    }
}
