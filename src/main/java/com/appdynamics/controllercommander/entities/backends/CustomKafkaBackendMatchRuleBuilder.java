/*
 * Builds a discovery configuration for Kafka exit calls, described by a CUSTOM exit type with a
 * Kafka subtype, from matching and inverted property conditions. The constructor sets priority 1,
 * correlation off and unsupported, and one disabled identity option per enum constant, then
 * enables the option for the first condition's property. Later conditions enable their own options
 * too, and instance methods can replace naming options or actions or switch correlation. The
 * public static helpers apply the same name lookup to a caller's option array in place. build
 * copies the conditions into the config and returns that config object.
 */
package com.appdynamics.controllercommander.entities.backends;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for building out the {@link BackendDiscoveryConfig} objects, which are 
 * used in creating Custom Kafka Backend detection rules
 *
 */
public class CustomKafkaBackendMatchRuleBuilder {
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();

	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
	
	/**
	 * Two labels contain spaces, and option lookup compares labels exactly, including the space
	 * and case.
	 */
	public enum KafkaBackendIdentityOption {
		
		VENDOR("Vendor"),

		TOPIC_NAME("Topic Name"),
		
		BROKER_URL("Broker URL");
		
		
		String value;

		private KafkaBackendIdentityOption(String value) {

			this.value = value;

		}

		String getValue() {
			return this.value;
		}
	}

	/**
	 * Example: ("orders", TOPIC_NAME, t, "orders-.*") gives options Vendor, Topic Name, Broker URL
	 * in declaration order with only Topic Name enabled, and one condition keyed by "Topic Name".
	 */
	public CustomKafkaBackendMatchRuleBuilder(String name, KafkaBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		this.config.setName(name);

		String exitType = "Kafka";
		// The exit type is the literal CUSTOM string and the subtype names the technology, so this
		// config is identified by the pair rather than by the exit type alone.
		this.config.setExitPointType("CUSTOM");
		this.config.setExitPointSubType(exitType);
		// Correlation starts off; enableCorrelation(true) sets correlationEnabled but leaves
		// supportsCorrelation false, as set below.
		this.config.setCorrelationEnabled(false);

		this.config.setDiscoveryEnabled(true);
		this.config.setPriority(1);

		this.config.setSupportsCorrelation(false);

		this.config.setIdentityOptions(initializeBackendIdentityOptions());

		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));

	}

	/**
	 * Appends a condition after the existing ones with no duplicate check and enables the
	 * property's option.
	 */
	public CustomKafkaBackendMatchRuleBuilder addMatchCondition(KafkaBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));

		return this;
	}

	/**
	 * Same as addMatchCondition except the StringMatch is marked inverse, so it selects calls
	 * whose property does not match; the option is still enabled.
	 */
	public CustomKafkaBackendMatchRuleBuilder addNotMatchCondition(KafkaBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		setBackendIdentityOption(matchProperty);

		StringMatch stringMatch = new StringMatch(matchType, matchPattern);
		stringMatch.setInverse(true);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), stringMatch));

		return this;
	}

	/**
	 * Replaces the matching option's whole naming options array, dropping the default
	 * use-entire-string pair, and does not enable the option.
	 */
	public CustomKafkaBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(KafkaBackendIdentityOption matchProperty,
			NameValuePair... namingOptions) {

		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingOptions(namingOptions);
			}
		}

		return this;
	}

	/**
	 * Same lookup for naming actions, which start as an empty array; no arguments leaves it empty.
	 */
	public CustomKafkaBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(KafkaBackendIdentityOption matchProperty,
			NameValuePair... namingActions) {

		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingActions(namingActions);
			}
		}

		return this;
	}

	public CustomKafkaBackendMatchRuleBuilder setPriority(int priority) {
		this.config.setPriority(priority);

		return this;
	}

	public CustomKafkaBackendMatchRuleBuilder enableCorrelation(boolean setEnabled) {
		this.config.setCorrelationEnabled(setEnabled);

		return this;
	}

	/**
	 * Replaces the conditions array with a fresh copy of the list each time and returns the same
	 * config instance, so conditions added later need another build.
	 */
	public BackendDiscoveryConfig build() {

		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));

		return this.config;
	}

	/**
	 * Public so callers can get new, all-disabled options for the static helpers; every option
	 * shares one naming pair instance.
	 */
	public static BackendIdentityOption[] initializeBackendIdentityOptions() {
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();

		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

		for (KafkaBackendIdentityOption kafkaBackendIdentityOption : KafkaBackendIdentityOption.values()) {
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(kafkaBackendIdentityOption.getValue(),
					new NameValuePair[] { nameValuePair }, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}

		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}

	/**
	 * A convenience method for use when adding the {@link BackendDiscoveryCondition} to
	 * the Transaction Detection Rule involved in creating a new backend.  Enable the specified matched condition. 
	 */
	public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
			KafkaBackendIdentityOption matchProperty) {

		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
		// Returns the argument itself after editing it in place.
		return backendIdentityOptions;
	}

	/**
	 * A convenience method for use when adding the {@link BackendDiscoveryCondition} to
	 * the Transaction Detection Rule involved in creating a new backend.  Disable the specified matched condition. 
	 */
	public static BackendIdentityOption[] disableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
			KafkaBackendIdentityOption matchProperty) {

		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				// Disables only the option whose name equals the label; other options keep their
				// state.
				backendIdentityOption.setEnabled(false);
			}
		}
		return backendIdentityOptions;
	}

	/**
	 * A convenience method for use when adding the {@link BackendDiscoveryCondition} to
	 * the Transaction Detection Rule involved in creating a new backend.  Sets the naming
	 * options
	 */
	public static BackendIdentityOption[] updateNamingOptionsInBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
			KafkaBackendIdentityOption matchProperty, NameValuePair... namingOptions) {

		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				// Replaces the array reference on the matching option with the given pairs.
				backendIdentityOption.setNamingOptions(namingOptions);
			}
		}
		return backendIdentityOptions;
	}

	/**
	 * A convenience method for use when adding the {@link BackendDiscoveryCondition} to
	 * the Transaction Detection Rule involved in creating a new backend.  Sets the naming
	 * actions
	 */
	public static BackendIdentityOption[] updateNamingActionsInBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
			KafkaBackendIdentityOption matchProperty, NameValuePair... namingActions) {

		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingActions(namingActions);
			}
		}
		// The same array is returned, so calls can be chained over one option set.
		return backendIdentityOptions;
	}

	/**
	 * Only ever enables; enabling an already enabled option changes nothing.
	 */
	private void setBackendIdentityOption(KafkaBackendIdentityOption kafkaBackendIdentityOption) {
		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(kafkaBackendIdentityOption.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
	}

}
