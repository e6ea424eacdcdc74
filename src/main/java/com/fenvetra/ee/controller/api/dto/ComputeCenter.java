/*
 * A scoped configuration object describing one compute center: the ComputeCenterType it belongs
 * to, its property array and a free-text description. Its state is set through the setters, and
 * toString joins the inherited string with these fields for logging.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

@TSCodeGen (exclude = true)
@AS3CodeGen (exclude = true)
public class ComputeCenter extends AScopedConfigObject {

	private ComputeCenterType computeCenterType;
	// The array is stored and returned by reference, so a caller that changes it after
	// setProperties also changes what this object holds.
	private Property[] properties;
	private String description;

    //-------------------------------------------------------------
	// Getters/Setters
	//-------------------------------------------------------------

	public ComputeCenterType getComputeCenterType() {
		return computeCenterType;
	}

	public void setComputeCenterType(ComputeCenterType type) {
		this.computeCenterType = type;
	}

	public Property[] getProperties() {
		return properties;
	}

	public void setProperties(Property[] properties) {
		this.properties = properties;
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

	//-------------------------------------------------------------
	// End Getter/Setters
	//-------------------------------------------------------------

	
	//-------------------------------------------------------------
	// Override of toString()
	//-------------------------------------------------------------

	/**
	 * Override of toString()
	 */
	@Override
	public String toString() {
		final String TAB = "    ";
		
		String retValue = "";
		
		// Each field is followed by a four-space TAB separator. Properties are rendered by
		// ArrayUtils.arrayFriendlyToString because concatenating an array directly would print
		// only its type and hash code.
		retValue = "ComputeCenter ( "
			+ super.toString() + TAB
			+ "computeCenterType = " + this.computeCenterType + TAB
			+ "properties = " + ArrayUtils.arrayFriendlyToString(properties) + TAB
			+ "description = " + this.description + TAB
			+ " )";
	
		return retValue;
	}		

	//-------------------------------------------------------------
	// End Override of toString()
	//-------------------------------------------------------------
	
	
}
