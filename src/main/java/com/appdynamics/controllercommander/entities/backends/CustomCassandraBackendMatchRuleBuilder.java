/*
 * Builds a Cassandra CQL backend discovery rule as a custom exit point, with correlation both
 * supported and enabled. The constructor creates six disabled identity options, enables the one
 * used by the first condition and queues that condition. addMatchCondition repeats those two
 * steps. build then copies the queued conditions into the config and returns it.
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

public class CustomCassandraBackendMatchRuleBuilder
{
	/**
	 * The one config object that every method edits and that build hands back.
	 */
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	/**
	 * Conditions in call order, held until build converts them to an array on config.
	 */
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
	
	public enum CassandraBackendIdentityOption
	{
		/**
		 * Labels become identity option names and condition keys verbatim, so lookups compare them
		 * exactly, including case, as with "keyspace".
		 */
		CLUSTER_NAME("Cluster Name"), KEYSPACE("keyspace"), HOST("Host"), PORT("Port"), DATA_CENTER("Data Center"), RACK("Rack");
		
		String value;
		
		private CassandraBackendIdentityOption(String value)
		{
			this.value = value;
		}
		
		String getValue()
		{
			return value;
		}
	}
	
	/**
	 * Starts at priority 1. For example, passing HOST enables only "Host" of the six options and
	 * leaves one condition queued.
	 */
	public CustomCassandraBackendMatchRuleBuilder(String name, CassandraBackendIdentityOption cassandraBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set default values
		config.setName(name);
		// The exit type is the CUSTOM constant's name, while the subtype is the fixed literal set
		// just below rather than the same name.
		String exitType = TransactionExitPointType.CUSTOM.name();
		config.setExitPointType(exitType);
		config.setExitPointSubType("Cassandra CQL");
		config.setCorrelationEnabled(true);
		config.setDiscoveryEnabled(true);
		config.setPriority(1);
		config.setSupportsCorrelation(true);

		// initialize options
		config.setIdentityOptions(initializeBackendIdentityOptions());

		// set preliminary condition
		// set option
		setBackendIdentityOption(cassandraBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(cassandraBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
	}


	/**
	 * Create Cassandra Backend Discovery configuration
	 */
	public BackendDiscoveryConfig build()
	{
		// set conditions
		config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
		// Returns the same config object every time; conditions added after a build appear in it
		// only after build is called again.
		return config;
	}

	public static BackendIdentityOption[] initializeBackendIdentityOptions()
	{
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
		
		// default name value pair with use-entire-string=true
		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
		
		// Creates one disabled option per constant in declaration order, each holding the single
		// shared use-entire-string pair as its naming option and no naming actions.
		for(CassandraBackendIdentityOption option : CassandraBackendIdentityOption.values())
		{
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[] {nameValuePair}, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}
		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}

	/**
	 * Switches on every option whose name equals the label; with no match, all flags stay as they
	 * were.
	 */
	private void setBackendIdentityOption(CassandraBackendIdentityOption cassandraBackendIdentityOption)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(cassandraBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
	}

	/**
	 * Replaces the default priority of 1 set by the constructor.
	 */
	public CustomCassandraBackendMatchRuleBuilder setPriority(int priority)
	{
		config.setPriority(priority);
		return this;
	}

	/**
	 * Add Simple match rule for Cassandra Rule builder.
	 * @param cassandraBackendIdentityOption to check
	 * @param matchType
	 * @param matchPattern
	 */
	public CustomCassandraBackendMatchRuleBuilder addMatchCondition(CassandraBackendIdentityOption cassandraBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set option
		setBackendIdentityOption(cassandraBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(cassandraBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
		// Returns the builder for chaining. Each call appends a condition, so one option can carry
		// several; adding KEYSPACE after a HOST constructor gives two conditions and two enabled
		// options.
		return this;
	}
}
