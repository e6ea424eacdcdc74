/*
 * Builds a cache backend discovery rule as one BackendDiscoveryConfig, held in config, while match
 * conditions wait in a separate list until build copies them in. The constructor sets the exit
 * point to CACHE, switches discovery on and correlation off, creates one disabled identity option
 * per enum constant, and enables the option used by the first condition. Each addMatchCondition
 * call enables its option and appends another condition. The naming and priority calls edit config
 * directly. The static helpers apply the same enable, disable and naming edits to any option array
 * passed in, changing that array in place.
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

public class CustomCacheBackendMatchRuleBuilder
{
	/**
	 * The single config instance that every call edits and that build returns, so repeated build
	 * calls hand back the same object.
	 */
	private BackendDiscoveryConfig config = new BackendDiscoveryConfig();
	/**
	 * Conditions in the order they were added, starting with the constructor's. They reach config
	 * only when build runs.
	 */
	private List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
	
	/**
	 * Each constant carries a display label that serves as both the identity option name and the
	 * condition key. Options are looked up by exact string equality on this label.
	 */
	public enum CacheBackendIdentityOption
	{
		SERVER_POOL("Server Pool"), VENDOR("Vendor");
		
		String value;
		
		private CacheBackendIdentityOption(String value)
		{
			this.value = value;
		}
		
		String getValue()
		{
			return value;
		}
	}
	
	/**
	 * Starts at priority 1 with both options disabled, then enables the first condition's option.
	 * For example, SERVER_POOL leaves "Server Pool" enabled, "Vendor" disabled, and one condition
	 * queued.
	 */
	public CustomCacheBackendMatchRuleBuilder(String name, CacheBackendIdentityOption cacheBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set default values
		config.setName(name);
		// The CACHE constant's name is used as both the exit point type and the subtype.
		String exitType = TransactionExitPointType.CACHE.name();
		config.setExitPointType(exitType);
		config.setExitPointSubType(exitType);
		config.setCorrelationEnabled(false);
		config.setDiscoveryEnabled(true);
		config.setPriority(1);
		config.setSupportsCorrelation(false);
		
		// initialize options
		config.setIdentityOptions(initializeBackendIdentityOptions());
		
		// set preliminary condition
		// set option
		setBackendIdentityOption(cacheBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(cacheBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
	}
	
	/**
	 * Enabling an option that is already on changes nothing, but every call appends a new
	 * condition. Constructing with SERVER_POOL and then adding VENDOR enables both options, and
	 * build returns two conditions in that order.
	 */
	public CustomCacheBackendMatchRuleBuilder addMatchCondition(CacheBackendIdentityOption cacheBackendIdentityOption, StringMatchType matchType, String matchPattern)
	{
		// set option
		setBackendIdentityOption(cacheBackendIdentityOption);
		// add condition
		conditions.add(new BackendDiscoveryCondition(cacheBackendIdentityOption.getValue(), new StringMatch(matchType, matchPattern)));
		
		return this;
	}
	
	/**
	 * Replaces the whole naming option array of the matching option, dropping the default
	 * use-entire-string pair; calling with no pairs leaves an empty array. The change lands in
	 * config at once, whether before or after build.
	 */
	public CustomCacheBackendMatchRuleBuilder updateNamingOptionsInBackendIdentityOption(CacheBackendIdentityOption cacheBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setNamingOptions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Replaces the naming actions, which start as an empty array, only on the option whose name
	 * equals the label.
	 */
	public CustomCacheBackendMatchRuleBuilder updateNamingActionsInBackendIdentityOption(CacheBackendIdentityOption cacheBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setNamingActions(nameValuePairs);
			}
		}
		return this;
	}
	
	/**
	 * Overrides the default priority of 1 set by the constructor.
	 */
	public CustomCacheBackendMatchRuleBuilder setPriority(int priority)
	{
		config.setPriority(priority);
		return this;
	}
	
	/**
	 * Copies the list into a new array on each call, so conditions added after a build appear in
	 * the returned config only after build is called again. Identity option edits, by contrast,
	 * act on config immediately.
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
		
		// Creates one option per constant in declaration order, each disabled, with the shared
		// default pair as its only naming option and no naming actions. For this enum that gives
		// "Server Pool" then "Vendor", and both reference the same NameValuePair object.
		for(CacheBackendIdentityOption option : CacheBackendIdentityOption.values())
		{
			BackendIdentityOption backendIdentityOption = new BackendIdentityOption(option.getValue(), new NameValuePair[] {nameValuePair}, new NameValuePair[0], false);
			backendIdentityOptions.add(backendIdentityOption);
		}
		return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
	}
	
	/**
	 * Enable Backend Identity Option
	 * @param options
	 * @param cacheBackendIdentityOption Enum CacheBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] options, CacheBackendIdentityOption cacheBackendIdentityOption)
	{
		// Mutates the passed array in place and returns that same array; if no option carries the
		// label, nothing changes.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
		return options;
	}

	/**
	 * Disable Backend Identity Option
	 * @param options
	 * @param cacheBackendIdentityOption Enum CacheBackendIdentityOption
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] disableBackendIdentityOption(BackendIdentityOption[] options, CacheBackendIdentityOption cacheBackendIdentityOption)
	{
		// Uses the same name matching as the enable helper but sets the flag to false.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setEnabled(false);
			}
		}
		return options;
	}

	/**
	 * Set Naming Options of Backend Identity Option
	 * @param options
	 * @param cacheBackendIdentityOption Enum CacheBackendIdentityOption
	 * @param nameValuePairs Array of NameValuePair
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] updateNamingOptionsInBackendIdentityOption(BackendIdentityOption[] options, CacheBackendIdentityOption cacheBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		// Works on a caller's array without any builder, replacing the naming options of each
		// option whose name matches.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setNamingOptions(nameValuePairs);
			}
		}
		return options;
	}
	
	/**
	 * Set Naming Actions of Backend Identity Option
	 * @param options
	 * @param cacheBackendIdentityOption Enum CacheBackendIdentityOption
	 * @param nameValuePairs Array of NameValuePair
	 * @return Array of BackendIdentityOption
	 */
	public static BackendIdentityOption[] updateNamingActionsInBackendIdentityOption(BackendIdentityOption[] options, CacheBackendIdentityOption cacheBackendIdentityOption, NameValuePair... nameValuePairs)
	{
		// Array-based counterpart for naming actions; options that do not match are left
		// untouched.
		for(BackendIdentityOption option : options)
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setNamingActions(nameValuePairs);
			}
		}
		return options;
	}
	
	/**
	 * Instance form of enabling that searches config's own options. The constructor and
	 * addMatchCondition call it so that every condition's option is switched on.
	 */
	private void setBackendIdentityOption(CacheBackendIdentityOption cacheBackendIdentityOption)
	{
		for(BackendIdentityOption option : config.getIdentityOptions())
		{
			if(option.getName().equals(cacheBackendIdentityOption.getValue()))
			{
				option.setEnabled(true);
			}
		}
	}
}
