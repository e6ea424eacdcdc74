package com.appdynamics.instrumentation.sdk;

import java.util.Collections;
import java.util.List;

/**
 * Base of all instrumentation plugins. A plugin names the methods it instruments through its
 * rules; {@link #initializeRules()} is called once, the first time the rules are asked for.
 */
public abstract class ASDKPlugin implements IRuleAppliable {

	private volatile List<Rule> rules;

	@Override
	public List<Rule> getRules() {
		List<Rule> current = rules;
		if (current == null) {
			synchronized (this) {
				current = rules;
				if (current == null) {
					List<Rule> initialized = initializeRules();
					current = initialized == null ? Collections.<Rule>emptyList() : Collections.unmodifiableList(initialized);
					rules = current;
				}
			}
		}
		return current;
	}
}
