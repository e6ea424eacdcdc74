/*
 * Names one parent field of a FieldDefinition and whether that parent is nested. Lombok supplies
 * equals, hashCode and toString over both fields.
 */
package com.appdynamics.analytics.controller.dto.mapping;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FieldInfo {

	public String fieldName;
	public boolean isNested;

    public FieldInfo() {
	}

    /**
     * The getter isNested() makes the bean property "nested", while this constructor labels its
     * parameter "isNested".
     */
    @ConstructorProperties({ "fieldName", "isNested" })
	public FieldInfo(String fieldName, boolean isNested) {
		this.fieldName = fieldName;
		this.isNested = isNested;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isNested() {
		return isNested;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public void setNested(boolean isNested) {
		this.isNested = isNested;
	}
}
