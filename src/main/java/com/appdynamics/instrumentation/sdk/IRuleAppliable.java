package com.appdynamics.instrumentation.sdk;

import java.util.List;

/**
 * getRules is expected to return the list that initializeRules built.
 */
public interface IRuleAppliable {
	
	/**
	 * Returns the list of rules that the SDK plugin is interested in.
	 */
	List<Rule> initializeRules();

	/**
	 * Returns the list of rules that is returned by initializeRules().
	 */
	List<Rule> getRules();
}
