package com.appdynamics.instrumentation.sdk;

/**
 * Represents the type of match requirement for a class match
 *
 */
public enum SDKClassMatchType {
	
	/**
	 * the class name has to equal the SDKString exactly to be considered a match
	 */
	MATCHES_CLASS,
	
	/**
	 * the object needs to implement the SDKString to be considered a  match
	 */
	IMPLEMENTS_INTERFACE,
	
	/**
	 * the object needs to inherit from the SDKString class to be considered a match
	 */
	INHERITS_FROM_CLASS,
	
	/**
	 * the class or interface name has to be present in the annotation of the class
	 * to be considered a match
	 */
	HAS_CLASS_ANNOTATION
	
	}
