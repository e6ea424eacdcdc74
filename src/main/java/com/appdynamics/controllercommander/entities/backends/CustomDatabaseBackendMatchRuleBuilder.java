/*
 * Builds a database backend discovery rule tied to the PHP agent type, with correlation off and
 * discovery on. The constructor creates one disabled identity option per enum constant, enables
 * the option named by the first condition and queues that condition. addMatchCondition repeats the
 * same two steps. The naming methods and setPriority edit config directly, and build copies the
 * queued conditions into config and returns it. Static enable and disable helpers apply the same
 * label matching to any option array passed in, mutating it in place.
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

public class CustomDatabaseBackendMatchRuleBuilder
{
	/**
	 * Shared by all methods and returned by build, so naming or priority edits made after a build
	 * show up in that returned object.
	 */
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	/**
	 * Holds conditions in call order until build copies them into config.
	 */
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
	
	public static enum DatabaseBackendIdentityOption
	{
		/**
		 * Each label doubles as the identity option name and the condition key, matched by exact
		 * string equality.
		 */
		DATABASE("Database"), HOST("Host"), PORT("Port"), URL("URL"), VERSION("Version"), VENDOR("Vendor");
		
		String value;
		
		private DatabaseBackendIdentityOption(String value)
		{
			this.value = value;
		}
		
		String getValue()
		{
			return value;
		}
	}
	
	/**
	 * For example, passing HOST leaves "Host" enabled, the other five options disabled, priority
	 * at 1, and one condition queued.
	 */
	public CustomDatabaseBackendMatchRuleBuilder(String name, DatabaseBackendIdentityOption databaseBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set default values
		config.setName(name);
		String exitType = TransactionExitPointType.DB.name();
		config.setExitPointType(exitType);
		config.setExitPointSubType(exitType);
		config.setCorrelationEnabled(false);
		config.setDiscoveryEnabled(true);
		config.setPriority(1);
		config.setSupportsCorrelation(false);
		// Unlike the exit point fields, the agent type is fixed here and no method of this class
		// changes it.
		config.setAgentType(AgentType.PHP_APP_AGENT);
		
		// initialize options
		config.setIdentityOptions(initializeBackendIdentityOptions());
		
		// set preliminary condition
		// enable option
		enableBackendIdentityOption(databaseBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(databaseBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
	}
	
	/**
	 * Enabling is repeatable without effect, while the append is not: adding URL twice gives two
	 * URL conditions but still one enabled URL option.
	 */
	public CustomDatabaseBackendMatchRuleBuilder addMatchCondition(DatabaseBackendIdentityOption databaseBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set option
		enableBackendIdentityOption(databaseBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(databaseBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
		
		return this;
	}
	
	/**
	 * Replaces the entire naming option array, dropping the default use-entire-string pair unless
	 * it is passed again; passing no pairs leaves an empty array.
	 */
	public CustomDatabaseBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(DatabaseBackendIdentityOption databaseBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setNamingOptions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Replaces the naming actions, empty at the start, of the option matching the label; other
	 * options keep theirs.
	 */
	public CustomDatabaseBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(DatabaseBackendIdentityOption databaseBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setNamingActions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Overrides the constructor's priority of 1.
	 */
	public CustomDatabaseBackendMatchRuleBuilder setPriority(int priority)
	{
		config.setPriority(priority);
		return this;
	}
	
	/**
	 * Each call builds a fresh array from the list and returns the same config, so conditions
	 * added later need another build to appear.
	 */
	public BackendDiscoveryConfig build()
	{
		// set conditions
		config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
		
		return config;
	}
	
	/**
	 * Initialize Backend Identity Options to all options and disable them
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] initializeBackendIdentityOptions()
	{
		List<BackendIdentityOption> backendIdentityOptions = new ArrayList<BackendIdentityOption>();
		
		// default name value pair with use-entire-string=true
		NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");
		
		// Declaration order fixes the option order: Database, Host, Port, URL, Version, Vendor.
		// All start disabled and share one use-entire-string pair object.
		for(DatabaseBackendIdentityOption option : DatabaseBackendIdentityOption.values())
		{
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[] {nameValuePair}, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}
		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}
	
	/**
	 * Enable Backend Identity Option
	 * @param options
	 * @param databaseBackendIdentityOption Enum DatabaseBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] options, DatabaseBackendIdentityOption databaseBackendIdentityOption)
	{
		// Changes the passed array in place and returns it; a label with no match leaves the array
		// unchanged.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
		return options;
	}

	/**
	 * Disable Backend Identity Option
	 * @param options
	 * @param databaseBackendIdentityOption Enum DatabaseBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] disableBackendIdentityOption(BackendIdentityOption[] options, DatabaseBackendIdentityOption databaseBackendIdentityOption)
	{
		// Mirror of the enable helper that clears the flag instead of setting it.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setEnabled(false);
			}
		}
		return options;
	}
	
	/**
	 * Overloads the static helper by parameter list and acts on config's own options. The
	 * one-argument calls in the constructor and addMatchCondition resolve to this instance method.
	 */
	private void enableBackendIdentityOption(DatabaseBackendIdentityOption databaseBackendIdentityOption)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
	}
	
	private void disableBackendIdentityOption(DatabaseBackendIdentityOption databaseBackendIdentityOption)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(databaseBackendIdentityOption.getValue()))
			{
				option.setEnabled(false);
			}
		}
	}
}
