/*
 * Builds a backend discovery configuration for a custom exit point with the Amazon SNS subtype,
 * with correlation neither supported nor enabled. The constructor builds the Vendor and Topic ARN
 * identity options inline, stores them on the config, enables the one the first condition uses and
 * records that condition. setBackendIdentityOption is public and chainable, so it can enable an
 * option without adding a condition. build writes the collected conditions onto the same config.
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

public class CustomAmazonSNSBackendMatchRuleBuilder {

	private BackendDiscoveryConfig config;

	private List<BackendDiscoveryCondition> discoveryConditionList = new ArrayList<BackendDiscoveryCondition>();

	/**
	 * This class fills the list only in the constructor and does not read it again once the list
	 * is turned into an array.
	 */
	private List<BackendIdentityOption> backendIdentityOptionList = new ArrayList<BackendIdentityOption>();

	public enum SNSBackendIdentityOption {
		VENDOR("Vendor"), TOPIC_ARN("Topic ARN");

		String value;

		SNSBackendIdentityOption(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public CustomAmazonSNSBackendMatchRuleBuilder(String displayName, SNSBackendIdentityOption identityOption,
			StringMatchType stringMatchType, String pattern) {

		config = new BackendDiscoveryConfig();

		config.setName(displayName);
		config.setExitPointType(TransactionExitPointType.CUSTOM.name());
		config.setExitPointSubType("Amazon SNS");
		config.setSupportsCorrelation(false);
		config.setCorrelationEnabled(false);
		config.setPriority(1);
		config.setDiscoveryEnabled(true);

		// A new use-entire-string pair is made for each option here, where the other builders
		// share one instance.
		for (SNSBackendIdentityOption identityOptionItem : SNSBackendIdentityOption.values()) {

			NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(identityOptionItem.getValue(),
					new NameValuePair[] { nameValuePair }, new NameValuePair[0], false);
			backendIdentityOptionList.add(backendIdentityOption);
		}

		BackendIdentityOption[] optionArray = backendIdentityOptionList
				.toArray(new BackendIdentityOption[backendIdentityOptionList.size()]);
		config.setIdentityOptions(optionArray);

		// This runs after setIdentityOptions above, because the lookup walks
		// config.getIdentityOptions().
		setBackendIdentityOption(identityOption);
		BackendDiscoveryCondition backendDiscoveryCondition = new BackendDiscoveryCondition(identityOption.getValue(),
				new StringMatch(stringMatchType, pattern));
		discoveryConditionList.add(backendDiscoveryCondition);
	}

	public CustomAmazonSNSBackendMatchRuleBuilder setPriority(int priority) {
		config.setPriority(priority);
		return this;
	}

	/**
	 * Example: setBackendIdentityOption(TOPIC_ARN) on a builder made with VENDOR enables Topic ARN
	 * but adds no condition, so build still emits one condition.
	 */
	public CustomAmazonSNSBackendMatchRuleBuilder setBackendIdentityOption(SNSBackendIdentityOption optionName) {
		for (BackendIdentityOption backendIdentityOption : config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(optionName.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
		return this;
	}

	public CustomAmazonSNSBackendMatchRuleBuilder addMatchCondition(SNSBackendIdentityOption option,
			StringMatchType stringMatchType, String pattern) {
		setBackendIdentityOption(option);
		discoveryConditionList.add(new BackendDiscoveryCondition(option.getValue(),
				new StringMatch(stringMatchType, pattern)));
		return this;
	}

	/**
	 * Repeated calls rebuild the array from the list and return the same config object.
	 */
	public BackendDiscoveryConfig build() {
		config.setDiscoveryConditions(
				discoveryConditionList.toArray(new BackendDiscoveryCondition[discoveryConditionList.size()]));
		return config;
	}
}
