/*
 * Builds a snapshot collection policy. It starts from SnapshotCollectionPolicy.getDefaultValue(),
 * and each chained setter overwrites one field on that single object before build() returns it.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;

public class SnapshotCollectionPolicyBuilder {
	/**
	 * Every setter writes into this one instance, and build() hands out this same reference.
	 * Setters called after build() therefore still change the policy that was already returned.
	 */
	private SnapshotCollectionPolicy snapshotCollectionPolicy = SnapshotCollectionPolicy.getDefaultValue();

	/**
	 * The count is passed through unchanged, with no range check here.
	 */
	public SnapshotCollectionPolicyBuilder setNthOccurance(int btCount){
		snapshotCollectionPolicy.setNthOccurance(btCount);
		return this;
	}

	public SnapshotCollectionPolicyBuilder setCollectSnapshotForEveryNMinutesEnabled(
			boolean snapshotEnabled) {
		snapshotCollectionPolicy.setCollectSnapshotForEveryNMinutesEnabled(snapshotEnabled);
		return this;
	}

	public SnapshotCollectionPolicyBuilder setOccuranceSnapshotCollectionEnabled(
			boolean snapshotEnabled) {
		snapshotCollectionPolicy.setOccuranceSnapshotCollectionEnabled(snapshotEnabled);
		return this;
	}
	
	public SnapshotCollectionPolicyBuilder setCollectOutliersOnlyOnSLAViolation(boolean collectOutliersEnabled){
		snapshotCollectionPolicy.setCollectOutliersOnlyOnSLAViolation(collectOutliersEnabled);
		return this;
	}
	
	public SnapshotCollectionPolicyBuilder setNumberOfSnapshotsToCollectOnSLAViolation(int snapshotCount){
		snapshotCollectionPolicy.setNumberOfSnapshotsToCollectOnSLAViolation(snapshotCount);
		return this;
	}
	
	public SnapshotCollectionPolicyBuilder setOnSLAViolationSnapshotCollectionDurationInMinutes(int minutes){
		snapshotCollectionPolicy.setOnSLAViolationSnapshotCollectionDurationInMinutes(minutes);
		return this;
	}
	
	/**
	 * No validation happens here, so any field that was never set keeps its default value.
	 */
	public SnapshotCollectionPolicy build(){
		return snapshotCollectionPolicy;
	}
}
