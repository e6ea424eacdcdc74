package com.appdynamics.instrumentation.sdk;

/**
 * Represents the type of match requirement for the SDKStringMatch 
 *
 */
public enum SDKStringMatchType {
	/**
	 * the owner object (class/interface) name must begin with the string
	 */
	STARTSWITH,
	
	/**
	 * the owner object (class/interface) name must end with the string
	 */
	ENDSWITH,
	
	/**
	 * the owner object (class/interface) name must have this string inside of the class name
	 */
	CONTAINS,
	
	/**
	 * the owner object (class/interface) name has to equal the string exactly to be considered a match
	 */
	EQUALS,
	
	/**
	 * Compile the string as a regex and use it for matching on the owner object (class/interface) name
	 */
	REGEX,
	
	/**
	 * The owner object (class/interface) name must be in a list of classes that the user provides; 
	 * otherwise it is not a match
	 */
	INLIST,
	
	/**
	 * always true if there is a name
	 */
	NOT_EMPTY
}
