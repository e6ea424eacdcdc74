/*
 * Pairs a string value with the property binding it belongs to. It also offers a static lookup
 * that finds a value by the name of its binding's source property definition.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class PropertyBindingValue extends APersistentObject {

	private PropertyBinding binding;
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public PropertyBinding getBinding() {
		return binding;
	}

	public void setBinding(PropertyBinding binding) {
		this.binding = binding;
	}
	
	/**
	 * Helper method to return the value whose binding's property definition has the given name
	 */
	public static PropertyBindingValue getValueByPropertyDefinitionName(String name, PropertyBindingValue... values){
		// A null varargs array returns null. An empty array also ends with null after the loop.
		if(values == null){
			return null;
		}
		for(PropertyBindingValue value : values){
			// Returns the first match in argument order. name is the argument to equals, so a null
			// name never matches. Each value must have a binding whose property definition is set.
			if(value.binding.getFromPropertyDefinition().getName().equals(name)){
				return value;
			}
		}
		return null;
	}

}
