/*
 * Persistent record that links a source property definition to a target property name, with
 * separate flags for activity-level and workflow-level availability. The only method with logic is
 * copy, which builds a new instance carrying the same id, version, flags and references.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class PropertyBinding extends APersistentObject {

	private PropertyDefinition fromPropertyDefinition;
	/**
	 * Both flags are primitives and default to false until they are set.
	 */
	private boolean availableAtActivityLevel;
	private boolean availableAtWorkflowLevel;
	private String toPropertyName;

	public PropertyDefinition getFromPropertyDefinition() {
		return fromPropertyDefinition;
	}

	public void setFromPropertyDefinition(
			PropertyDefinition fromPropertyDefinition) {
		this.fromPropertyDefinition = fromPropertyDefinition;
	}

	public boolean isAvailableAtActivityLevel() {
		return availableAtActivityLevel;
	}

	public void setAvailableAtActivityLevel(boolean availableAtActivityLevel) {
		this.availableAtActivityLevel = availableAtActivityLevel;
	}

	public boolean isAvailableAtWorkflowLevel() {
		return availableAtWorkflowLevel;
	}

	public void setAvailableAtWorkflowLevel(boolean availableAtWorkflowLevel) {
		this.availableAtWorkflowLevel = availableAtWorkflowLevel;
	}

	public String getToPropertyName() {
		return toPropertyName;
	}

	public void setToPropertyName(String toPropertyName) {
		this.toPropertyName = toPropertyName;
	}

	/**
	 * Make a shallow copy of a property binding. The embedded
	 * fromPropertyDefinition is shared with the source, not copied.
	 */
	@Override
	public PropertyBinding copy() {
		PropertyBinding copy = new PropertyBinding();

		// The id and version come across unchanged, so the copy has the same identity fields as
		// its source.
		copy.setId(this.getId());
		copy.setVersion(this.getVersion());

		// copy primitives
		copy.availableAtActivityLevel = this.availableAtActivityLevel;
		copy.availableAtWorkflowLevel = this.availableAtWorkflowLevel;

		// just copy the same references.
		copy.fromPropertyDefinition = fromPropertyDefinition;

		// Sharing the string reference is enough because String is immutable.
		copy.toPropertyName = this.toPropertyName;
		return copy;
	}
}
