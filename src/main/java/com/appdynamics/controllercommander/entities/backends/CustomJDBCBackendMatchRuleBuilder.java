/*
 * Builds a discovery configuration for JDBC exit calls out of one or more property-match
 * conditions. The constructor sets both exit type and subtype to JDBC, priority 1, correlation
 * off, agent type APP_AGENT, and one identity option per enum constant, each disabled at first.
 * Every condition, starting with the one passed to the constructor, also enables the identity
 * option whose name equals that property's label. build copies the gathered conditions into the
 * config and returns that same config object.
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

public class CustomJDBCBackendMatchRuleBuilder {

	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();

	/**
	 * The labels, not the constant names, are written into both identity options and conditions,
	 * and setBackendIdentityOption finds an option by exact, case-sensitive equality on them.
	 */
	public enum JDBCBackendIdentityOption {

		HOST("Host"),
		PORT("Port"),
		URL("URL"),
		DATABASE("Database"),		
		VERSION("Version"),
		VENDOR("Vendor");
		
		String value;
		
		private JDBCBackendIdentityOption(String value)
		{
			this.value = value;
		}
		
		String getValue()
		{
			return this.value;
		}
	}
	
	/**
	 * Example: ("db", HOST, t, "prod") followed by addMatchCondition(PORT, t, "5432") leaves Host
	 * and Port enabled, the other four options disabled, and two conditions in that order.
	 */
	public CustomJDBCBackendMatchRuleBuilder(String name, JDBCBackendIdentityOption matchProperty, StringMatchType matchType, String matchPattern)
	{
		this.config.setName(name);
		String exitType = TransactionExitPointType.JDBC.name();
		this.config.setExitPointType(exitType);
		this.config.setExitPointSubType(exitType);
		this.config.setCorrelationEnabled(false);
		this.config.setDiscoveryEnabled(true);
		this.config.setPriority(1);
		this.config.setSupportsCorrelation(false);
		this.config.setAgentType(AgentType.APP_AGENT);
		// Options must be installed before setBackendIdentityOption runs below, since that method
		// only walks the existing array and otherwise has nothing to enable.
		this.config.setIdentityOptions(initializeBackendIdentityOptions());
		
		setBackendIdentityOption(matchProperty);
		
		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));
	}
	
	/**
	 * Conditions are appended, never deduplicated, so the same property and pattern added twice
	 * appear twice.
	 */
	public CustomJDBCBackendMatchRuleBuilder addMatchCondition(JDBCBackendIdentityOption matchProperty,StringMatchType matchType, String matchPattern)
	{
		setBackendIdentityOption(matchProperty);
		
		conditions.add(new BackendDiscoveryCondition(matchProperty.getValue(), new StringMatch(matchType, matchPattern)));
		
		return this;
	}
	
	public CustomJDBCBackendMatchRuleBuilder setPriority(int priority)
	{
		this.config.setPriority(priority);
		
		return this;
	}
	
	/**
	 * Each call replaces the conditions array with a fresh copy of the list and returns the same
	 * config instance, so conditions added after a build appear only after another build.
	 */
	public BackendDiscoveryConfig build() {
		
		this.config.setDiscoveryConditions(this.conditions.toArray(new BackendDiscoveryCondition[this.conditions.size()]));
		
		return this.config;
	}
	
	private static BackendIdentityOption[] initializeBackendIdentityOptions()
	{
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
		
		// One pair instance is shared by every option's naming array.
		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
		
		for(JDBCBackendIdentityOption jdbcBackendIdentityOption : JDBCBackendIdentityOption.values())
		{
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(jdbcBackendIdentityOption.getValue(), 
					new NameValuePair[]{nameValuePair},
					new NameValuePair[0],
					false);
			backendIdentityOptions.add(backendIdentityOption);
		}

		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}
	
	/**
	 * Only ever sets enabled to true, so enabling an option twice has no further effect and
	 * nothing here disables one.
	 */
	private void setBackendIdentityOption(JDBCBackendIdentityOption jdbcBackendIdentityOption)
	{
		for(BackendIdentityOption backendIdentityOption : this.config.getIdentityOptions())
		{
			if (backendIdentityOption.getName().equals(jdbcBackendIdentityOption.getValue()))
			{
				backendIdentityOption.setEnabled(true);
			}
		}
	}
	
}
