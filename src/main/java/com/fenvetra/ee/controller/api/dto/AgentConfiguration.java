/*
 * Agent configuration that holds an array of properties and can copy itself, including each
 * property, into another instance.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;

import java.util.ArrayList;

@UiCodeGen
@TSCodeGen(exclude = true)
@IgnoreProtoGen
public class AgentConfiguration extends AGlobalHierarchicalConfigObject {

	@IgnoreProtoGen
	private static final long serialVersionUID = 1L;

	private Property[] properties;
	
	public Property[] getProperties() {
		return properties;
	}
	public void setProperties(Property[] properties) {
		this.properties = properties;
	}
	
	/**
	 * Copies inherited state through super first, then puts a fresh copy of each property into
	 * dto. properties and each of its elements must be non-null, or the loop throws
	 * NullPointerException.
	 */
	public void deepCopy(AgentConfiguration dto) {
		super.deepCopy(dto);
		ArrayList<Property> props = new ArrayList<Property>();
		for (Property prop : properties) {
			props.add(prop.deepCopy());
		}
		dto.setProperties(props.toArray(new Property[props.size()]));
	}
	
	
}
