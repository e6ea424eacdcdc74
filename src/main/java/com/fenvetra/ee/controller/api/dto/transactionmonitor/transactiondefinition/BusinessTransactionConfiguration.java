/*
 * Groups the snapshot collection policy and request thresholds of a business transaction, and
 * offers two factories for starting values. getDefaultValue builds a fresh object from the
 * defaults of SnapshotCollectionPolicy and BTRequestThresholds; getDefaultBackgroundValue calls it
 * and then turns off snapshot collection every N minutes.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Snapshot collection and request thresholds of business transactions.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BusinessTransactionConfiguration extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private SnapshotCollectionPolicy snapshotCollectionPolicy;
    private BTRequestThresholds requestThresholds;

    public BusinessTransactionConfiguration() {
    }

    public SnapshotCollectionPolicy getSnapshotCollectionPolicy() {
        return snapshotCollectionPolicy;
    }

    public void setSnapshotCollectionPolicy(SnapshotCollectionPolicy snapshotCollectionPolicy) {
        this.snapshotCollectionPolicy = snapshotCollectionPolicy;
    }

    public BTRequestThresholds getRequestThresholds() {
        return requestThresholds;
    }

    public void setRequestThresholds(BTRequestThresholds requestThresholds) {
        this.requestThresholds = requestThresholds;
    }

    /**
     * The configuration business transactions start with.
     */
    public static BusinessTransactionConfiguration getDefaultValue() {
        // Each call returns a new configuration object; whether its policy instance is new depends
        // on SnapshotCollectionPolicy.getDefaultValue.
        BusinessTransactionConfiguration configuration = new BusinessTransactionConfiguration();
        configuration.setSnapshotCollectionPolicy(SnapshotCollectionPolicy.getDefaultValue());
        configuration.setRequestThresholds(BTRequestThresholds.getDefaultThresholds());
        return configuration;
    }

    /**
     * The configuration background business transactions start with: no snapshots every N
     * minutes.
     */
    public static BusinessTransactionConfiguration getDefaultBackgroundValue() {
        // Going through getDefaultValue is required: on a bare new configuration the policy is
        // null and the next line would throw NullPointerException. All other defaults, the
        // thresholds included, stay as getDefaultValue set them.
        BusinessTransactionConfiguration configuration = getDefaultValue();
        configuration.getSnapshotCollectionPolicy().setCollectSnapshotForEveryNMinutesEnabled(false);
        return configuration;
    }
}
