/*
 * Builds a backend discovery configuration for a custom exit point with the Amazon Web Services
 * subtype. The constructor creates one identity option per AwsBackendIdentityOption value, enables
 * the option that the first condition uses and records that condition. addMatchCondition repeats
 * this enable-and-record step, and build copies the collected conditions into the config. The
 * options must be stored on the config before setBackendIdentityOption runs, because it walks
 * config.getIdentityOptions().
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

public class CustomAWSBackendMatchRuleBuilder {

	private BackendDiscoveryConfig config;

	private List<BackendDiscoveryCondition> conditions;

	/**
	 * Each value's string serves as both the identity option name and the condition key, and
	 * setBackendIdentityOption matches options by comparing these strings.
	 */
	public enum AwsBackendIdentityOption {
		ENDPOINT("Endpoint"),
		SERVICE("Service"),
		VENDOR("Vendor");
		
		private String value;
		
		private AwsBackendIdentityOption(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	};


	public CustomAWSBackendMatchRuleBuilder(String backendName, AwsBackendIdentityOption conditionIdentityOption, StringMatchType conditionStringMatchType, String conditionPattern) {
		this.config = new BackendDiscoveryConfig();
		this.conditions = new ArrayList<BackendDiscoveryCondition>();
		
		this.config.setName(backendName);
		this.config.setAgentType(AgentType.APP_AGENT);
		this.config.setExitPointType(TransactionExitPointType.CUSTOM.name());
		this.config.setExitPointSubType("Amazon Web Services");
		this.config.setDiscoveryEnabled(true);
		// Priority starts at 1 and setPriority overwrites it.
		this.config.setPriority(1);
		this.config.setSupportsCorrelation(false);
		
		// This must come before the setBackendIdentityOption call below, which reads the options
		// back from the config.
		BackendIdentityOption[] init = initializeBackendIdentityOptions(); 
		this.config.setIdentityOptions(init);
		
		setBackendIdentityOption(conditionIdentityOption);
		
		this.conditions.add(new BackendDiscoveryCondition(conditionIdentityOption.getValue(), new StringMatch(conditionStringMatchType, conditionPattern)));
	}
	
	public CustomAWSBackendMatchRuleBuilder setPriority(int priority) {
		this.config.setPriority(priority);
		return this;
	}
	
	public BackendDiscoveryConfig build() {
		// toArray makes a new array on each call, so conditions added after build reach the config
		// only when build runs again, and the same config object is returned each time.
		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));
		return this.config;
	}
	
	/**
	 * Example: a builder made with ENDPOINT, followed by addMatchCondition(VENDOR, ...), enables
	 * Endpoint and Vendor, leaves Service as built, and yields two conditions in that order.
	 * Adding the same option twice records two conditions.
	 */
	public CustomAWSBackendMatchRuleBuilder addMatchCondition(AwsBackendIdentityOption identityOption, StringMatchType stringMatchType, String conditionPattern) {
		setBackendIdentityOption(identityOption);		
		this.conditions.add(new BackendDiscoveryCondition(identityOption.getValue(), new StringMatch(stringMatchType, conditionPattern)));
		return this;
	}

	private static BackendIdentityOption[] initializeBackendIdentityOptions() {
	    List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
	    NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
	    
		for( AwsBackendIdentityOption opt : AwsBackendIdentityOption.values()) {
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(opt.getValue(), new NameValuePair[] { nameValuePair }, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}
		
		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}

	private void setBackendIdentityOption(AwsBackendIdentityOption identityOption) {
		for( BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions() ) {
			if( backendIdentityOption.getName().equals(identityOption.getValue()) ) {
				backendIdentityOption.setEnabled(true);
			}
		}
	}
}
