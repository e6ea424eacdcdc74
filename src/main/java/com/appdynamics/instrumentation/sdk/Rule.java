/*
 * Rule is an immutable value: the constructor sets all five match settings and the getters only
 * read them back. A plugin's initializeRules returns a list of these, which ASDKPlugin.getRules
 * builds once and hands out unmodifiable. The class side is matched by a kind plus a string
 * compared under its own match type; the method side is matched by a string only.
 */
package com.appdynamics.instrumentation.sdk;

/**
 * An instrumentation rule: the classes to match (by class name, interface, super class or
 * annotation) and the methods of those classes to instrument.
 */
public class Rule {

	private final SDKClassMatchType classMatchType;
	/**
	 * Tells how classMatchString is compared, so the two fields are read as a pair.
	 */
	private final SDKStringMatchType classStringMatchType;
	private final String classMatchString;
	/**
	 * Tells how methodMatchString is compared; the method side has no kind of its own.
	 */
	private final SDKStringMatchType methodStringMatchType;
	private final String methodMatchString;

	/**
	 * No argument is checked, so a null is stored as given, returned by its getter and shown as
	 * "null" by toString.
	 */
	public Rule(SDKClassMatchType classMatchType, SDKStringMatchType classStringMatchType, String classMatchString,
				SDKStringMatchType methodStringMatchType, String methodMatchString) {
		this.classMatchType = classMatchType;
		this.classStringMatchType = classStringMatchType;
		this.classMatchString = classMatchString;
		this.methodStringMatchType = methodStringMatchType;
		this.methodMatchString = methodMatchString;
	}

	public SDKClassMatchType getClassMatchType() {
		return classMatchType;
	}

	public SDKStringMatchType getClassStringMatchType() {
		return classStringMatchType;
	}

	public String getClassMatchString() {
		return classMatchString;
	}

	public SDKStringMatchType getMethodStringMatchType() {
		return methodStringMatchType;
	}

	public String getMethodMatchString() {
		return methodMatchString;
	}

	@Override
	public String toString() {
		return "Rule{classMatchType=" + classMatchType + ", classStringMatchType=" + classStringMatchType
				+ ", classMatchString=" + classMatchString + ", methodStringMatchType=" + methodStringMatchType
				+ ", methodMatchString=" + methodMatchString + '}';
	}
}
