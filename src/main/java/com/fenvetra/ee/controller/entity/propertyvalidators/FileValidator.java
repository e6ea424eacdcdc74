/*
 * Accepts every value and every definition. Both validate methods have empty bodies, so file-typed
 * properties always pass, including through the inherited array validation.
 */
package com.fenvetra.ee.controller.entity.propertyvalidators;

import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.entity.PropertyDefinitionEntity;

public class FileValidator extends APropertyValidator{

	@Override
	public void validate(String value, PropertyDefinitionEntity def) throws IllegalArgumentException {
	}

	@Override
	public void validate(PropertyDefinition def) throws IllegalArgumentException {

	}

}
