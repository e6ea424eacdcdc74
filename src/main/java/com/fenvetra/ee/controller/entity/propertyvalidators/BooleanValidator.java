/*
 * Checks boolean properties: a value must be exactly true or false. A definition's default value
 * may be blank, and otherwise must be one of those two strings.
 */
package com.fenvetra.ee.controller.entity.propertyvalidators;

import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.entity.PropertyDefinitionEntity;

import org.apache.commons.lang.StringUtils;

public class BooleanValidator extends APropertyValidator {

	/**
	 * Property must be true or false
	 */
	@Override
	public void validate(String value, PropertyDefinitionEntity def) throws IllegalArgumentException {
		if(isBooleanString(value)==false){
			throw new IllegalArgumentException("Property " + def.getName() + " can only take either true or false values");
		}
	}

	private boolean isBooleanString(String value){
		// The comparison is exact and case-sensitive against "true" and "false", so "TRUE", "
		// true" and null all fail, and validate(String, ...) then throws for them.
		if(Boolean.TRUE.toString().equals(value) || Boolean.FALSE.toString().equals(value) ){
			return true;
		}
		return false;
	}

	@Override
	public void validate(PropertyDefinition property) throws IllegalArgumentException {
		String value = property.getDefaultStringValue();
		// A null, empty or whitespace-only default is accepted without further checks.
		if(StringUtils.isBlank(value))
			return;
		
		String name = property.getName();
		//allow blank
		if(StringUtils.isBlank(value)){
			return;
		}
		//default value MUST be true or false
		if(isBooleanString(value) == false){
			throw new IllegalArgumentException("Property " + name + " default value MUST be true or false");
		}
	}

}
