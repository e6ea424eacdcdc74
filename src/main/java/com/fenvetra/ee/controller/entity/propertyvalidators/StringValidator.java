package com.fenvetra.ee.controller.entity.propertyvalidators;

import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.entity.PropertyDefinitionEntity;

import org.apache.commons.lang.StringUtils;

public class StringValidator extends APropertyValidator {

	@Override
	public void validate(String value, PropertyDefinitionEntity def) throws IllegalArgumentException {
		String name = def.getName();

		// Required but not specified
		if (def.isRequired()) {
			if (StringUtils.isBlank(value)) {
				throw new IllegalArgumentException(name + " is required and not specified");
			}
		}

		String[] allowed = def.getAllowedStringValues();

		if ((allowed.length == 0) && (def.getStringMaxLength() > 0)) {
			// If max length is specified and no list of strings is specified

			if (value != null && value.length() > def.getStringMaxLength()) {
				throw new IllegalArgumentException(name + " value:" + value
						+ " cannot exceed more than " + def.getStringMaxLength()
						+ " characters");
			}
		}		

		boolean allowedValueSpecified = false;
		
		
		// check if the provided value is empty or blank & property is not required
		// empty value is allowed for non required properties
		if ( (def.isRequired() == false) && (value == null || value.isEmpty()) ) {
			return;
		}
		
		//  check if the list of values are not specified
		if (allowed.length == 0) {
			// No list of allowed values is specified, so any value passing the checks above is allowed.
			return;
		}
				
		
		// validate if the provided value is present in the allowed set
		for (String allowedValue : allowed) {
			
			// one of the allowed value is null (not expected)
			if (allowedValue == null) {
				throw new IllegalArgumentException(name + " property value:" + value + " is not present in the specified allowed values ");
			}
			
			// validate if the combination of values contains the provided value
			// this way we can create an incremental chain of one-shot true
			allowedValueSpecified |= allowedValue.equals(value);				
			
			// no need to execute further
			if (allowedValueSpecified) {
				break;
			}
		}
		
		// value must be present in the allowed values when they are specified
		if (allowedValueSpecified == false) {			
			throw new IllegalArgumentException(name + " property value:" + value + " is not present in the specified allowed values ");
		}
		
	}

	@Override
	public void validate(PropertyDefinition property) throws IllegalArgumentException {
		String value = property.getDefaultStringValue();		
		// allow blank
		if(StringUtils.isBlank(value)){
			return;
		}
		String name = property.getName();
		String[] allowed = property.getAllowedStringValues();
		//if allowed string is specified then value MUST be in the list
		if (allowed != null && allowed.length > 0) {
			boolean allowedValueSpecified = false;
			for (String allow : allowed) {
				allowedValueSpecified |= allow.equals(value);
			}
			if (!allowedValueSpecified) {
				throw new IllegalArgumentException("Default value specified for " + name + " is not present in the allowed values");
			}
		} else {
			
			int maxLen = property.getStringMaxLen();
			// if max string length is specified, it must be validated
			if (maxLen > 0 && value.length() > maxLen) {
				throw new IllegalArgumentException("Default value length for " + name + " should not be greater than " + maxLen);
			}
		}
	}
}
