/*
 * Holder pairing transaction match-point configurations with custom match-point definitions for
 * one entity.
 */
package com.appdynamics.platform.configuration.translation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import java.util.ArrayList;
import java.util.Collection;

public class ConfigForEntityDefinition {
	/**
	 * Both start as empty lists only for the no-argument constructor; the setters and the other
	 * constructor replace them with the caller's collections as given, including null.
	 */
	private Collection<TransactionMatchPointConfig> transactionMatchPointConfigs = new ArrayList<>();
	private Collection<CustomMatchPointDefinition> matchPointDefinitions = new ArrayList<>();

	public void setTransactionMatchPointConfigs(Collection<TransactionMatchPointConfig> transactionMatchPointConfigs) {
		this.transactionMatchPointConfigs = transactionMatchPointConfigs;
	}

	public void setMatchPointDefinitions(Collection<CustomMatchPointDefinition> matchPointDefinitions) {
		this.matchPointDefinitions = matchPointDefinitions;
	}

	public Collection<TransactionMatchPointConfig> getTransactionMatchPointConfigs() {
		return this.transactionMatchPointConfigs;
	}

	public Collection<CustomMatchPointDefinition> getMatchPointDefinitions() {
		return this.matchPointDefinitions;
	}

	/**
	 * Keeps the references passed in without copying, so later changes to those collections show
	 * through the getters.
	 */
	public ConfigForEntityDefinition(Collection<TransactionMatchPointConfig> transactionMatchPointConfigs, Collection<CustomMatchPointDefinition> matchPointDefinitions) {
		this.transactionMatchPointConfigs = transactionMatchPointConfigs;
		this.matchPointDefinitions = matchPointDefinitions;
	}

	/**
	 * Leaves both collections as the empty lists set in the field initializers.
	 */
	public ConfigForEntityDefinition() {
	}
}
