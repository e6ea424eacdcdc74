/*
 * Builds a backend discovery configuration for a custom exit point with the Amazon SQS subtype,
 * with correlation both supported and enabled. The constructor creates the Destination and
 * DestinationType identity options through the public static initializeBackendIdentityOptions,
 * enables the option its first condition uses and records that condition. addMatchCondition
 * repeats this, and build copies the list into the config.
 */
package com.appdynamics.controllercommander.entities.backends;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

public class CustomAmazonSQSBackendMatchRuleBuilder {

	private BackendDiscoveryConfig config;

	private List<BackendDiscoveryCondition> conditions;

	public enum SQSBackendIdentityOption {

		/**
		 * DESTINATION_TYPE's string has no space and must equal an option name exactly for
		 * setBackendIdentityOption to enable it.
		 */
		DESTINATION("Destination"), DESTINATION_TYPE("DestinationType");

		String value;

		SQSBackendIdentityOption(String value) {
			this.value = value;
		}

		/**
		 * Package-private, so only classes in this package can read these display strings.
		 */
		String getValue() {
			return value;
		}

	};

	public CustomAmazonSQSBackendMatchRuleBuilder(String name, SQSBackendIdentityOption identityOption,
			StringMatchType conditionStringMatchType, String conditionPattern) {

		config = new BackendDiscoveryConfig();
		conditions = new ArrayList<BackendDiscoveryCondition>();

		config.setName(name);
		String exitPointType = TransactionExitPointType.CUSTOM.name();
		config.setExitPointType(exitPointType);
		config.setExitPointSubType("Amazon SQS");
		// Both correlation flags are true here, unlike in the other custom builders in this
		// package.
		config.setCorrelationEnabled(true);
		config.setDiscoveryEnabled(true);
		config.setPriority(1);
		config.setSupportsCorrelation(true);
		// The options have to be stored before setBackendIdentityOption runs, since that method
		// walks them through the config.
		config.setIdentityOptions(initializeBackendIdentityOptions());
		setBackendIdentityOption(identityOption);
		conditions.add(new BackendDiscoveryCondition(identityOption.getValue(),
				new StringMatch(conditionStringMatchType, conditionPattern)));
	}

	/**
	 * Public and static, so it can be called without a builder; each call returns a new array of
	 * new options built with a final false flag.
	 */
	public static BackendIdentityOption[] initializeBackendIdentityOptions() {

		List<BackendIdentityOption> backendIdentityOptionsList = new ArrayList<BackendIdentityOption>();
		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

		for (SQSBackendIdentityOption identityOption : SQSBackendIdentityOption.values()) {

			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOption.getValue(),
					new NameValuePair[] { nameValuePair }, new NameValuePair[0], false);

			backendIdentityOptionsList.add(backendIdentityOption);
		}
		return backendIdentityOptionsList.toArray(new BackendIdentityOption[backendIdentityOptionsList.size()]);
	}

	private void setBackendIdentityOption(SQSBackendIdentityOption identityOption) {

		for (BackendIdentityOption backendIdentityOption : config.getIdentityOptions()) {

			if (backendIdentityOption.getName().equals(identityOption.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
	}

	public CustomAmazonSQSBackendMatchRuleBuilder setPriority(int priority) {
		config.setPriority(priority);
		return this;
	}

	/**
	 * Conditions added after build reach the config only on another build call, which returns the
	 * same config object.
	 */
	public BackendDiscoveryConfig build() {
		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));
		return this.config;
	}

	/**
	 * Example: a builder made with DESTINATION, followed by addMatchCondition(DESTINATION_TYPE,
	 * ...), enables both options and yields two conditions in that order.
	 */
	public CustomAmazonSQSBackendMatchRuleBuilder addMatchCondition(SQSBackendIdentityOption identityOption,
			StringMatchType stringMatchType, String conditionPattern) {

		setBackendIdentityOption(identityOption);
		
		this.conditions.add(new BackendDiscoveryCondition(identityOption.getValue(), new StringMatch(stringMatchType, conditionPattern)));
		return this;
	}
}
