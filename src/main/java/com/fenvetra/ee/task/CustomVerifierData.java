/*
 * Holds a custom verifier's settings as TaskReader reads them from a custom-verifier element: the
 * implementation class name, a classpath, whether to load jars in classpath directories, and a
 * Properties set. The constructor fixes the verifier type to CUSTOM_VERIFIER.
 */
package com.fenvetra.ee.task;

import java.util.Properties;

public class CustomVerifierData extends VerifierData {

	private String implementationClassName;
	private String classpath;
    private boolean loadJarsInClassPathDirs;
	private Properties properties;

	public CustomVerifierData() {
		this.verifierType = VerifierType.CUSTOM_VERIFIER;
	}

	public String getImplementationClassName() {
		return this.implementationClassName;
	}

	public void setImplementationClassName(String implementationClassName) {
		this.implementationClassName = implementationClassName;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

    public boolean isLoadJarsInClassPathDirs() {
        return loadJarsInClassPathDirs;
    }

    public void setLoadJarsInClassPathDirs(boolean loadJarsInClassPathDirs) {
        this.loadJarsInClassPathDirs = loadJarsInClassPathDirs;
    }

    public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	/**
	 * Adds the class name, classpath and properties after the superclass text. The jar-loading
	 * flag is not part of this text.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("|nCustom Verifier Data -");
		sb.append("\nImpl Class Name ").append(this.implementationClassName);
		sb.append("\nClasspath ").append(this.classpath);
		sb.append("\nProperties ").append(this.properties);
		return sb.toString();
	}
	
}
