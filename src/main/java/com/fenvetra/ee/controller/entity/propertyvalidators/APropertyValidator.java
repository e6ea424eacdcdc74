package com.fenvetra.ee.controller.entity.propertyvalidators;

import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.entity.PropertyDefinitionEntity;
import com.fenvetra.ee.util.string.ArrayEncoder;

public abstract class APropertyValidator {

	/**
	 * Validates if the given value is allowed as specified in the {@link PropertyDefinitionEntity}
	 * 
	 * @param value String to validate
	 * @param def Property definition containing validation criteria
	 */
	public abstract void validate(String value, PropertyDefinitionEntity def) throws IllegalArgumentException;
	
	/**
	 * Validates that each value of the array encoded as a {@link String} is valid as per {@link APropertyValidator#validate(String, PropertyDefinitionEntity)}
	 * @param value
	 * @param def
	 */
	public void validateArray(String value, PropertyDefinitionEntity def) throws IllegalArgumentException {
		validateArray(ArrayEncoder.safeStringToStringArray(value), def);
	}
	
	public void validateArray(String[] values, PropertyDefinitionEntity def) throws IllegalArgumentException{
		for (String str : values){
			validate(str, def);
		}
	}
	
	/**
	 * Validates the {@link PropertyDefinition} for a given property
	 * @param property
	 * @throws IllegalArgumentException
	 */
	public abstract void validate(PropertyDefinition property) throws IllegalArgumentException;

}
