/*
 * Parses numeric strings into Integer or Float according to the property type, then compares them
 * with optional inclusive lower and upper bounds. A blank string parses to null, meaning not
 * specified. A concrete value must be present, while a definition's default may be blank.
 */
package com.fenvetra.ee.controller.entity.propertyvalidators;

import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.entity.PropertyDefinitionEntity;

import org.apache.commons.lang.StringUtils;

public class NumberValidator extends APropertyValidator {

	@Override
	public void validate(String value, PropertyDefinitionEntity def) throws IllegalArgumentException {
		String propName = def.getName();
		PropertyType type = def.getType();
		// Text such as "12a" throws with the "is not a valid value" message, but a blank value
		// returns null instead of throwing.
		Comparable val = getValue(value, type, propName + " property value:" + value + " is not a valid value");
		if (val == null) {
			throw new IllegalArgumentException(propName + " property value:" + value + " is not specified");
		}
		// Stored bounds skip getValue's wrapping, so a malformed bound throws the parser's own
		// NumberFormatException, which is an IllegalArgumentException. A blank bound means no
		// limit.
		Comparable lowerBound = getSafeValue(def.getLowerNumericBound(), type);
		Comparable upperBound = getSafeValue(def.getUpperNumericBound(), type);

		// property value must be greater than the lower bound of the range, if specified
		if (lowerBound != null) {
			// The check is inclusive: with a lower bound of 5, a value of 5 passes and 4 throws.
			// Value and bound are parsed with the same type, so compareTo compares like with like.
			if (val.compareTo(lowerBound) < 0) {
				throw new IllegalArgumentException(propName + " property value:" + value + " must be greater than " + lowerBound);
			}
		}
		// property value must be less than the upper bound of the range, if specified
		if (upperBound != null) {
			if (val.compareTo(upperBound) > 0) {
				throw new IllegalArgumentException(propName + " property value:" + value + " must be less than " + upperBound);
			}
		}
	}

	@Override
	public void validate(PropertyDefinition def) throws IllegalArgumentException {
		String propName = def.getName();
		PropertyType type = def.getType();
		String value = def.getDefaultStringValue();
		Comparable val = getValue(value, type, propName + " property default value:" + value + " is not valid");
		String lowBnd = def.getLowerNumericBound();
		Comparable lowerBound = getValue(lowBnd, type, propName + " property lower bound " + lowBnd + " is not valid");
		String uppBnd = def.getUpperNumericBound();
		Comparable upperBound = getValue(uppBnd, type, propName + " property upper bound " + uppBnd + " is not valid");
		// With both bounds and no default, only the bounds' order is checked, so bounds 10 and 3
		// throw. With a default, it must lie in the closed range, so bounds 3 and 10 reject 11.
		if (lowerBound != null) {
			if (upperBound != null) {
				if (val == null) {
					if (lowerBound.compareTo(upperBound) > 0) {
						throw new IllegalArgumentException(propName + " property lower bound MUST be less than or equals to upper bound");
					}
				} else {
					if (val.compareTo(lowerBound) < 0 || val.compareTo(upperBound) > 0) {
						throw new IllegalArgumentException(propName + " property default value:" + value + " MUST be >= " + lowBnd + " and <=" + uppBnd);
					}
				}
			} else {
				if (val != null) {
					if (val.compareTo(lowerBound) < 0) {
						throw new IllegalArgumentException(propName + " property default value:" + value + " MUST be >= " + lowBnd);
					}
				}
			}
		} else {
			if (upperBound != null) {
				if (val != null) {
					if (val.compareTo(upperBound) > 0) {
						throw new IllegalArgumentException(propName + " property default value:" + value + " MUST be  <=" + uppBnd);
					}
				}
			}
		}
	}

	/**
	 * INTEGER uses parseInt, so "2.5" or an out-of-int-range number throws; FLOATING_POINT uses
	 * parseFloat. Other types throw even for well-formed input, but blank input returns null
	 * first.
	 */
	private Comparable<? extends Number> getSafeValue(String value, PropertyType type) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		switch (type) {
		case INTEGER:
			return Integer.parseInt(value);
		case FLOATING_POINT:
			return Float.parseFloat(value);
		default:
			throw new IllegalArgumentException("Invalid property type " + type + " specified");
		}
	}

	/**
	 * Only NumberFormatException is replaced by exceptionMsg; the unsupported-type exception
	 * passes through unchanged.
	 */
	private Comparable<? extends Number> getValue(String value, PropertyType type, String exceptionMsg) {
		try {
			return getSafeValue(value, type);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(exceptionMsg);
		}
	}
}
