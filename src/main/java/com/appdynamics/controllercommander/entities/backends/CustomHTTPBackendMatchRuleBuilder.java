/*
 * Builds an HTTP backend discovery rule with correlation supported and, by default, enabled. The
 * constructor makes four disabled identity options, enables the one for the first condition and
 * queues that condition. addMatchCondition and addNotMatchCondition each enable their option and
 * append a condition, the latter with an inverted string match. Naming, priority and correlation
 * calls change config at once, while conditions wait in a list until build copies them in. The
 * static helpers enable, disable or rename options in any array passed to them, editing it in
 * place.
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

public class CustomHTTPBackendMatchRuleBuilder
{
	/**
	 * The single object returned by build, so naming, priority or correlation calls made
	 * afterwards still change it.
	 */
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	/**
	 * Conditions in call order; build converts them into the config's condition array.
	 */
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
	
	public enum HTTPBackendIdentityOption
	{
		/**
		 * Labels are the identity option names and condition keys, matched by exact string
		 * equality.
		 */
		HOST("Host"), PORT("Port"), URL("URL"), QUERY_STRING("Query String");
		
		String value;
		
		private HTTPBackendIdentityOption(String value)
		{
			this.value = value;
		}
		
		String getValue()
		{
			return value;
		}
	}
	
	/**
	 * For example, passing URL enables only "URL", leaving Host, Port and Query String disabled,
	 * with priority 1 and one condition queued.
	 */
	public CustomHTTPBackendMatchRuleBuilder(String name, HTTPBackendIdentityOption httpBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set default values
		config.setName(name);
		String exitType = TransactionExitPointType.HTTP.name();
		config.setExitPointType(exitType);
		config.setExitPointSubType(exitType);
		config.setCorrelationEnabled(true);
		config.setDiscoveryEnabled(true);
		config.setPriority(1);
		config.setSupportsCorrelation(true);
		
		// initialize options
		config.setIdentityOptions(initializeBackendIdentityOptions());
		
		// set preliminary condition
		// set option
		setBackendIdentityOption(httpBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(httpBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
	}
	
	/**
	 * Appends a plain match; repeated calls for one option add more conditions but still leave a
	 * single enabled option.
	 */
	public CustomHTTPBackendMatchRuleBuilder addMatchCondition(HTTPBackendIdentityOption httpBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set option
		setBackendIdentityOption(httpBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(httpBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
		
		return this;
	}
	
	/**
	 * The option is enabled exactly as for a positive match, and only the StringMatch differs. A
	 * HOST constructor followed by addNotMatchCondition with PORT enables Host and Port, and build
	 * returns two conditions, the second inverted.
	 */
	public CustomHTTPBackendMatchRuleBuilder addNotMatchCondition(HTTPBackendIdentityOption httpBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set option
		setBackendIdentityOption(httpBackendIdentityOption);
		// create string match
		StringMatch stringMatch = new StringMatch(matchType, matchPattern);
		// set as inverse match
		stringMatch.setInverse(true);
		// add condition
		conditions.add(new BackendDiscoveryCondition(httpBackendIdentityOption.getValue(), stringMatch));
		
		return this;
	}
	
	/**
	 * Replaces the matching option's naming options outright, so the default use-entire-string
	 * pair is lost unless it is passed again.
	 */
	public CustomHTTPBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(HTTPBackendIdentityOption httpBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setNamingOptions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Replaces the naming actions, which start empty, only on the option whose name equals the
	 * label.
	 */
	public CustomHTTPBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(HTTPBackendIdentityOption httpBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setNamingActions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Overrides the priority of 1 set in the constructor.
	 */
	public CustomHTTPBackendMatchRuleBuilder setPriority(int priority)
	{
		config.setPriority(priority);
		return this;
	}
	
	/**
	 * Changes only correlationEnabled; supportsCorrelation stays true as set by the constructor.
	 */
	public CustomHTTPBackendMatchRuleBuilder enableCorrelation(boolean setEnabled)
	{
		config.setCorrelationEnabled(setEnabled);
		return this;
	}
	
	/**
	 * Builds a fresh array on each call and returns the same config, so conditions added after a
	 * build need another build to take effect.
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
		
		// Creates four options in declaration order, all disabled, each with the same shared
		// use-entire-string pair and no naming actions.
		for(HTTPBackendIdentityOption option : HTTPBackendIdentityOption.values())
		{
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[] {nameValuePair}, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}
		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}

	/**
	 * Enable Backend Identity Option
	 * @param options
	 * @param httpBackendIdentityOption Enum HTTPBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] options, HTTPBackendIdentityOption httpBackendIdentityOption)
	{
		// Edits the given array in place and returns it for chaining; a label with no match
		// changes nothing.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
		return options;
	}

	/**
	 * Disable Backend Identity Option
	 * @param options
	 * @param httpBackendIdentityOption Enum HTTPBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] disableBackendIdentityOption(BackendIdentityOption[] options, HTTPBackendIdentityOption httpBackendIdentityOption)
	{
		// Uses the same lookup as the enable helper but clears the flag.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setEnabled(false);
			}
		}
		return options;
	}
	
	/**
	 * Set Naming Options of Backend Identity Option
	 * @param options
	 * @param httpBackendIdentityOption Enum HTTPBackendIdentityOption
	 * @param nameValuePairs Array of NameValuePair
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] updateNamingOptionsInBackendIdentityOption(BackendIdentityOption[] options, HTTPBackendIdentityOption httpBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		// Array-based form of the instance naming-options method, for option arrays that no
		// builder owns.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setNamingOptions(nameValuePairs);
			}
		}
		return options;
	}
	
	/**
	 * Set Naming Actions of Backend Identity Option
	 * @param options
	 * @param httpBackendIdentityOption Enum HTTPBackendIdentityOption
	 * @param nameValuePairs Array of NameValuePair
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] updateNamingActionsInBackendIdentityOption(BackendIdentityOption[] options, HTTPBackendIdentityOption httpBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		// Array-based counterpart for naming actions, replacing them on each option with a
		// matching name.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setNamingActions(nameValuePairs);
			}
		}
		return options;
	}
	
	/**
	 * The constructor and both add methods call this so that every condition's option ends up
	 * enabled.
	 */
	private void setBackendIdentityOption(HTTPBackendIdentityOption httpBackendIdentityOption)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(httpBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
	}
}
