/*
 * Builds a discovery configuration for JMS exit calls from matching and inverted property
 * conditions. The constructor sets exit type and subtype to JMS, priority 1, correlation enabled
 * and supported, and one disabled identity option per enum constant. Each condition enables the
 * option named by its property label, and the instance methods can also replace an option's naming
 * options or actions or switch correlation. The public static helpers run the same name lookup
 * over any option array the caller holds, editing it in place and returning it. build copies the
 * conditions into the config and returns that config object.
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

public class CustomJmsBackendMatchRuleBuilder {
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();

	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();

	/**
	 * Option names and condition property names both come from these labels, and lookups compare
	 * them by exact string equality, so changing a label changes which option gets enabled.
	 */
	public enum JmsBackendIdentityOption {

		DESTINATION_NAME("Destination"),

		DESTINATION_TYPE("DestinationType"),

		VENDOR("Vendor");

		String value;

		private JmsBackendIdentityOption(String value) {

			this.value = value;

		}

		String getValue() {
			return this.value;
		}
	}

	/**
	 * No agent type is assigned here, and the first condition is added after its option has been
	 * enabled.
	 */
	public CustomJmsBackendMatchRuleBuilder(String name, JmsBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		this.config.setName(name);

		String exitType = TransactionExitPointType.JMS.name();
		this.config.setExitPointType(exitType);
		this.config.setExitPointSubType(exitType);
		// Correlation starts on; enableCorrelation(false) turns it off while supportsCorrelation,
		// set below, stays true.
		this.config.setCorrelationEnabled(true);

		this.config.setDiscoveryEnabled(true);
		this.config.setPriority(1);

		this.config.setSupportsCorrelation(true);

		this.config.setIdentityOptions(initializeBackendIdentityOptions());

		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));

	}

	/**
	 * Conditions are appended in call order after the constructor's one, with no check for
	 * duplicates.
	 */
	public CustomJmsBackendMatchRuleBuilder addMatchCondition(JmsBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		setBackendIdentityOption(matchProperty);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));

		return this;
	}

	/**
	 * Built like addMatchCondition except the StringMatch is marked inverse, so it selects calls
	 * whose property does not match the pattern; the property's option is still enabled.
	 */
	public CustomJmsBackendMatchRuleBuilder addNotMatchCondition(JmsBackendIdentityOption matchProperty, StringMatchType matchType,
			String matchPattern) {
		setBackendIdentityOption(matchProperty);

		StringMatch stringMatch = new StringMatch(matchType, matchPattern);
		stringMatch.setInverse(true);

		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), stringMatch));

		return this;
	}

	/**
	 * Replaces the whole naming options array of the matching option, including the default
	 * use-entire-string pair, and does not enable it; calling with no pairs leaves an empty array.
	 */
	public CustomJmsBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(JmsBackendIdentityOption matchProperty,
			NameValuePair... namingOptions) {

		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingOptions(namingOptions);
			}
		}

		return this;
	}

	/**
	 * Same lookup as above for naming actions, which start as an empty array.
	 */
	public CustomJmsBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(JmsBackendIdentityOption matchProperty,
			NameValuePair... namingActions) {

		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingActions(namingActions);
			}
		}

		return this;
	}

	public CustomJmsBackendMatchRuleBuilder setPriority(int priority) {
		this.config.setPriority(priority);

		return this;
	}

	public CustomJmsBackendMatchRuleBuilder enableCorrelation(boolean setEnabled) {
		this.config.setCorrelationEnabled(setEnabled);

		return this;
	}

	/**
	 * Each call replaces the conditions array with a fresh copy of the list and returns the same
	 * config instance, so later conditions need another build to appear.
	 */
	public BackendDiscoveryConfig build() {

		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));

		return this.config;
	}

	/**
	 * Public, so a caller can obtain a new array of disabled options to pass to the static helpers
	 * below; each call creates new option objects with one pair instance shared among them.
	 */
	public static BackendIdentityOption[] initializeBackendIdentityOptions() {
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();

		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

		for (JmsBackendIdentityOption jmsBackendIdentityOption : JmsBackendIdentityOption.values()) {
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(jmsBackendIdentityOption.getValue(),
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
			JmsBackendIdentityOption matchProperty) {

		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
		// The argument array itself is returned, not a copy, so chained helper calls keep editing
		// the same options.
		return backendIdentityOptions;
	}

	/**
	 * A convenience method for use when adding the {@link BackendDiscoveryCondition} to
	 * the Transaction Detection Rule involved in creating a new backend.  Disable the specified matched condition. 
	 */
	public static BackendIdentityOption[] disableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
			JmsBackendIdentityOption matchProperty) {

		// Can undo an enable made by a condition if given an array that already holds enabled
		// options; it acts only on the array passed in.
		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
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
			JmsBackendIdentityOption matchProperty, NameValuePair... namingOptions) {

		// Same replacement as the instance method, but on any array, such as one from
		// initializeBackendIdentityOptions, rather than this builder's config.
		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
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
			JmsBackendIdentityOption matchProperty, NameValuePair... namingActions) {

		// Returns the same array it was given, with the matching option's naming actions replaced.
		for (BackendIdentityOption backendIdentityOption : backendIdentityOptions) {
			if (backendIdentityOption.getName().equals(matchProperty.getValue())) {
				backendIdentityOption.setNamingActions(namingActions);
			}
		}
		return backendIdentityOptions;
	}

	/**
	 * Only sets enabled to true, so repeated conditions on one property leave it enabled once and
	 * no other option is touched.
	 */
	private void setBackendIdentityOption(JmsBackendIdentityOption jmsBackendIdentityOption) {
		for (BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions()) {
			if (backendIdentityOption.getName().equals(jmsBackendIdentityOption.getValue())) {
				backendIdentityOption.setEnabled(true);
			}
		}
	}

}
