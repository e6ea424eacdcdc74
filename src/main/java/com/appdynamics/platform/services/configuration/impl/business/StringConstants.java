/*
 * Collects package-private string constants for this business package: error messages for invalid
 * or duplicate apps, accounts, tiers, rules and scopes, the default scope name, and a property key
 * for turning config validation on.
 */
package com.appdynamics.platform.services.configuration.impl.business;

/**
 *  All hard-coded strings are defined here
 *
 */
class StringConstants {

	//Stores error messages
	final static String INVALID_APP = "Invalid App";
	final static String INVALID_ACCOUNT = "Invalid Account";
	final static String APP_EXISTS = "App already exists";
	final static String ACCOUNT_EXISTS = "Account already exists";
	final static String INVALID_TIER = "Invalid Tier";
	final static String TIER_EXISTS = "Tier already exists";
	final static String INVALID_RULE = "Invalid Rule";
	final static String RULE_EXISTS = "Rule already exists";
	final static String INVALID_SCOPE = "Invalid Scope";
	final static String SCOPE_EXISTS = "Scope already exists";
	/**
	 * Unlike the messages above, this one reports a failure while creating default rules, not a
	 * rejected input.
	 */
	final static String ERROR_MSG_DEFAULT_RULES_CREATION = "Exception while creating default rules for account";

	//Default names
	final static String DEFAULT_SCOPE = "Default Scope";

	//Property key for config validation
	final static String MDS_CONFIG_VALIDATION = "config.validation.enabled";

}
