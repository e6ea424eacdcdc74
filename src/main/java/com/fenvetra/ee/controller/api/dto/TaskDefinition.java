package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

/**
 * Scoped configuration describing a task. It holds input and output property definitions, a
 * description, an attached file and an optional custom handler name.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class TaskDefinition extends  AScopedConfigObject
{

	private PropertyDefinition[] inputPropertyDefinitions;

	private String description;

	private File file;

	private String customTaskHandler;

	private PropertyDefinition[] outputPropertyDefinitions;

	/**
	 * @return the inputPropertyDefinitions
	 */
	public PropertyDefinition[] getInputPropertyDefinitions() 
	{
		return inputPropertyDefinitions;
	}

	/**
	 * @param inputPropertyDefinitions the inputPropertyDefinitions to set
	 */
	public void setInputPropertyDefinitions(PropertyDefinition... inputPropertyDefinitions) 
	{
		// Varargs: calling with no arguments stores an empty array, while an explicit null array
		// stores null. The caller's array is kept by reference, not copied.
		this.inputPropertyDefinitions = inputPropertyDefinitions;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}


	/**
	 * @return the customTaskHandler
	 */
	public String getCustomTaskHandler() {
		return customTaskHandler;
	}
	
	/**
	 * @param customTaskHandler the customTaskHandler to set
	 */
	public void setCustomTaskHandler(String customTaskHandler) {
		this.customTaskHandler = customTaskHandler;
	}


	/**
	 * @return the outputPropertyDefinitions
	 */
	public PropertyDefinition[] getOutputPropertyDefinitions() {
		return outputPropertyDefinitions;
	}

	/**
	 * @param outputPropertyDefinitions the outputPropertyDefinitions to set
	 */
	public void setOutputPropertyDefinitions(PropertyDefinition... outputPropertyDefinitions) {
		// Same varargs rule as the input definitions: no arguments gives an empty array, and null
		// gives null.
		this.outputPropertyDefinitions = outputPropertyDefinitions;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
	        String TAB = "    ";

		String retValue = "";

		// Output property definitions are left out of this string.
		retValue = "TaskDefinition ( "
		    + super.toString() + TAB
		    + "propertyDefinitions = " + ArrayUtils.arrayFriendlyToString(this.inputPropertyDefinitions) + TAB
		    + "description = " + this.description + TAB
		    + "file = " + this.file + TAB
		    + "customTaskHandler = " + this.customTaskHandler + TAB

		    + " )";

		return retValue;
	}
}
