/*
 * Builds a discovery configuration for MongoDB exit calls, described by a CUSTOM exit type with a
 * "Mongo DB" subtype, from one or more property-match conditions. The constructor sets agent type
 * APP_AGENT, discovery on, priority 1, correlation unsupported, and one disabled identity option
 * per enum constant, then enables the option for the first condition's property. addMatchCondition
 * repeats that for each further property, and build copies the gathered conditions into the config
 * and returns that config object.
 */
package com.appdynamics.controllercommander.entities.backends;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

public class CustomMongoDBBackendMatchRuleBuilder {

	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();

	/**
	 * Unlike the other builders, this does not call setCorrelationEnabled, so that flag keeps
	 * whatever value the config starts with.
	 */
	public CustomMongoDBBackendMatchRuleBuilder(String name, MongoDBBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		this.config.setName(name);
		this.config.setAgentType(AgentType.APP_AGENT);
		// The exit type comes from the enum name and the subtype string distinguishes this custom
		// backend; both must stay consistent for the pair to identify it.
		this.config.setExitPointType(TransactionExitPointType.CUSTOM.name());
		this.config.setExitPointSubType("Mongo DB");
		this.config.setDiscoveryEnabled(true);
		this.config.setPriority(1);
		this.config.setSupportsCorrelation(false);

		this.config.setIdentityOptions(initializeBackendIdentityOptions());
		// Must follow setIdentityOptions, since enabling walks the installed array.
		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));
	}

	/**
	 * Option and condition names come from these labels, compared by exact string equality; the
	 * example ("m", DATABASE, t, "orders") enables only Database among Host, Port, Database.
	 */
	public enum MongoDBBackendIdentityOption {

		HOST("Host"), PORT("Port"), DATABASE("Database");

		private String value;

		MongoDBBackendIdentityOption(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public CustomMongoDBBackendMatchRuleBuilder setPriority(int priority) {
		this.config.setPriority(priority);

		return this;
	}

	/**
	 * Appends a condition after earlier ones with no duplicate check and enables that property's
	 * option.
	 */
	public CustomMongoDBBackendMatchRuleBuilder addMatchCondition(MongoDBBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));

		return this;
	}

	/**
	 * Replaces the conditions array with a copy of the current list and returns the same config
	 * instance, so later conditions need another build.
	 */
	public BackendDiscoveryConfig build() {

		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));

		return this.config;
	}

	private static BackendIdentityOption[] initializeBackendIdentityOptions() {
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();

		// One pair instance is shared by the naming arrays of all three options.
		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

		for (MongoDBBackendIdentityOption mongoDBBackendIdentityOption : MongoDBBackendIdentityOption.values()) {
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(mongoDBBackendIdentityOption.getValue(),
					new NameValuePair[] { nameValuePair }, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}

		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}

	/**
	 * Only sets enabled to true; no path in this builder disables an option.
	 */
	private void setBackendIdentityOption(MongoDBBackendIdentityOption mongoDBBackendIdentityOption) {
		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(mongoDBBackendIdentityOption.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
	}

}
